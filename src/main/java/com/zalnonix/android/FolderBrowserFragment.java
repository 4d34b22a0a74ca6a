/*
 * Browses one level of the last-used account's remote folders per fragment instance; a parentId of
 * -1 stands for the account root. Tapping a folder pushes a new instance for that entry with depth
 * + 1. Children come from the local database first; if none are found, or when Refresh is pressed,
 * the provider's list request runs on a background thread. A CreateFolderDialogEvent creates the
 * folder through the provider and then reloads the list. WorkerStartedEvent and
 * WorkerFinishedEvent show and hide the progress view. Done saves the chosen folder id in
 * preferences and pops the back stack.
 */
package com.zalnonix.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.methods.list.ListMethodHelper;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;
import com.soltevo.android.providers.methods.results.ListResult;
import com.soltevo.android.transfers.ui.events.WorkerFinishedEvent;
import com.soltevo.android.transfers.ui.events.WorkerStartedEvent;
import com.github.sellatec.genericadapter.GenericListAdapter;
import com.github.sellatec.genericadapter.IViewTypeCallback;
import com.github.sellatec.genericadapter.data.DataProvider;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.fragment_folder_browser)
@OptionsMenu(R.menu.fragment_folder_browser)
public class FolderBrowserFragment extends Fragment implements AdapterView.OnItemClickListener, android.view.View.OnClickListener
{
	/**
	 * -1 means the account root; useFolderClicked stores the root as 0.
	 */
	@FragmentArg
	protected long parentId = -1;
	/**
	 * Each pushed child instance receives depth + 1.
	 */
	@FragmentArg
	protected long depth = 0;
	@ViewById
	protected View footer = null;
	@ViewById
	protected ProgressBar progressbar;
	/**
	 * Not injected; afterViews looks it up by id.
	 */
	protected StickyListHeadersListView list;
	
	@ViewById
	protected View worker;
	
	
	@ViewById
	protected View empty;
	
	private FolderListAdapter adapter;
	private Account account;
	private Provider provider;
	
	@AfterViews
	protected void afterViews()
	{
		list = (StickyListHeadersListView) getView().findViewById(R.id.list);
		list.setOnItemClickListener(this);
		
		// The account comes from the lastAccountId preference, and the provider is looked up from
		// that account.
		account = DaoHelper.load(Account.class, StartupApplication.getPreferences().lastAccountId().get());
		provider = ProviderManager.getInstance().getProviderById(account.getProviderId());
		
		//set the progress bar color to white
		Drawable drawable = progressbar.getIndeterminateDrawable();
		drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));

		adapter = new FolderListAdapter(getActivity());
		// Item ids are the hash codes of the items at each position.
		adapter.setHandler(new GenericListAdapter.IAdapterHandler()
		{
			public long getItemId(int position)
			{
				Object item = adapter.getItem(position);
				return item.hashCode();
			}
		});
		adapter.registerView(R.layout.row_folder_item, RemoteEntry.class, new FolderTypeCallback());
		adapter.registerView(R.layout.header_transfer_transparent, TransferFragment.PlaceHolder.class, new IViewTypeCallback<TransferFragment.PlaceHolder>()
				{
					@Override
					public void fillView(TransferFragment.PlaceHolder item, int position) {	}
				});

		list.setAdapter(adapter);
		// The first fill always comes from the database; a network request follows only if that
		// result is empty.
		loadChildrenFromDatabase();
	}
	
	
	
	@OptionsItem(R.id.action_create_folder)
	protected void createFolderClicked()
	{
		CreateFolderDialog.build().show(getFragmentManager(), null);
	}
	
	@OptionsItem(R.id.action_refresh)
	protected void refreshClicked()
	{
		loadChildrenInBackground();
	}
	
	@Click(R.id.done)
	protected void useFolderClicked()
	{
		// For the root, the provider with the PROVIDER_SELVAFEN id is refused with a toast. Any
		// other provider stores the root as id 0.
		if (parentId == -1)
		{
			// SelvaFen does not allow the root folder to be chosen
			if(provider.getProviderId() == ApplicationConstants.PROVIDER_SELVAFEN){
				Toast.makeText(getActivity(), "You cannot choose this folder for SelvaFen.", Toast.LENGTH_LONG).show();
				return;
			}
			parentId = 0;
		}
		
		StartupApplication.getPreferences().lastRemoteFolderId().put(parentId);
		// With existing connections, flag 0 pops back to the "wizard" entry but keeps it.
		// Otherwise, the whole back stack is cleared.
		if(UploadService.getNotDeletedConnections().size() > 0){
			getFragmentManager().popBackStack("wizard", 0);
		}else{
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**
	 * EventBus calls this on a background thread. A blank name returns before any worker event is
	 * posted.
	 */
	public void onEventBackgroundThread(CreateFolderDialogEvent event)
	{
		if (event.getName().trim().length() == 0)
			return;
		
		EventBus.getDefault().post(new WorkerStartedEvent());

		RemoteEntry parent = null;

		try
		{
			// Parent stays null for the root.
			if (parentId > -1)
				parent = DaoHelper.load(RemoteEntry.class, parentId);
			
			String folderName = event.getName().trim();
			CreateFolderResult result = provider.getCreateFolderMethod().execute(getActivity(), parent, account,
					folderName);

			// loadChildrenFromDatabase is a @UiThread method, so the reload is handed to the main
			// thread.
			if (result.getStatus() == RequestStatus.SUCCESS)
				loadChildrenFromDatabase();
		}
		finally
		{
			// The finally block makes sure the progress view is hidden even if the provider call
			// throws.
			EventBus.getDefault().post(new WorkerFinishedEvent());
		}
	}
	
	@Background
	protected void loadChildrenInBackground()
	{
		EventBus.getDefault().post(new WorkerStartedEvent());
		
		try
		{
			List<RemoteEntry> children = new ArrayList<RemoteEntry>();


			// The root is listed by account, and any other level by its loaded parent entry. A
			// failed request turns children into null, so updateAdapter leaves the list unchanged.
			if (parentId == -1)
			{

				ListResult result = provider.getListMethod().execute(getActivity(), account);
				if (result.getStatus() == RequestStatus.SUCCESS)
					children = result.getFolderContents();
				else
					children = null;
			}
			else
			{

				RemoteEntry parent = DaoHelper.load(RemoteEntry.class, parentId);
				ListResult result = provider.getListMethod().execute(getActivity(), parent);
				if (result.getStatus() == RequestStatus.SUCCESS)
					children = result.getFolderContents();
				else
					children = null;

			}

			updateAdapter(children);
		}
		finally
		{
			EventBus.getDefault().post(new WorkerFinishedEvent());
		}
	}

	@UiThread
	protected void updateAdapter(List<RemoteEntry> children)
	{
		// Null keeps the current contents. An empty list shows the placeholder row and the empty
		// view.
		if (children != null)
		{
			DataProvider dataProvider = adapter.getDataProvider();
			dataProvider.clear(false);

			if (children.isEmpty())
			{
				// getHeaderId reads item 0, so the placeholder keeps an item there when there are
				// no children.
				dataProvider.addItem(new TransferFragment.PlaceHolder());
				empty.setVisibility(View.VISIBLE);
			}
			else
				empty.setVisibility(View.GONE);
			
			dataProvider.addItems(children, true);
		}
	}

	@UiThread
	protected void loadChildrenFromDatabase()
	{

		List<RemoteEntry> children = new ArrayList<RemoteEntry>();

		if (parentId == -1)
		{
			children = ListMethodHelper.getInstance().loadFromDatabase(account);
		}
		else
		{
			RemoteEntry parent = DaoHelper.load(RemoteEntry.class, parentId);
			children = ListMethodHelper.getInstance().loadFromDatabase(parent);
		}

		// An empty database result starts a network request. A null or non-empty result hides the
		// progress view and goes to updateAdapter.
		if (children != null && children.size() == 0)
			loadChildrenInBackground();
		else
		{
			worker.setVisibility(View.GONE);
			updateAdapter(children);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Both worker handlers run on the main thread because they touch views.
	 */
	public void onEventMainThread(WorkerStartedEvent event)
	{
		worker.setVisibility(View.VISIBLE);
		empty.setVisibility(View.GONE);
	}
	
	public void onEventMainThread(WorkerFinishedEvent event)
	{
		worker.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id)
	{
		// isEnabled disables the placeholder and every entry that is not a folder, so only folder
		// rows reach this cast.
		RemoteEntry remoteEntry = (RemoteEntry) adapter.getItem(position);
		FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		FolderBrowserFragment fragment = FolderBrowserFragment_.builder().parentId(remoteEntry.getId())
				.depth(depth + 1).build();
		// The new instance gets this fragment as its target, with request code -1.
		fragment.setTargetFragment(this, -1);
		transaction.replace(R.id.fragmentContainer, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private class FolderListAdapter extends GenericListAdapter implements StickyListHeadersAdapter
	{

		public FolderListAdapter(Context context)
		{
			super(context);
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Placeholder rows are disabled; entries are enabled only when getFolder() is true.
			return getDataProvider().getItem(position) instanceof TransferFragment.PlaceHolder ? false 
					: ((RemoteEntry) getDataProvider().getItem(position)).getFolder();
		}
		
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			// The header is inflated once and then reused. Its refresh, add and done buttons are
			// routed to onClick.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.header_folder_browser, null);
				convertView.findViewById(R.id.refresh).setOnClickListener(FolderBrowserFragment.this);
				convertView.findViewById(R.id.add).setOnClickListener(FolderBrowserFragment.this);
				convertView.findViewById(R.id.done).setOnClickListener(FolderBrowserFragment.this);
			}

			return convertView;
		}

		@Override
		public long getHeaderId(int position)
		{
			// Every position returns the hash of item 0, so all rows share one sticky header.
			return getItem(0).hashCode();
		}
	}

	@Override
	public void onClick(View button)
	{
		// Ids other than these three are ignored.
		switch (button.getId())
		{
		case R.id.done:
			useFolderClicked();
			break;
		case R.id.add:
			createFolderClicked();
			break;
		case R.id.refresh:
			refreshClicked();
			break;
		}
	}
}
