/*
 * Holds a list adapter's rows as a plain list of objects of any class and tells that adapter to
 * redraw after each change. The overloads without a flag always notify, while passing false lets a
 * caller make several changes and notify once.
 */
package com.github.sellatec.genericadapter.data;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The items of a GenericListAdapter. Changes notify the adapter unless notify is false.
 */
public class DataProvider {

	private final List<Object> items = new ArrayList<Object>();
	private final BaseAdapter adapter;

	public DataProvider(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public int size() {
		return items.size();
	}

	public void addItem(Object item) {
		addItem(item, true);
	}

	public void addItem(Object item, boolean notify) {
		items.add(item);
		notifyChanged(notify);
	}

	public void addItems(Collection<?> items) {
		addItems(items, true);
	}

	public void addItems(Collection<?> items, boolean notify) {
		this.items.addAll(items);
		notifyChanged(notify);
	}

	public void clear(boolean notify) {
		items.clear();
		notifyChanged(notify);
	}

	/**
	 * With false, the list changes silently until a later call notifies the adapter.
	 */
	private void notifyChanged(boolean notify) {
		if (notify) {
			adapter.notifyDataSetChanged();
		}
	}
}
