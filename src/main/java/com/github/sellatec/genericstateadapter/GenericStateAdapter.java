package com.github.sellatec.genericstateadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.sellatec.genericadapter.core.StaticViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over items that keep their own state. A subclass names each row's layout, the view
 * ids its holder keeps (once per inflated row) and fills the row from the item.
 */
public abstract class GenericStateAdapter<T> extends BaseAdapter {

	/**
	 * The ids added to it are looked up once in the row they belong to.
	 */
	public static class GenericViewHolder extends StaticViewHolder {

		private final SparseArray<View> views = new SparseArray<View>();

		public void add(int resourceId) {
			addResourceId(resourceId);
		}

		public View get(int resourceId) {
			return views.get(resourceId);
		}

		private void bind(View row) {
			for (int resourceId : getResourceIds()) {
				views.put(resourceId, row.findViewById(resourceId));
			}
		}
	}

	private final LayoutInflater inflater;
	private final List<T> items = new ArrayList<T>();

	public GenericStateAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	protected abstract int getLayout(T item);

	protected abstract void onFillViewHolder(T item, GenericViewHolder viewHolder);

	protected abstract void onFillView(T item, int position, GenericViewHolder viewHolder);

	public void add(T item) {
		items.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(getLayout(item), parent, false);
			GenericViewHolder viewHolder = new GenericViewHolder();
			onFillViewHolder(item, viewHolder);
			viewHolder.bind(convertView);
			convertView.setTag(viewHolder);
		}
		onFillView(item, position, (GenericViewHolder) convertView.getTag());
		return convertView;
	}
}
