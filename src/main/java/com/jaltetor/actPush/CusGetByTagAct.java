/*
 * Builds a customer-picking screen: it sets the title bar caption, fills the tag grid with ten
 * equal cells sized from the screen width and density, and looks up the customer grid.
 */
package com.jaltetor.actPush;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import net.dalveria.wbzy.R;
import app.user.AppPrefs;

import net.dalveria.basAct.BaseActivity;

public class CusGetByTagAct extends BaseActivity {

	GridLayout cussGrid;
	GridLayout tagGrid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cus_get_by_tag_act);
	
		{
			TextView txt_cap = (TextView) findViewById(R.id.txt_titleBarTitle);
			txt_cap.setText("请选择分享客户");
		}

		tagGrid = (GridLayout) findViewById(R.id.gridTags);
		// four tag cells per row, each 60dp high
		int cellW = AppPrefs.getScreenWidth(this) / 4;
		int cellH = (int) (AppPrefs.getDensity() * 60.0F);

		// The count is fixed at ten, and every cell inflates the same layout with no data bound to
		// it.
		for(int i = 0; i < 10; i++){
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.height = cellH;
			params.width = cellW;
			View v = LayoutInflater.from(this).inflate(R.layout.cus_get_by_tag_itemtag, null);
			tagGrid.addView(v, params);
		}
		
		// Only looked up here; no children are added to this grid in this class.
		cussGrid = (GridLayout) findViewById(R.id.gridCuss);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
