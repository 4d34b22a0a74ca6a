/*
 * Fills a list row for a Provider with its name and its logo tinted in the provider's color. Logo
 * drawables are cached by resource id in a static map shared by every instance of this callback.
 */
package com.zalnonix.android;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;

import com.soltevo.android.providers.Provider;
import com.github.sellatec.genericadapter.IViewTypeCallback;

final class ProviderViewTypeCallback extends IViewTypeCallback<Provider> {
	private static final SparseArray<Drawable> drawables = new SparseArray<Drawable>();

	@Override
	public void fillView(Provider item, int position) {
		getTextView(R.id.name).setText(item.getName());
		ImageView logo = getImageView(R.id.logo);
		Drawable drawable = loadDrawable(logo.getContext(), item.getLogo());
		// mutate() detaches this drawable's state from other drawables loaded from the same
		// resource, so the filter applied next stays on this cached instance.
		drawable.mutate();
		drawable.setColorFilter(new PorterDuffColorFilter(item.getColor(), PorterDuff.Mode.SRC_ATOP));
		logo.setImageDrawable(drawable);
	}

	private Drawable loadDrawable(Context context, int logoResourceId) {
		// On a miss the resource is loaded once and stored; later rows with the same logo id get
		// the same Drawable object back.
		Drawable drawable = drawables.get(logoResourceId);
		if (drawable == null) {
			drawable = context.getResources().getDrawable(logoResourceId);
			drawables.put(logoResourceId, drawable);
		}
		return drawable;
	}
}
