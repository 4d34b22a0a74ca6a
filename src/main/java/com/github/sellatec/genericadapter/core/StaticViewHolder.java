/*
 * Keeps an ordered list of layout resource ids, adding each id at most once, and returns that same
 * list object.
 */
package com.github.sellatec.genericadapter.core;

import java.util.ArrayList;
import java.util.List;

public class StaticViewHolder {

	private final List<Integer> views = new ArrayList<Integer>();
	
	protected void addResourceId(int resourceId) {
		if (!views.contains(resourceId)) {
			views.add(resourceId);
		}
	}
	
	protected List<Integer> getResourceIds() {
		return views;
	}
	
}
