package com.github.sellatec.simplesettingslibrary.entries.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.sellatec.simplesettingslibrary.R;
import com.github.sellatec.simplesettingslibrary.entries.SettingEntry;
import com.github.sellatec.simplesettingslibrary.entries.SettingHeadline;

/**
 * A settings screen: its view holds a ListView with the id list. Once the view exists the
 * subclass adds its headlines and entries, each entry loaded from the subclass's preferences. A
 * click on an enabled entry goes to onSettingClicked; a true result redraws the list.
 */
public abstract class BaseSettingsListFragment extends Fragment {

	private SettingAdapter adapter;

	protected abstract void constructSettings();

	protected abstract void loadFromPreferences(SettingEntry entry);

	public abstract boolean onSettingClicked(SettingEntry entry);

	protected int getEntryLayout() {
		return R.layout.row_entry;
	}

	protected int getHeadlineLayout() {
		return R.layout.row_headline;
	}

	protected SettingAdapter getAdapter() {
		return adapter;
	}

	protected void addEntry(SettingHeadline headline) {
		adapter.add(headline);
	}

	protected void addEntry(SettingEntry entry) {
		loadFromPreferences(entry);
		adapter.add(entry);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new SettingAdapter(getActivity(), getEntryLayout(), getHeadlineLayout());
		constructSettings();
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onSettingClicked((SettingEntry) adapter.getItem(position)))
					adapter.notifyDataSetChanged();
			}
		});
	}
}
