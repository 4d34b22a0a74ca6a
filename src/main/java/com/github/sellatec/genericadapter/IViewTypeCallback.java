package com.github.sellatec.genericadapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.sellatec.genericadapter.core.ViewHolder;

/**
 * Callback that fills a registered layout with an item of the bound datatype.
 * 	 
 * Methods prefixed by "get" look up views through the attached ViewHolder.
 *
 * @param <T> The datatype this callback is responsible for
 */
public abstract class IViewTypeCallback<T> {

	/**
	 * Attached through setViewHolder. Every get* method dereferences it, so calling one before a
	 * holder is attached throws NullPointerException.
	 */
	private ViewHolder viewHolder;
	
	/**
	 * DON'T
	 * use fillView(T item, int position) instead.
	 * Unused
	 */
	public void fillView(T item, int position, ViewHolder viewHolder) { }
	
	/**
	 * MUST BE IMPLEMENTED
	 * 
	 * @param item The data item to fill the view
	 * @param position The index of the view in a list
	 */
	public abstract void fillView(T item, int position);
	
	/**
	 * The cast is unchecked. A wrong target type fails with ClassCastException at the caller's
	 * assignment, not inside this method.
	 */
	@SuppressWarnings("unchecked")
	public <E extends View> E getView(int viewResourceId) {
		return (E) viewHolder.getView(viewResourceId);
	}

	/**
	 * Package-private, so only classes in this package can attach the holder.
	 */
	void setViewHolder(ViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}
	
	/**
	 * The typed getters cast eagerly. A view of another type throws ClassCastException here.
	 */
	public TextView getTextView(int viewResourceId) {
		return (TextView) viewHolder.getView(viewResourceId);
	}
	
	public Button getButton(int viewResourceId) {
		return (Button) viewHolder.getView(viewResourceId);
	}
	
	public CheckBox getCheckBox(int viewResourceId) {
		return (CheckBox) viewHolder.getView(viewResourceId);
	}
	
	public RadioButton getRadioButton(int viewResourceId) {
		return (RadioButton) viewHolder.getView(viewResourceId);
	}
	
	public EditText getEditText(int viewResourceId) {
		return (EditText) viewHolder.getView(viewResourceId);
	}
	
	public ImageView getImageView(int viewResourceId) {
		return (ImageView) viewHolder.getView(viewResourceId);
	}	
}
