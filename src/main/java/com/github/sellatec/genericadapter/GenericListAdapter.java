package com.github.sellatec.genericadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.sellatec.genericadapter.core.ViewHolder;
import com.github.sellatec.genericadapter.data.DataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are chosen by the item's class: each registered class has a layout and
 * a callback that fills it. Items of an unregistered class get the empty placeholder row.
 */
public class GenericListAdapter extends BaseAdapter {

	public interface IAdapterHandler {
		long getItemId(int position);
	}

	private final LayoutInflater inflater;
	private final DataProvider dataProvider = new DataProvider(this);
	private final List<Class<?>> types = new ArrayList<Class<?>>();
	private final List<Integer> layouts = new ArrayList<Integer>();
	private final List<IViewTypeCallback<?>> callbacks = new ArrayList<IViewTypeCallback<?>>();
	private IAdapterHandler handler;

	public GenericListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Register before the adapter is set on a list, which reads the view type count once. A null
	 * callback leaves the layout as inflated.
	 */
	public <T> void registerView(int layoutResourceId, Class<T> type, IViewTypeCallback<T> callback) {
		types.add(type);
		layouts.add(layoutResourceId);
		callbacks.add(callback);
	}

	public DataProvider getDataProvider() {
		return dataProvider;
	}

	public void setHandler(IAdapterHandler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return dataProvider.size();
	}

	@Override
	public Object getItem(int position) {
		return dataProvider.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return handler != null ? handler.getItemId(position) : position;
	}

	@Override
	public int getViewTypeCount() {
		return types.size() + 1;
	}

	/**
	 * The first registered class the item is an instance of; the last type is the placeholder.
	 */
	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		for (int i = 0; i < types.size(); i++) {
			if (types.get(i).isInstance(item)) {
				return i;
			}
		}
		return types.size();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			int layout = type < types.size() ? layouts.get(type) : R.layout.placeholder_empty;
			convertView = inflater.inflate(layout, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		if (type < types.size() && callbacks.get(type) != null) {
			IViewTypeCallback callback = callbacks.get(type);
			callback.setViewHolder((ViewHolder) convertView.getTag());
			callback.fillView(getItem(position), position);
		}
		return convertView;
	}
}
