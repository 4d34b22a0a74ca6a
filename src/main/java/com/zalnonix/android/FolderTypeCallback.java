/*
 * Fills a folder-browser row with the entry's modified name, an alternating background, and a type
 * icon chosen by FileExtensionIdentifier. The icon is tinted with the color of the entry's
 * provider. Icons are loaded once per resource id into a static cache shared by all instances, and
 * fillView always works on a fresh mutated copy of the cached icon.
 */
package com.zalnonix.android;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;

import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.ui.filebrowser.FileExtensionIdentifier;
import com.soltevo.android.ui.filebrowser.FileNameModifier;
import com.github.sellatec.genericadapter.IViewTypeCallback;

public class FolderTypeCallback extends IViewTypeCallback<RemoteEntry>
{
	private static final SparseArray<Drawable> drawables = new SparseArray<Drawable>();
	
	@Override
	public void fillView(RemoteEntry item, int position)
	{
		getTextView(R.id.name).setText(FileNameModifier.modify(item));
		
		// Even positions get the light background and odd positions the dark one.
		if ((position % 2) == 0)
			getView(R.id.background).setBackgroundResource(R.drawable.row_file_browser_light);
		else
			getView(R.id.background).setBackgroundResource(R.drawable.row_file_browser_dark);
		
		ImageView fileType = getImageView(R.id.fileType);

		// FileExtensionIdentifier.get supplies the icon resource id for the entry, which is also
		// the cache key.
		Drawable drawable = loadDrawable(fileType.getContext(), FileExtensionIdentifier.get(item));
		int folderColor;
		
		// A new drawable from the cached one's state, mutated, keeps the tint from spreading to
		// other rows showing the same resource.
		drawable = drawable.getConstantState().newDrawable().mutate();
		// Tint the icon with the color of the entry's provider.
		folderColor = ProviderManager.getInstance().getProviderById(item.getProviderId()).getColor();
		drawable.setColorFilter(new PorterDuffColorFilter(folderColor, PorterDuff.Mode.SRC_ATOP));

		fileType.setImageDrawable(drawable);
	}
	
	/**
	 * Returns the cached drawable for the id, reading the resource on the first request only.
	 * Callers here never tint the cached object directly.
	 */
	private Drawable loadDrawable(Context context, int iconResourceId)
	{
		Drawable drawable = drawables.get(iconResourceId);
		
		if (drawable == null)
		{
			drawable = context.getResources().getDrawable(iconResourceId);
			drawables.put(iconResourceId, drawable);
		}
		
		return drawable;
	}
}
