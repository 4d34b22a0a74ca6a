/*
 * Lets the user pick local media folders. After the views are bound, a background thread scans the
 * primary external storage and every volume from StorageUtils. It builds one record per folder,
 * using the folder's newest media file as the thumbnail, and posts the list to the UI thread. Taps
 * on a row and on its checkbox both go through onItemClick, which flips the record and updates the
 * cached row views. The Done button in the sticky header joins the checked paths with semicolons
 * into the localFolders preference and goes back; the thumbnail and row-view caches are static and
 * are emptied in onDestroy.
 */
package com.zalnonix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.sellatec.genericadapter.GenericListAdapter;
import com.github.sellatec.genericadapter.IViewTypeCallback;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileFilter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.fragment_choose_local_folders)
@OptionsMenu(R.menu.fragment_local_folders)
public class ChooseLocalFoldersFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private static String LOG = 
			"LOG STARTED";
	private Adapter adapter;
	/**
	 * Static, so every instance of the fragment shares it until onDestroy clears it; it maps a
	 * list position to the last row views bound at that position.
	 */
	private static final SparseArray<ViewHolder> adapterViews = new SparseArray<ViewHolder>(); 
	/**
	 * Thumbnail cache keyed by file. It is concurrent because the background scan fills it while
	 * the UI thread reads it in fillView.
	 */
	private static final ConcurrentHashMap<File, Drawable> drawables = new ConcurrentHashMap<File, Drawable>();
	
	@ViewById
	protected StickyListHeadersListView list;
	@ViewById
	protected ProgressBar progressbar;
	@ViewById
	protected View worker;	
	 
	/**
	 * Empty body, so every log call in this class only builds its message string.
	 */
	private void log(String t)
	{
	}
	
	/**
	 * Creates the file if it is missing and overwrites it with the message and a line separator in
	 * UTF-8. Any exception is printed and swallowed, so the caller gets no failure signal.
	 */
	public void writeToFile(File file, String message)
	{
		try
		{
			file.createNewFile();
			PrintWriter pw = new PrintWriter(file.getAbsolutePath(), "UTF-8");
			pw.println(message);
			pw.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@AfterViews
	protected void afterViews(){
		
		
		// set progressbar color
		Drawable drawable = progressbar.getIndeterminateDrawable();
		// SRC_ATOP tints only the spinner's opaque pixels gray, so its shape stays the same.
		drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#8b8b8b"), PorterDuff.Mode.SRC_ATOP));
		
		adapter = new Adapter(getActivity());
		
		// Item ids come from the record's hashCode, which FolderRecord does not override, so an id
		// is tied to the object's identity.
		adapter.setHandler(new GenericListAdapter.IAdapterHandler() {
			
			@Override
			public long getItemId(int position) {
				Object item = adapter.getDataProvider().getItem(position);
				return item.hashCode();
			}
		});
		
		list.setDivider(null);
		list.setDividerHeight(0);
		
		list.setOnItemClickListener(this);
		
		// The row type is registered before setAdapter, so it is known when the list first asks
		// for rows.
		adapter.registerView(R.layout.row_one_image, FolderRecord.class, new OneImageViewType());
		list.setAdapter(adapter);
		
		// Runs on a background thread; its result reaches the list through updateAdapterInUi.
		searchMediaFoldersInBackground();
	}	
	
	/**
	 * Merges the media folders found under the primary external storage with those from each
	 * listed volume and skips paths it already has. For each folder it lists the media files,
	 * sorts them oldest first and keeps the last one as the thumbnail. Folders with no such files
	 * are dropped. Thumbnails are decoded here so that fillView finds them already cached.
	 */
	@Background
	protected void searchMediaFoldersInBackground() {
		
		log("searchMediaFoldersInBackground() entered");
		
		List<File> foundFolders = new ArrayList<File>();
		// search all volumes
		foundFolders.addAll(searchMediaFolders(Environment.getExternalStorageDirectory()));
		// A folder can be reachable from more than one volume; File.equals compares paths, so
		// contains() keeps duplicates out.
		for (StorageUtils.StorageInfo si : StorageUtils.getStorageList())
		{
			for (File f : searchMediaFolders(new File(si.path))) {
				if (!foundFolders.contains(f))
					foundFolders.add(f);
			}
		}
		
		List<FolderRecord> mediaFolders = new ArrayList<FolderRecord>();;
		
		log("Found: " + foundFolders.size() + " media folders");
		for (File folder : foundFolders) {
			
			File[] files = folder.listFiles(new MediaFileFilter(false));
			
			// Sorts ascending by modification time, so the last element is the newest; files
			// modified at 10, 30 and 20 sort to 10, 20, 30, and the file at 30 becomes the
			// thumbnail.
			Arrays.sort(files, new Comparator<File>() {
			    @Override
				public int compare(File f1, File f2) {
			        return Long.compare(f1.lastModified(), f2.lastModified());
			    }
			});
			
			log("Media folder contains " + files.length + " files");
			if (files.length > 0)
			{
				FolderRecord fr = new FolderRecord();
				
				fr.image = new File[]{ files[files.length - 1] };
				fr.folder = folder;
				fr.checked = false;				
				mediaFolders.add(fr);
				
				// preload drawable, unless the fragment has left its activity
				Context context = getActivity();
				for (File image:fr.image)
					if (context != null)
						loadDrawable(context, image);
			}
		}		
		
		// Uses the runOnUiThread variant, which does nothing when the fragment is no longer
		// attached.
		updateAdapterInUi(mediaFolders);
		log("searchMediaFoldersInBackground() exited");
	}

	/**
	 * Collects the absolute paths of checked records in list order. With none checked it shows a
	 * toast and stays on the screen; otherwise, for two folders /a and /b, it stores "/a;/b" and
	 * leaves through onBackPressed.
	 */
	protected void doneClicked()
	{
		List<String> selected = new ArrayList<String>();
		for (int i = 0; i < adapter.getDataProvider().size(); i++) {
			FolderRecord folderRecord = (FolderRecord) adapter.getItem(i);
			if (folderRecord.checked)
			{
				selected.add(folderRecord.folder.getAbsolutePath());
			}
		}
		
		if (selected.size() == 0)
			Toast.makeText(getActivity(), "Please choose at least one folder.", Toast.LENGTH_LONG).show();
		else
		{
			String folders = TextUtils.join(";", selected);	
			StartupApplication.getPreferences().localFolders().put(folders);
			getActivity().onBackPressed();
		}
	}
	
	/**
	 * Hides the worker view and replaces the adapter's contents with the given list; the framework
	 * runs the call on the UI thread.
	 */
	@UiThread
	protected void updateAdapter(List<FolderRecord> mediaFolders) {
		log("updateAdapter(List) entered");
		worker.setVisibility(View.GONE);
		adapter.getDataProvider().clear(false);
		log(mediaFolders.size() + " media folders found");
		adapter.getDataProvider().addItems(mediaFolders);
		adapter.notifyDataSetChanged();
		log("updateAdapter(List) entered");
	}
	
	/**
	 * Same as updateAdapter, but posts the update to the UI thread via runOnUiThread
	 * instead of relying on the @UiThread annotation.
	 * 
	 * @param mediaFolders
	 */
	protected void updateAdapterInUi(final List<FolderRecord> mediaFolders) {
		// A fragment that has left its activity has no screen to update.
		Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				log("updateAdapter(List) entered");
				worker.setVisibility(View.GONE);
				adapter.getDataProvider().clear(false);
				log(mediaFolders.size() + " media folders found");
				adapter.getDataProvider().addItems(mediaFolders);
				adapter.notifyDataSetChanged();
				log("updateAdapter(List) entered");	
			}
		});
	}

	private final class OneImageViewType extends IViewTypeCallback<FolderRecord> {

		@Override
		public void fillView(FolderRecord item, int position) {
			
			Drawable drawable = loadDrawable(getActivity(), item.image[0]);
			
			// The drawable object comes from the shared cache, so its color filter has to be set
			// again on each bind.
			toGrayscale(drawable, item.checked);
			
			if (getImageView(R.id.image1).getDrawable() != drawable)
				getImageView(R.id.image1).setImageDrawable(drawable);
			
			getTextView(R.id.name).setText(item.folder.getName());
			getCheckBox(R.id.checkbox).setFocusable(false);
			// The tag holds the position, so onCheckedChanged can find the matching record.
			getCheckBox(R.id.checkbox).setTag(position);
			// The listener is removed before setChecked, so restoring the saved state does not
			// fire onCheckedChanged and toggle the record again.
			getCheckBox(R.id.checkbox).setOnCheckedChangeListener(null);
			getCheckBox(R.id.checkbox).setChecked(item.checked);
			getCheckBox(R.id.checkbox).setOnCheckedChangeListener(ChooseLocalFoldersFragment.this);
			
			// The view bound last to a position is kept for later toggles from onItemClick, because
			// an earlier one may have been recycled for another row.
			if (adapterViews.get(position) == null || adapterViews.get(position).cb != getCheckBox(R.id.checkbox))
			{
				ViewHolder holder = new ViewHolder(); 
				holder.img = getImageView(R.id.image1);
				holder.cb = getCheckBox(R.id.checkbox);
				adapterViews.put(position, holder);			
			}
		}		
	}
	
	/**
	 * Returns the cached drawable for the file, or decodes it once and caches it. The first decode
	 * reads only the image size. The longer side divided by 500 and rounded becomes inSampleSize:
	 * a 4000x3000 image gives 8 and is decoded at 500x375. A side under 250 rounds to 0, which
	 * BitmapFactory treats as 1, and values that are not powers of two are rounded down, so 6 acts
	 * as 4.
	 */
	private Drawable loadDrawable(Context context, File file)
	{
		Drawable drawable = drawables.get(file);
		
		if (drawable == null)
		{
			// Get the dimensions of the bitmap
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);

			// Determine how much to scale down the image
			float scale;
			scale = bmOptions.outWidth > bmOptions.outHeight ? bmOptions.outWidth : bmOptions.outHeight;
			scale /= 500.0f;
			scale = Math.round(scale);

			// Decode the image file into a scaled down Bitmap
			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = (int) scale;

			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
			
			drawable = new BitmapDrawable(context.getResources(), bitmap);
			drawables.put(file, drawable);
		}
		
		return drawable;
	}
	
	/**
	 * Recycles every cached bitmap and empties both static caches, which affects all instances; a
	 * later fragment decodes its thumbnails again.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Drawable d:drawables.values())
		{
			// Only loadDrawable fills the cache, and it stores BitmapDrawables, so this cast
			// holds.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
			if(bitmapDrawable != null && bitmapDrawable.getBitmap() != null) { 
			    bitmapDrawable.getBitmap().recycle(); 
			} 
		}
		
		drawables.clear();
		adapterViews.clear();
		System.gc();
	}
	
	/**
	 * When color is false, a zero-saturation matrix turns the drawable gray; when it is true, the
	 * filter is cleared and the full color shows.
	 */
	private void toGrayscale(Drawable drawable, boolean color) {
        if (!color) {

	        ColorMatrix matrix = new ColorMatrix();
	        matrix.setSaturation(0);
	        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	        drawable.setColorFilter(filter);
        } else {
            drawable.clearColorFilter();
        }
    }	
	
	/**
	 * Only index 0 of image is ever filled and read; hashCode is not overridden, so identity
	 * decides the item and header ids.
	 */
	class FolderRecord
	{
		File[] image;
		File folder;
		boolean checked = false;
	}	
	
	/**
	 * Folders already visited by the recursive search. It is an instance field that this class
	 * never clears, so a folder seen once, even from another volume, returns an empty list on
	 * every later visit.
	 */
	protected List<File> folders = new ArrayList<File>();
	
	/**
	 * A missing root gives an empty immutable list; otherwise the search starts at depth 0.
	 */
	protected List<File> searchMediaFolders(File parent) {
		if (!parent.exists())
			return Collections.emptyList();
		else
			return searchMediaFolders(parent, 0);
	}
	
	/**
	 * Depth-first walk. A folder counts as a media folder when the filter accepts at least one
	 * entry, no .nomedia file is present and it is not the external storage root. It then recurses
	 * into visible subfolders whose names do not start with a dot and merges their results without
	 * duplicates.
	 */
	protected List<File> searchMediaFolders(File parent, int depth) {
		log(tabs(depth) + "searchMediaFolders(File) entered");
			log(tabs(depth) + " folder: " + parent.getAbsolutePath());
		// List.contains is linear, so each check scans every folder visited so far.
		if (folders.contains(parent))
		{
			log(tabs(depth) + "Already visited");
			return new ArrayList<File>();
		}
		else
			folders.add(parent);
		
		File[] files = parent.listFiles(new MediaFileFilter(true));
		log(tabs(depth) + "Folder contains " + (files == null ? 0 : files.length) + " possible media files");
		
		List<File> mediaFolders = new ArrayList<File>();
		
		// Bounds the recursion depth; the folder is already marked visited by this point.
		if (depth > 1000)
			return mediaFolders;
		
		if (files!=null && files.length > 0)
		{
			boolean nomedia = new File(parent, ".nomedia").exists();
			// The storage root itself is never reported, even when it holds media.
			if (!nomedia && !parent.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
			{
				log(tabs(depth) + "Folder is a media folder");
				mediaFolders.add(parent);
			}
		}
		
		File[] childFolders = parent.listFiles(new FileFilter() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public boolean accept(File file) {
				String filename = file.getName().toLowerCase();
				// The path is built as the external root plus /Android/ with a trailing separator.
				// The Android folder itself passes because its own path lacks that separator, but
				// everything below it is skipped; a sibling such as AndroidStuff is kept.
				String path = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator;
				return !file.getAbsolutePath().startsWith(path) && file.isDirectory() && !filename.startsWith(".") && !file.isHidden();
			}
		});
		// unreadable folders have no listing
		if (childFolders == null)
			childFolders = new File[0];
		log(tabs(depth) + "Folder contains " + childFolders.length + " subfolders");
		
		for (final File folder : childFolders) {
			List<File> subfolders = searchMediaFolders(folder, depth + 1);
			for (File f : subfolders) {
				if (!mediaFolders.contains(f))
					mediaFolders.add(f);
			}
		}
		
		log(tabs(depth) + "searchMediaFolders(File) exited");
		
		return mediaFolders;
		
	}
	
	/**
	 * Returns d tab characters: 3 gives three tabs, and zero or a negative number gives an empty
	 * string.
	 */
	private String tabs(int d)
	{
		String t = "";
		while( d --> 0)
		{
			t += "\t";
		}
		
		return t;
	}
	
	private class ViewHolder {
		CheckBox cb;
		ImageView img;
	}
	
	/**
	 * Reads the position from the tag set in fillView and reuses the click path; onItemClick
	 * ignores the null view and the id.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int index = (Integer) buttonView.getTag();
		onItemClick(null, null, index, 0);		
	}

	
	/**
	 * Flips the record's checked flag. If a holder is cached for that position, it re-tints the
	 * thumbnail and sets the checkbox with the listener removed, so the checkbox change does not
	 * call back here and flip the flag again.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FolderRecord folderRecord = (FolderRecord) adapter.getDataProvider().getItem(position);
		folderRecord.checked = !folderRecord.checked;
		ViewHolder viewHolder = adapterViews.get(position);
		if (viewHolder!=null)
		{
			Drawable drawable = viewHolder.img.getDrawable();
			toGrayscale(drawable, folderRecord.checked);
			viewHolder.cb.setOnCheckedChangeListener(null);
			viewHolder.cb.setChecked(folderRecord.checked);
			viewHolder.cb.setOnCheckedChangeListener(this);
		}
	}
	
	/**
	 * Adds a single sticky header carrying the Done button to the generic list adapter.
	 */
	private class Adapter extends GenericListAdapter implements StickyListHeadersAdapter, View.OnClickListener 
	{
		public Adapter(Context context) {
			super(context);
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			
			// The header is inflated once and then reused; its Done button reports clicks to this
			// adapter's onClick.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.header_local_folders, null);
				convertView.findViewById(R.id.done).setOnClickListener(this);
			}
			
			return convertView;
		}

		/**
		 * Every position returns the id of the first item, so the whole list shares one header;
		 * this needs at least one item in the list.
		 */
		@Override
		public long getHeaderId(int position) {
			FolderRecord item = (FolderRecord) adapter.getDataProvider().getItem(0);
			return item.hashCode();
		}

		@Override
		public void onClick(View v) {
			doneClicked();
		}

	
	}	

}
