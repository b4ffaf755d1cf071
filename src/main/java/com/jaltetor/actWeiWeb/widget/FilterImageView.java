package com.jaltetor.actWeiWeb.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Thumbnail that darkens while it is pressed.
 */
public class FilterImageView extends ImageView {

	public FilterImageView(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
