package com.github.sellatec.genericadapter.core;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds one inflated row and the views found in it, so each id is looked up once per row.
 */
public class ViewHolder {

	private final View view;
	private final SparseArray<View> views = new SparseArray<View>();

	public ViewHolder(View view) {
		this.view = view;
	}

	public View getView(int viewResourceId) {
		View child = views.get(viewResourceId);
		if (child == null) {
			child = view.findViewById(viewResourceId);
			views.put(viewResourceId, child);
		}
		return child;
	}
}
