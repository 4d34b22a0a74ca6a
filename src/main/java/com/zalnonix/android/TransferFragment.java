/*
 * Shows pending transfers. fillAdapter rebuilds the list from the database with a transparent
 * header placeholder first, then transfers without an error, then failed ones, and updateUI
 * switches between the list, an empty view and a progress view based on the upload service's
 * status. While started, the fragment is registered on the EventBus, so synchronization and
 * refresh events rebuild or redraw the list using the adapter created in afterViews. When the
 * upload limit is reached, the list is disabled and a panel linking to the pro store page appears.
 */
package com.zalnonix.android;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Transfer;
import com.soltevo.android.database.dao.TransferDao;
import com.soltevo.android.transfers.ui.events.RefreshTransferAdapterEvent;
import com.soltevo.android.ui.filebrowser.FileExtensionIdentifier;
import com.github.sellatec.genericadapter.GenericListAdapter;
import com.github.sellatec.genericadapter.IViewTypeCallback;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.Trace;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zalnonix.android.events.SynchronizationFinishedEvent;
import com.zalnonix.android.events.SynchronizationStartedEvent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;

@EFragment(R.layout.fragment_transfers)
public class TransferFragment extends Fragment {
	/**
	 * Marker type whose single instance at position 0 gets the transparent header row layout.
	 */
	public static class PlaceHolder {
	}

	/**
	 * Shared by every instance; maps a file-type icon resource id to one loaded Drawable.
	 */
	private static final SparseArray<Drawable> drawables = new SparseArray<Drawable>();
	@ViewById
	protected View empty;
	@ViewById
	protected View limit;
	@ViewById
	protected ListView list;
	@ViewById
	protected View worker;
	@ViewById
	protected ProgressBar progressbar;
	@ViewById
	protected ImageView setting;

	@AfterViews
	@Trace
	protected void afterViews() {
		// Tints the spinner gray, the same #8b8b8b filter that is applied to file-type icons.
		Drawable drawable = progressbar.getIndeterminateDrawable();
		drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#8b8b8b"), PorterDuff.Mode.SRC_ATOP));
		adapter = new Adapter(getActivity());
		adapter.registerView(R.layout.row_transfer, Transfer.class,
				new IViewTypeCallback<Transfer>() {
					@Override
					public void fillView(Transfer item, int position) {
						// Only the file name of the local path is shown, e.g. /sdcard/DCIM/a.jpg
						// shows as a.jpg.
						File file = new File(item.getLocalEntry());
						getTextView(R.id.name).setText(file.getName());
						// Position 0 holds the placeholder header, so the first transfer row, at
						// position 1, is dark.
						if (position % 2 == 0) {
							getView(R.id.background).setBackgroundResource(R.drawable.row_file_browser_light);
						} else {
							getView(R.id.background).setBackgroundResource(R.drawable.row_file_browser_dark);
						}
						ImageView logo = getImageView(R.id.fileType);
						// FileExtensionIdentifier.get maps the local path to an icon resource id,
						// which is loaded once and then cached.
						Drawable drawable = loadDrawable(logo.getContext(),
								FileExtensionIdentifier.get(item.getLocalEntry()));
						// Detaches this drawable's state from other drawables of the same resource
						// before the tint is applied.
						drawable.mutate();
						drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#8b8b8b"), PorterDuff.Mode.SRC_ATOP));
						logo.setImageDrawable(drawable);
					}
				});
		adapter.registerView(R.layout.header_transfer_transparent, PlaceHolder.class,
				new IViewTypeCallback<PlaceHolder>() {
					@Override
					public void fillView(PlaceHolder item, int position) {
					}
				});
		// The divider is removed because rows draw their own alternating backgrounds.
		list.setDivider(null);
		list.setDividerHeight(0);
		list.setAdapter(adapter);

		// @UiThread posts the call to the main thread's queue, so the first fill runs after
		// afterViews returns.
		fillAdapterInUiThread();
	}

	@Click(R.id.setting)
	protected void settingClicked() {
		// Added to the back stack so Back returns from settings to this list; SettingFragment's
		// wizard entry pops it again.
		getFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, SettingFragment_.builder().build())
				.addToBackStack(null).commit();
	}

	private Adapter adapter;

	/**
	 * Row types are registered on it in afterViews; the class adds nothing to GenericListAdapter.
	 */
	private class Adapter extends GenericListAdapter {
		public Adapter(Context context) {
			super(context);
		}
	}

	private Drawable loadDrawable(Context context, int logoResourceId) {
		Drawable drawable = drawables.get(logoResourceId);
		if (drawable == null) {
			drawable = context.getResources().getDrawable(logoResourceId);
			drawables.put(logoResourceId, drawable);
		}
		return drawable;
	}

	@Trace
	@UiThread
	protected void fillAdapterInUiThread() {
		fillAdapter();
	}

	@Trace
	protected void fillAdapter() {

		// Clearing and re-adding keeps the placeholder at position 0, which the row backgrounds
		// and updateUI's count check depend on.
		adapter.getDataProvider().clear(false);
		adapter.getDataProvider().addItem(new PlaceHolder(), false);
		QueryBuilder<Transfer> queryBuilder = DaoHelper.getTransferDao().queryBuilder();
		// Done equal to 0 selects unfinished transfers, and ErrorReason -1 separates those without
		// an error, listed first, from failed ones, listed after.
		queryBuilder.where(TransferDao.Properties.Done.eq(0),
				TransferDao.Properties.ErrorReason.eq(-1));
		adapter.getDataProvider().addItems(queryBuilder.build().list(), false);
		queryBuilder = DaoHelper.getTransferDao().queryBuilder();
		queryBuilder.where(TransferDao.Properties.Done.eq(0),
				TransferDao.Properties.ErrorReason.notEq(-1));
		adapter.getDataProvider().addItems(queryBuilder.build().list());
		updateUI();
	}

	@Trace
	protected void onEvent(RefreshTransferAdapterEvent event) {
		fillAdapterInUiThread();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so events posted while stopped are missed;
		// the fill that follows catches up on changes made in the meantime.
		EventBus.getDefault().register(this);
		fillAdapter();
	}

	@Trace
	protected void onEventMainThread(SynchronizationFinishedEvent event) {
		fillAdapter();
	}

	@Trace
	protected void onEventMainThread(SynchronizationStartedEvent event) {
		updateUI();
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Trace
	protected void updateUI() {
		// A missing service counts as idle.
		UploadService.Status serviceStatus = UploadService.Status.IDLE;
		if (UploadService.getInstance() != null) {
			serviceStatus = UploadService.getInstance().status;
		}
		if (serviceStatus == UploadService.Status.SYNCHRONIZING_FILESYSTEM) {
			list.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
			worker.setVisibility(View.VISIBLE);
		} else {
			// A count of 1 means only the placeholder, so the list is shown only with at least one
			// transfer.
			if (adapter != null && adapter.getCount() > 1) {
				list.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			} else {
				empty.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
			worker.setVisibility(View.GONE);
		}
		// free users are limited to 20 uploads unless they have free uploads left
		if (StartupApplication.validateSettingsForApplication(getActivity())
				|| UploadService.getInstance() == null || UploadService.getInstance()
						.getValidDates() < 20 || StartupApplication.getPreferences().freeUpload().get() > 0) {
			// The list stays usable when pro is unlocked, the service is absent, getValidDates()
			// is below 20 or free upload credits remain; e.g. a value of 20 with zero credits
			// shows the limit panel and disables the list.
			list.setEnabled(true);
			limit.setVisibility(View.GONE);
		} else {
			limit.setVisibility(View.VISIBLE);
			list.setEnabled(false);
		}
	}

	@Click(R.id.zalnonixPro)
	protected void onZalnonixProClicked() {
		// Same pro package id and store fallback as the pro entry in SettingFragment.
		String appPackageName = new StringBuilder().append(getActivity().getPackageName()).append("pro")
				.toString(); // getPackageName()
		// from
		// Context
		// or
		// Activity
		// object
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}
}
