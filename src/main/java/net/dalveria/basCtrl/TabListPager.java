/*
 * Vertical layout that stacks a tab bar and a divider above a ViewPager whose pages are ListViews;
 * the bar and divider stay hidden until titles arrive. setListAdapters must come first: it creates
 * one ListView per adapter and attaches pagerAdapter, and setListTitles checks the titles against
 * that page count. Tabs are built on the main thread through titleHandler once a background thread
 * sees a non-zero width. Tabs and pages are matched by index: tab clicks switch pages, and page
 * changes move the highlight.
 */
package net.dalveria.basCtrl;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabListPager extends  LinearLayout {
	ViewPager viewPager;
	View divider;
	private List<ListView> pageViews = new ArrayList<ListView>();
	List<String> titles;
	boolean titlesSet = false;
	LinearLayout tabBar;// 标签条
	int selectedColor = 0xff22cc00;// 标签选中颜色
	int normalColor = 0xffeeeeee;// 标签正常颜色
	List<BaseAdapter> adapters;
	int width;
	List<LinearLayout> tabViews = new ArrayList<LinearLayout>();

	/**
	 * Created with the no-argument Handler, so messages run on the looper of the thread that built
	 * the view, where touching views is allowed.
	 */
	Handler titleHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				tabBar.removeAllViews();
				tabViews.clear();
				for (int i = 0; i < adapters.size(); i++) {
					LinearLayout item = new LinearLayout(getContext());
					tabViews.add(item);
					// Tabs split the measured width evenly: 1080 px over 3 adapters gives 360
					// each.
					item.setLayoutParams(new LayoutParams(width / adapters.size(), LayoutParams.MATCH_PARENT));
					item.setBackgroundColor(normalColor);
					item.setOrientation(LinearLayout.VERTICAL);
					
					TextView v = new TextView(getContext());
					v.setGravity(Gravity.CENTER);
					v.setText(titles.get(i));
					v.setTextSize(20);
					v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
							TabListPager.dp2px(getContext(), 35)));
					v.setTextColor(Color.GRAY);
					item.addView(v);
					
					View line = new View(getContext());
					line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,	TabListPager.dp2px(getContext(), 5)));
					line.setBackgroundColor(Color.TRANSPARENT);
					item.addView(line);
					// The tag chain from tab to underline to label lets onPageSelected restyle a
					// tab from tabViews alone.
					item.setTag(line);
					line.setTag(v);
					
					// Tab 0 starts highlighted, matching the listener's initial selectedPosition
					// of 0 and a new pager's first page.
					if (i == 0) {
						item.setBackgroundColor(Color.WHITE);
						v.setTextColor(selectedColor);
						line.setBackgroundColor(selectedColor);
					}
					tabBar.addView(item);
					item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							for (int i = 0; i < tabViews.size(); i++) {
								if (v == tabViews.get(i)) {
									viewPager.setCurrentItem(i);
									break;
								}
							}
						}
					});
				}
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					int selectedPosition = 0;

					@Override
					public void onPageSelected(int position) {
						// The old tab is reset before selectedPosition moves, so only the new tab
						// stays highlighted.
						tabViews.get(selectedPosition).setBackgroundColor(
								normalColor);
						((View)tabViews.get(selectedPosition).getTag()).setBackgroundColor(Color.TRANSPARENT);
						((TextView)((View)tabViews.get(selectedPosition).getTag()).getTag())
								.setTextColor(Color.GRAY);
								
						selectedPosition = position;
						tabViews.get(position).setBackgroundColor(Color.WHITE);
						((View)tabViews.get(position).getTag()).setBackgroundColor(
								selectedColor);
						((TextView)((View)tabViews.get(position).getTag()).getTag())
						.setTextColor(selectedColor);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

				});
			}
		};
	};

	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are the ListViews themselves, so one object serves as view and key, matching
			// the identity check in isViewFromObject.
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	};

	public TabListPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		
		tabBar = new LinearLayout(context);// tab项
		tabBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp2px(context, 40)));
		tabBar.setOrientation(LinearLayout.HORIZONTAL);
		tabBar.setVisibility(View.GONE);
		this.addView(tabBar);
		
		divider = new View(getContext());// 分割线
		divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		divider.setBackgroundColor(0x55cccccc);
		divider.setVisibility(View.GONE);
		this.addView(divider);
		
		viewPager = new ViewPager(context);// 分页视图
		// Zero height with weight 1 lets the pager fill whatever height the tab bar and divider
		// leave.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0,1);
		viewPager.setLayoutParams(params);
		this.addView(viewPager);
	}

	public ListView getPageView(int index) {
		if (index >= pageViews.size()) {
			return null;
		}
		return pageViews.get(index);
	}

	public int getCurrentItem() {
		if (viewPager != null) {
			return viewPager.getCurrentItem();
		}
		return -1;
	}

	public void setListItemOnClickListeners(
			List<AdapterView.OnItemClickListener> listeners) {
		for (int i = 0; i < listeners.size(); i++) {
			// Listeners pair with pages by index; listeners beyond the page count are ignored.
			if (pageViews.size() == i) {
				return;
			}
			pageViews.get(i).setOnItemClickListener(listeners.get(i));
		}
	}

	public void setListTitles(List<String> titles) {
		// Fewer titles than pages, or none, leave the tabs hidden and only log a warning. Extra
		// titles are allowed, but tabs follow the adapter count.
		if ((titles == null) || (titles.size() < pageViews.size())) {
			Log.w("", "请检查TabPager.setListTitles方法传递的参数是否正确，设置标题失败");
			return;
		}
		this.titles = titles;
		titlesSet = true;
		divider.setVisibility(View.VISIBLE);
		tabBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// Polls every 100 ms on this thread until layout has given the view a width, then
				// posts message 0 so the tabs are built on the handler's thread.
				while ((width = getWidth()) <= 0) {// 等width被设置之后再获取
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				titleHandler.sendEmptyMessage(0);// 发送消息
			}
		}.start();
	}

	/**
	 * Each call appends ListViews to pageViews and keeps the earlier pages, while adapters is
	 * replaced.
	 */
	public void setListAdapters(List<BaseAdapter> list) {
		adapters = list;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ListView lv = new ListView(getContext());
			lv.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			pageViews.add(lv);
		}
		// The pager adapter is attached once the pages exist, since getCount reads
		// pageViews.size().
		viewPager.setAdapter(pagerAdapter);
		for (int i = 0; i < size; i++) {
			pageViews.get(i).setAdapter(list.get(i));
		}
	}

	public static int dp2px(Context ctx, float dp) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 35 dp at density 1.5 is 52.5, plus 0.5
		// gives 53.
		return (int) (dp * scale + 0.5f);
	}
}
