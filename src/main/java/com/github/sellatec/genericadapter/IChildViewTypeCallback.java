package com.github.sellatec.genericadapter;

import com.github.sellatec.genericadapter.core.ViewHolder;

/**
 * Child-row callback. Both position-based fillView overloads are final no-ops, so data arrives
 * only through fillChildView.
 */
public abstract class IChildViewTypeCallback<ItemType> extends IViewTypeCallback<ItemType> {

	/**
	 * DON'T
	 * Unused
	 */
	@Override
	public final void fillView(ItemType item, int position, ViewHolder viewHolder) { }
	
	/**
	 * DON'T
	 * Unused for child views, use fillChildView(ItemType item, int groupPosition, int childPosition) instead.
	 */
	@Override
	public final void fillView(ItemType item, int position) { }
	
	public void fillChildView(ItemType item, int groupPosition, int childPosition, ViewHolder viewHolder) { }
	/**
	 * Must be implemented. It receives both the group index and the child index of the row.
	 */
	public abstract void fillChildView(ItemType item, int groupPosition, int childPosition);
}
