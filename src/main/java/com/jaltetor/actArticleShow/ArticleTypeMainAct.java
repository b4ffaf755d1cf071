/*
 * Shows a list of categories from Category2.getAllCategories and hands the chosen one to
 * insExperInfoListAct. The screen closes itself after a choice or when the selector header is
 * tapped. The "isMgr" flag from the launching intent is passed on unchanged. finish is overridden
 * so every close runs without a transition animation.
 */
package com.jaltetor.actArticleShow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltetor.actExpert.Category2;
import com.jaltetor.actExpert.insExperInfoListAct;

import app.user.UserStore;

import net.dalveria.wbzy.R;

import java.util.List;

import net.dalveria.basAct.BaseActivity;

public class ArticleTypeMainAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		// Set before super.onCreate so the value is already in place while BaseActivity's onCreate
		// runs.
		autoInit = false;
		super.onCreate(bundle);
		setContentView(R.layout.article_type_main_act);
		isMgr = this.getIntent().getBooleanExtra("isMgr", false);
		
		final ImageView ivHead = (ImageView) this.findViewById(R.id.my_headImg);
		UserStore.loadHeadImage(ivHead, false);
		

		RelativeLayout rlSelType = (RelativeLayout) this.findViewById(R.id.llSelType1);
		rlSelType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArticleTypeMainAct.this.finish();
			}
		});

		// 类别选择
		TypeListAdapter adapter = new TypeListAdapter();
		ListView lv = (ListView) this.findViewById(R.id.listType);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The category is read from the row's tag, which getView sets on every bind, so a
				// recycled row never carries a stale one.
				Category2 category = (Category2) view.getTag();
				Intent i = new Intent(ArticleTypeMainAct.this, insExperInfoListAct.class);
				i.putExtra("isMgr", isMgr);
				// The target gets the category's itemId as "type" and its type as "category".
				i.putExtra("type", category.itemId);
				i.putExtra("category", category.type);
				startActivity(i);
				ArticleTypeMainAct.this.finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish to replace the closing animation with none, for every way this
		// screen closes.
		this.overridePendingTransition(0, 0);
	}

	// //////////////////////////////////////////////TypeListAdapter/
	// ////////////////////////////////////////
	public class TypeListAdapter extends BaseAdapter {
		Context context = ArticleTypeMainAct.this;
		List<Category2> items;
		
		public TypeListAdapter() {
			// The list is fetched once, when the adapter is made.
			items = Category2.getAllCategories();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ins_video_main_act_type_item, null);
			}

			Category2 category = items.get(position);
			TextView txtItem = (TextView) convertView.findViewById(R.id.txtItem);
			txtItem.setText(category.name);
			convertView.setTag(category);
			return convertView;
		}
	}

	boolean isMgr;
}
