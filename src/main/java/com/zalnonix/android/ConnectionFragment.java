/*
 * Shows the user's sync connections (those not deleted) in a list and handles the follow-up
 * choices after the setup wizard. A placeholder row is always added first, then one row per
 * connection. Each connection row shows the account name, the provider logo tinted in the provider
 * color, the remote folder path and the local folders. Tapping a connection opens
 * DeleteConnectionDialog. That dialog's ConnectionDeletedEvent comes back through EventBus, which
 * is registered only between onStart and onStop. The Yes, Add, No and Done buttons either reopen
 * the wizard, hide the success view, or reset connections and hand over to the transfer screen.
 */
package com.zalnonix.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.ui.filebrowser.FileNameModifier;
import com.github.sellatec.genericadapter.GenericListAdapter;
import com.github.sellatec.genericadapter.IViewTypeCallback;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.zalnonix.android.events.ConnectionDeletedEvent;
import com.zalnonix.android.events.StartSynchronizationEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

@EFragment(R.layout.fragment_connection)
public class ConnectionFragment extends Fragment
{
	/**
	 * When true, onStart makes the success view visible; buttonNoClicked sets it back to false so
	 * a later onStart of this instance does not show it again.
	 */
	@FragmentArg
	protected boolean showSuccessScreen;
	@ViewById
	protected ListView list;
	@ViewById
	protected View dialog;
	private GenericListAdapter adapter;
	
	/**
	 * Static, so every instance shares it: one Drawable object per logo resource id, reused for
	 * each row with that logo.
	 */
	private static final SparseArray<Drawable> drawables = new SparseArray<Drawable>();
	
	/**
	 * The first call for an id reads the resource and stores it; later calls return the same
	 * cached object.
	 */
	private Drawable loadDrawable(Context context, int logoResourceId)
	{
		Drawable drawable = drawables.get(logoResourceId);
		
		if (drawable == null)
		{
			drawable = context.getResources().getDrawable(logoResourceId);
			drawables.put(logoResourceId, drawable);
		}
		
		return drawable;
	}
	
	@AfterViews
	protected void afterViews()
	{
		adapter = new GenericListAdapter(getActivity());
		adapter.registerView(R.layout.row_connection, Connection.class, new IViewTypeCallback<Connection>()
		{
			@Override
			public void fillView(Connection item, int position)
			{
				// The provider is found through the connection's account and supplies both the
				// logo resource id and the tint color.
				Provider provider = ProviderManager.getInstance().getProviderById(item.getAccount().getProviderId());
				getTextView(R.id.name).setText(item.getAccount().getName());
				
				// Even positions get the light background and odd positions the dark one, so
				// neighbouring rows alternate.
				if ((position % 2) == 0)
					getView(R.id.background).setBackgroundResource(R.drawable.row_file_browser_light);
				else
					getView(R.id.background).setBackgroundResource(R.drawable.row_file_browser_dark);
				
				ImageView logo = getImageView(R.id.logo);

				Drawable drawable = loadDrawable(logo.getContext(), provider.getLogo());

				// mutate() gives this drawable its own state, so the color filter does not spread
				// to other drawables loaded from the same resource.
				drawable.mutate();
				drawable.setColorFilter(new PorterDuffColorFilter(provider.getColor(), PorterDuff.Mode.SRC_ATOP));

				logo.setImageDrawable(drawable);
				
				getTextView(R.id.remoteFolder).setText(getFilePath(item.getRemoteEntry()));
				// Local folders are stored as one string separated by ";". Each entry has the
				// external storage path removed and gets a leading "/". With storage at
				// "/mnt/sdcard", "/mnt/sdcard/DCIM;/mnt/sdcard/Music" becomes "/DCIM" and
				// "/Music". The storage root itself becomes "/".
				String[] split = item.getLocalFolders().split(";");
				String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

				for (int i = 0; i < split.length; i++)
				{
					split[i] = split[i].replace(sdcard, "");
					
					if (!split[i].startsWith("/"))
						split[i] = "/" + split[i];
				}
				// The parts are joined with "<br>" and parsed by Html.fromHtml, so each folder
				// shows on its own line.
				String localFolders = TextUtils.join("<br>", split);
				getTextView(R.id.localFolders).setText(Html.fromHtml(localFolders));
			}
		});
		// The placeholder type has no fill callback; its layout is used as is.
		adapter.registerView(R.layout.header_transfer_transparent, TransferFragment.PlaceHolder.class, null);
		
		// The placeholder is always item 0, so connections start at position 1. onEvent relies on
		// this when it reads a count of 1 as "no connections left".
		adapter.getDataProvider().addItem(new TransferFragment.PlaceHolder());
		adapter.getDataProvider().addItems(UploadService.getNotDeletedConnections());

		list.setAdapter(adapter);
	}
	
	@ItemClick(R.id.list)
	protected void itemClicked(int position)
	{
		// The placeholder row can be tapped too; the instanceof check ignores it.
		Object obj = adapter.getDataProvider().getItem(position);

		if (obj instanceof Connection)
		{
			Connection connection = (Connection) adapter.getDataProvider().getItem(position);
			// Only the id is passed; the dialog does the deletion and reports back through
			// ConnectionDeletedEvent.
			DeleteConnectionDialog.build(connection.getId()).show(getFragmentManager(), null);
		}
	}
	
	/**
	 * Rebuilds the list in the same order as afterViews. If only the placeholder remains, the
	 * wizard replaces this fragment without a back stack entry.
	 */
	public void onEvent(ConnectionDeletedEvent event)
	{
		adapter.getDataProvider().clear(false);
		adapter.getDataProvider().addItem(new TransferFragment.PlaceHolder());
		adapter.getDataProvider().addItems(UploadService.getNotDeletedConnections());
		
		if (adapter.getCount() == 1)
		{
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fragmentContainer, WizardFragment_.builder().build());
			transaction.commit();
		}
	}
	
	@Click(R.id.btnYes)
	protected void buttonYesClicked()
	{
		// The wizard is pushed under the back stack name "wizard".
		// FolderBrowserFragment.useFolderClicked pops back to that name when connections exist.
		StartupApplication.getPreferences().finishedWizard().put(false);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragmentContainer, WizardFragment_.builder().build());
		transaction.addToBackStack("wizard");
		transaction.commit();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Pairs with the register call in onStart, so deletion events reach this fragment only
		// while it is started.
		EventBus.getDefault().unregister(this);
	}

	@Click(R.id.btnNo)
	protected void buttonNoClicked()
	{
		StartupApplication.getPreferences().finishedWizard().put(false);
		dialog.setVisibility(View.GONE);
		showSuccessScreen = false;
	}
	
	@Click(R.id.add)
	protected void addClicked()
	{
		// Add behaves exactly like Yes.
		buttonYesClicked();
	}
	
	@Click(R.id.done)
	protected void doneClicked()
	{
		// All transfer records are deleted and the back stack is cleared before this fragment is
		// removed.
		DaoHelper.getTransferDao().deleteAll();
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getFragmentManager().beginTransaction().remove(this).commit();
		// Each remaining connection gets lastUpload 0, and all of them are written in one
		// transaction. After that, the wizard is marked finished and synchronization is started.
		List<Connection> connections = UploadService.getNotDeletedConnections();
		for(Connection c : connections)
			c.setLastUpload(0L);
		DaoHelper.getConnectionDao().updateInTx(connections);
		StartupApplication.getPreferences().finishedWizard().put(true);
		EventBus.getDefault().post(new StartSynchronizationEvent());
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragmentContainer, TransferFragment_.builder().build());
		transaction.commit();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Registration comes before any event can be posted for this instance; the success view is
		// shown only when the argument asked for it.
		EventBus.getDefault().register(this);
		if(showSuccessScreen)
			dialog.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Walks up the parent chain, prepending each name. The result always starts and ends with "/":
	 * if the parent modifies to "a" and the entry to "b", the result is "/a/b/". A connection to the
	 * account's root has no entry (id 0) and shows "/".
	 */
	private String getFilePath(RemoteEntry remoteEntry)
	{
		if (remoteEntry == null)
			return "/";
		String filePath = FileNameModifier.modify(remoteEntry) + "/";
		
		// The loop stops at the topmost entry, whose parent is null; that entry's name becomes the
		// first path segment.
		while (remoteEntry.getParent() != null)
		{
			remoteEntry = remoteEntry.getParent();
			filePath = FileNameModifier.modify(remoteEntry) + "/" + filePath;
		}
		
		if (!filePath.startsWith("/"))
			filePath = "/" + filePath;
		
		return filePath;
	}
}
