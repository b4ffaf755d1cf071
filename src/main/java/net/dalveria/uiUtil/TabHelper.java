package net.dalveria.uiUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each tab's tag is "tab" plus its position in add order, and the same number indexes tabs. The
 * first tab added starts out selected.
 */
public class TabHelper {

    TabHost tabHost;
    Activity activity;
    int layoutResId;
    public int iconId;
    public int labelId;

    int currentIndex;
    ArrayList<TabItem> tabs = new ArrayList<>();

    /**
     * 初始化
     *
     * @param activity
     * @param tabHost
     * @param resLayoutId
     * @param iconId
     * @param labelId
     */
    public void init(Activity activity, TabHost tabHost, int resLayoutId, int iconId, int labelId) {
        this.tabHost = tabHost;
        this.activity = activity;
        this.layoutResId = resLayoutId;
        currentIndex = 0;
        this.iconId = iconId;
        this.labelId = labelId;

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Parses the index back from the tag, e.g. "tab2" gives 2. Tags made any other way
                // break this.
                int index = Integer.parseInt(tabId.replace("tab", ""));
                TabItem targetTab = tabs.get(index);
                targetTab.iconView.setImageDrawable(TabHelper.this.activity.getResources().getDrawable(targetTab.selectedIconRes));
                targetTab.labelView.setTextColor(Color.parseColor("#8adafc"));

                // The previous tab is reset only after the new one is highlighted. currentIndex
                // must be updated last, because it names the tab to reset.
                targetTab = tabs.get(currentIndex);
                targetTab.iconView.setImageDrawable(TabHelper.this.activity.getResources().getDrawable(targetTab.normalIconRes));
                targetTab.labelView.setTextColor(Color.parseColor("#cccccc"));

                currentIndex = index;
            }
        });
    }

    /**
     * 增加一个选项卡，
     *
     * @param tabTitle        选项卡标题
     * @param drawableResId   普通状态图片ID
     * @param selectedResId   按下状态图片ID
     * @param intentClass     内容
     */
    public void addTab(String tabTitle, int drawableResId, int selectedResId, Class<?> intentClass) {

        TabItem tabItem = new TabItem();
        tabItem.title = tabTitle;
        tabItem.normalIconRes = drawableResId;
        tabItem.selectedIconRes = selectedResId;
        tabItem.contentClass = intentClass;

        int nIndex = this.tabs.size();
        // The first tab gets its selected icon and keeps the layout's label color, which matches
        // currentIndex starting at 0.
        int icon = nIndex == 0 ? selectedResId : drawableResId;

        View view = LayoutInflater.from(this.activity).inflate(this.layoutResId, null);

        ImageView iconView = view.findViewById(this.iconId);
        iconView.setImageDrawable(this.activity.getResources().getDrawable(icon));

        TextView textView = view.findViewById(this.labelId);
        textView.setText(tabTitle);

        if (nIndex != 0) {
            textView.setTextColor(Color.parseColor("#cccccc"));
        }

        tabItem.iconView = iconView;
        tabItem.labelView = textView;

        // Stored before tabHost.addTab, so tabs.get(index) in the listener can find it if adding
        // the tab fires a change.
        this.tabs.add(tabItem);


        try {
            TabHost.TabSpec spec = tabHost.newTabSpec("tab" + nIndex)
                    .setIndicator(view)
                    .setContent(new Intent(this.activity, intentClass));
            tabHost.addTab(spec);

        } catch (Exception e) {
        }
    }

    class TabItem {
        public String title; // 标题
        public int normalIconRes; // 正常状态图ID
        public int selectedIconRes; // 按下状态图ID
        public Class<?> contentClass; // 内容

        public ImageView iconView;
        public TextView labelView;
    }

}
