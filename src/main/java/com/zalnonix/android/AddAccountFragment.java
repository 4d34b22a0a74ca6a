/*
 * Lets the user pick a storage provider from a list, then either pick one of that provider's
 * stored accounts or start its sign-in flow. afterViews fills the list with one Provider for each
 * id in ApplicationConstants.PROVIDERS. A tap records providerId, counts the stored accounts and
 * routes either to startProviderAuthentication or to AccountPickerDialog. Between onStart and
 * onStop the fragment listens on the default EventBus: it shows or hides the worker view, and it
 * pops itself off the back stack once an account is added or selected. providerId also decides
 * which authentication bean receives onActivityResult.
 */
package com.zalnonix.android;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.impl.box.BoxAuthenticationBean;
import com.soltevo.android.providers.impl.copy.CopyAuthenticationBean;
import com.soltevo.android.providers.impl.drive.DriveAuthenticationBean;
import com.soltevo.android.providers.impl.dropbox.DropboxAuthenticationBean;
import com.soltevo.android.providers.impl.ftp.FtpAuthenticationBean;
import com.soltevo.android.providers.impl.hkn.HknAuthenticationBean;
import com.soltevo.android.providers.impl.owncloud.OwncloudAuthenticationBean;
import com.soltevo.android.providers.impl.skydrive.SkydriveAuthenticationBean;
import com.soltevo.android.providers.impl.selvafen.SelvafenAuthenticationBean;
import com.soltevo.android.providers.impl.webdav.WebDavAuthenticationBean;
import com.soltevo.android.providers.impl.yandex.YandexAuthenticationBean;
import com.soltevo.android.transfers.ui.events.AccountAddedEvent;
import com.soltevo.android.transfers.ui.events.WorkerFinishedEvent;
import com.soltevo.android.transfers.ui.events.WorkerStartedEvent;
import com.github.sellatec.genericadapter.GenericListAdapter;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zalnonix.android.events.AccountSelectedEvent;
import com.zalnonix.android.events.StartAddAccountEvent;

import de.greenrobot.event.EventBus;

@EFragment(R.layout.fragment_add_account)
public class AddAccountFragment extends Fragment {

	/**
	 * Each provider has one injected authentication bean, and startProviderAuthentication picks
	 * among them by provider id.
	 */
	@Bean
	protected DriveAuthenticationBean driveAuthenticationBean;
	
	@Bean
	protected SelvafenAuthenticationBean selvafenAuthenticationBean;
	
	@Bean
	protected SkydriveAuthenticationBean skydriveAuthenticationBean;
	
	@Bean
	protected BoxAuthenticationBean boxAuthenticationBean;
	
	@Bean
	protected CopyAuthenticationBean copyAuthenticationBean;
	
	@Bean
	protected OwncloudAuthenticationBean owncloudAuthenticationBean;
	
	@Bean
	protected YandexAuthenticationBean yandexAuthenticationBean;

	@Bean
	protected DropboxAuthenticationBean dropboxAuthenticationBean;

	@Bean
	protected HknAuthenticationBean hknAuthenticationBean;

	@Bean
	protected FtpAuthenticationBean ftpAuthenticationBean;

	@Bean
	protected WebDavAuthenticationBean webDavAuthenticationBean;

	/**
	 * Overlay that WorkerStartedEvent shows and that WorkerFinishedEvent and AccountAddedEvent
	 * hide.
	 */
	@ViewById
	protected View worker;

	@ViewById
	protected ProgressBar progressbar;

	@ViewById
	protected ListView list;

	private GenericListAdapter adapter;

	/**
	 * Starts at -1 and is set only by onProviderRecordClicked; onActivityResult reads it to choose
	 * the bean that gets the result.
	 */
	private int providerId = -1;

	@AfterViews
	protected void afterViews() {
		// The worker overlay stays hidden until a WorkerStartedEvent arrives.
		worker.setVisibility(View.GONE);
		Drawable drawable = progressbar.getIndeterminateDrawable();
		// SRC_ATOP keeps the spinner's shape and paints it white.
		drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
		adapter = new GenericListAdapter(getActivity());
		// Every Provider item is drawn with row_provider and filled by ProviderViewTypeCallback.
		adapter.registerView(R.layout.row_provider, Provider.class, new ProviderViewTypeCallback());
		// Rows follow the order of ApplicationConstants.PROVIDERS, so list position i holds the
		// i-th id there. This loop variable shadows the field providerId, so the field is left
		// unchanged.
		for (Integer providerId : ApplicationConstants.PROVIDERS) {
			adapter.getDataProvider().addItem(ProviderManager.getInstance().getProviderById(providerId));
		}
		list.setAdapter(adapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so events posted while the fragment is
		// stopped do not reach it.
		EventBus.getDefault().register(this);
		// Among the shown beans, only the Dropbox one is told about onStart.
		dropboxAuthenticationBean.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread, which is why the handler can change view visibility directly.
	 */
	public void onEventMainThread(WorkerStartedEvent event) {
		worker.setVisibility(View.VISIBLE);
	}

	public void onEventMainThread(WorkerFinishedEvent event) {
		worker.setVisibility(View.GONE);
	}

	public void onEventMainThread(AccountAddedEvent event) {
		worker.setVisibility(View.GONE);
		// Makes the new account the last used one, then leaves this screen.
		StartupApplication.getPreferences().lastAccountId().put(event.getAccount().getId());
		getFragmentManager().popBackStack();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Drive, Box and Copy beans get activity results; for every other providerId the
		// result is ignored.
		if (providerId == ApplicationConstants.PROVIDER_DRIVE) {
			driveAuthenticationBean.onActivityResult(requestCode, resultCode, data);
		} else if (providerId == ApplicationConstants.PROVIDER_BOX) {
			boxAuthenticationBean.onActivityResult(requestCode, resultCode, data);
		} else if (providerId == ApplicationConstants.PROVIDER_COPY) {
			copyAuthenticationBean.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@ItemClick(R.id.list)
	public void onProviderRecordClicked(int index) {
		// The adapter holds only Provider items, added in afterViews, so this cast matches what
		// the list contains.
		Provider provider = (Provider) adapter.getItem(index);
		providerId = provider.getProviderId();
		// Counts the stored accounts for this provider, which decides whether the picker is worth
		// showing.
		long count = DaoHelper.getAccountDao().queryBuilder().where(AccountDao.Properties.ProviderId.eq(provider.getProviderId())).buildCount().count();
		// Drive always starts its own authentication
		if (providerId == ApplicationConstants.PROVIDER_DRIVE) {
			startProviderAuthentication(providerId);
		} else {
			// Example: Box with zero stored accounts goes straight to sign-in, while Box with two
			// stored accounts opens a picker with three rows.
			if (count == 0) 
				startProviderAuthentication(providerId);
			else 
				AccountPickerDialog.build(providerId).show(getFragmentManager(), null);
		}
	}
	
	/**
	 * The picker has already saved the chosen account id, so only the screen is closed here.
	 */
	public void onEvent(AccountSelectedEvent event) {
		getFragmentManager().popBackStack();
	}

	/**
	 * Posted by the picker's "Add account" row with the provider id the picker was built for.
	 */
	public void onEvent(StartAddAccountEvent event) {
		startProviderAuthentication(event.getProvider());
	}
	
	/**
	 * An id that matches no case starts nothing.
	 */
	private void startProviderAuthentication(int providerId) {
		switch (providerId) {
		case ApplicationConstants.PROVIDER_COPY:
			copyAuthenticationBean.startAuthentication(this);
			break;
		case ApplicationConstants.PROVIDER_OWN_CLOUD:
			owncloudAuthenticationBean.startAuthentication(this);
			break;
		case ApplicationConstants.PROVIDER_BOX:
			boxAuthenticationBean.startAuthentication(this);
			break;
		case ApplicationConstants.PROVIDER_SELVAFEN:
			selvafenAuthenticationBean.startAuthentication(this);
			break;
		case ApplicationConstants.PROVIDER_DRIVE:
			driveAuthenticationBean.startAuthentication(this);
			break;
		case ApplicationConstants.PROVIDER_SKYDRIVE:
			skydriveAuthenticationBean.startAuthentication(this);
			break;
		case ApplicationConstants.PROVIDER_YANDEX:
			yandexAuthenticationBean.startAuthentication(this);
			break;
		case ApplicationConstants.PROVIDER_DROPBOX:
			dropboxAuthenticationBean.startAuthentication(this);
			break;
		case ApplicationConstants.PROVIDER_HKN:
			hknAuthenticationBean.startAuthentication(this);
			break;
		case ApplicationConstants.PROVIDER_FTP:
			ftpAuthenticationBean.startAuthentication(this);
			break;
		case ApplicationConstants.PROVIDER_WEBDAV:
			webDavAuthenticationBean.startAuthentication(this);
			break;
		}
	}

}
