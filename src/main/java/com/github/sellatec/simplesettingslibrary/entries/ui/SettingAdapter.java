/*
 * Turns a mixed list of SettingHeadline and SettingEntry objects into two kinds of rows on top of
 * GenericStateAdapter: getLayout picks the layout, onFillViewHolder names the views a new row
 * keeps, and onFillView writes the item into them each time a row is shown. An optional
 * IViewHolder callback runs after each of those steps for the same row kind, so it can keep and
 * fill its own views.
 */
package com.github.sellatec.simplesettingslibrary.entries.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.sellatec.genericstateadapter.GenericStateAdapter;
import com.github.sellatec.simplesettingslibrary.R;
import com.github.sellatec.simplesettingslibrary.entries.SettingEntry;
import com.github.sellatec.simplesettingslibrary.entries.SettingHeadline;

/**
 * Shows headlines and entries. A headline has its title in tvLineOne; an entry its title in
 * tvLineOne, its description in tvLineTwo and its state in cbActive. The callback may keep and
 * fill further views of either row.
 */
public class SettingAdapter extends GenericStateAdapter<Object> {

	/**
	 * Each method is called only for its row kind, after the adapter's own views have been added
	 * or filled.
	 */
	public interface IViewHolder {
		void onHeadlineFillViewHolder(GenericViewHolder viewHolder);

		void onEntryFillViewHolder(GenericViewHolder viewHolder);

		void onHeadlineFillView(SettingHeadline item, int position, GenericViewHolder viewHolder);

		void onEntryFillView(SettingEntry item, int position, GenericViewHolder viewHolder);
	}

	private final Context context;
	private final int entryLayout;
	private final int headlineLayout;
	private IViewHolder viewHolderCallback;

	public SettingAdapter(Context context, int entryLayout, int headlineLayout) {
		super(context);
		this.context = context;
		this.entryLayout = entryLayout;
		this.headlineLayout = headlineLayout;
	}

	public void setViewHolderCallback(IViewHolder viewHolderCallback) {
		this.viewHolderCallback = viewHolderCallback;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching getItemViewType, so a recycled row goes back only to an item of the
		// same kind; a headline row does not keep tvLineTwo and cbActive, which onFillView needs
		// for entries.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof SettingHeadline ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headlines and disabled entries report false, so the list does not deliver clicks for
		// them; the fragment's click handler casts every clicked item to SettingEntry and relies
		// on this.
		Object item = getItem(position);
		return item instanceof SettingEntry && ((SettingEntry) item).isEnabled();
	}

	@Override
	protected int getLayout(Object item) {
		return item instanceof SettingHeadline ? headlineLayout : entryLayout;
	}

	@Override
	protected void onFillViewHolder(Object item, GenericViewHolder viewHolder) {
		viewHolder.add(R.id.tvLineOne);
		if (item instanceof SettingHeadline) {
			if (viewHolderCallback != null)
				viewHolderCallback.onHeadlineFillViewHolder(viewHolder);
		} else {
			viewHolder.add(R.id.tvLineTwo);
			viewHolder.add(R.id.cbActive);
			if (viewHolderCallback != null)
				viewHolderCallback.onEntryFillViewHolder(viewHolder);
		}
	}

	@Override
	protected void onFillView(Object item, int position, GenericViewHolder viewHolder) {
		TextView lineOne = (TextView) viewHolder.get(R.id.tvLineOne);
		if (item instanceof SettingHeadline) {
			SettingHeadline headline = (SettingHeadline) item;
			lineOne.setText(headline.getTitle());
			if (viewHolderCallback != null)
				viewHolderCallback.onHeadlineFillView(headline, position, viewHolder);
		} else {
			SettingEntry entry = (SettingEntry) item;
			lineOne.setText(entry.getTitle());
			TextView lineTwo = (TextView) viewHolder.get(R.id.tvLineTwo);
			String description = entry.getStringDescription();
			// A string description wins over the resource id; with neither, description stays
			// null, e.g. getDescription 0 and no string gives a hidden second line.
			if (description == null && entry.getDescription() != 0)
				description = context.getString(entry.getDescription());
			lineTwo.setText(description);
			lineTwo.setVisibility(description == null ? View.GONE : View.VISIBLE);
			CheckBox active = (CheckBox) viewHolder.get(R.id.cbActive);
			// Visibility, checked and enabled state are set on every fill because the row may be
			// recycled from an item with other values.
			active.setVisibility(entry.isCheckable() ? View.VISIBLE : View.GONE);
			active.setChecked(entry.isChecked());
			lineOne.setEnabled(entry.isEnabled());
			lineTwo.setEnabled(entry.isEnabled());
			if (viewHolderCallback != null)
				viewHolderCallback.onEntryFillView(entry, position, viewHolder);
		}
	}
}
