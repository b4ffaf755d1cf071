package com.jaltetor.actWeiWeb.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.user.ImageLoader2;

import java.util.List;

/**
 * Full-screen pager over the picked pictures, one zoomable MatrixImageView per page. A single tap
 * on a picture goes to the listener set with setOnSingleTapListener.
 */
public class AlbumViewPager extends ViewPager {

	private MatrixImageView.OnSingleTapListener singleTapListener;

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener listener) {
		singleTapListener = listener;
	}

	public class PhotoAdapter extends PagerAdapter {
		private final List<bm.Prefs.Pic> pics;

		public PhotoAdapter(List<bm.Prefs.Pic> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			return pics == null ? 0 : pics.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MatrixImageView view = new MatrixImageView(container.getContext());
			view.setBackgroundColor(Color.BLACK);
			view.setOnSingleTapListener(singleTapListener);
			ImageLoader2.load(view, pics.get(position).getUri(), 0);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** every page is built again after a change, so a deleted picture's page goes away */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
