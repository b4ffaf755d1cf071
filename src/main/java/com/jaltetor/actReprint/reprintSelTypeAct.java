/*
 * Shows a grid of category tiles whose behavior depends on the "type" intent extra. In
 * "getCategory" it is a multi-select picker that allows one item per section and at most three
 * sections, and onSave returns the choice with result code 100. In "reprint", "Mgr" and
 * "getArticle" a tile tap opens a list screen for that category instead. typeViews and
 * selectedTypes are both indexed by section and kept in step: the highlighted tile and its 1-based
 * item id, where 0 means no item is chosen.
 */
package com.jaltetor.actReprint;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actExpert.Category2;
import com.jaltetor.actExpert.insExperInfoListAct;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseActivity;

public class reprintSelTypeAct extends BaseActivity
{
	RelativeLayout[] typeViews = new RelativeLayout[5];
	int[] selectedTypes = new int[5];
	String mode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.web_info_type_sel);
		
		for(int i = 0; i < typeViews.length; i++)
		{
			typeViews[i] = null;
			selectedTypes[i] = 0;
		}
		
		// The intent must carry this extra; a null mode makes the string switch below throw.
		mode = getIntent().getStringExtra("type");
				
		switch(mode)
		{
		case "getCategory":
			{
				TextView t = findViewById(R.id.txt_titleBarTitle);
				t.setText("选择分类");
							
				applyDefaultTypes();
			}
			break;
		case "reprint":			
			// The recommend row and the save button are used only when picking categories, so the
			// other modes hide them.
			this.findViewById(R.id.rl_TuiJian).setVisibility(View.GONE);
			this.findViewById(R.id.post_send).setVisibility(View.GONE);
			break;
		case "Mgr":			
			{
				TextView t = findViewById(R.id.txt_titleBarTitle);
				t.setText("选择要编辑的分类");
				this.findViewById(R.id.rl_TuiJian).setVisibility(View.GONE);
				this.findViewById(R.id.post_send).setVisibility(View.GONE);
			}
			break;
		case "getArticle":
			{
				TextView t = findViewById(R.id.txt_titleBarTitle);
				t.setText("选择文章分类");
				this.findViewById(R.id.rl_TuiJian).setVisibility(View.GONE);
				this.findViewById(R.id.post_send).setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * Highlights the preselected tiles passed in as "defType", and sets the recommend switch when
	 * "isRecommend" is 1.
	 */
	void applyDefaultTypes()
	{
		if(getIntent().getIntExtra("isRecommend", 0) == 1)
		{
			Switch s = findViewById(R.id.switch_TuiJian);
			s.setChecked(true);
		}
		
		// Row index is the section; note that section 0 uses the rlType5x tiles.
		int[][] rlIds = new int[][]
				{
			{R.id.rlType51, R.id.rlType52, R.id.rlType53, R.id.rlType54},
			{R.id.rlType11, R.id.rlType12, R.id.rlType13, R.id.rlType14},
			{R.id.rlType21, R.id.rlType22, R.id.rlType23, R.id.rlType24},
			{R.id.rlType31, R.id.rlType32, R.id.rlType33, R.id.rlType34},			
			{R.id.rlType41, R.id.rlType42, R.id.rlType43, R.id.rlType44},
				};
		// When present, defType must have at least five entries, one per section.
		int[] types = getIntent().getIntArrayExtra("defType");
		if(types != null)
		{
			for (int i = 0; i < 5; i++) 
			{
				if(types[i] > 0)
				{
					int id = (types[i] - 1);
					// Item numbers above 4 are clamped to the last tile: for example, 6 gives id
					// 5, which becomes 3, so rlIds[i][3] is highlighted and 4 is stored.
					if(id > 3) id = 3;
					
					typeViews[i] = findViewById(rlIds[i][id]);
					typeViews[i].setBackgroundResource(R.drawable.bas_border);
					selectedTypes[i] = id + 1;
				}
			}
		}
	}
	
	public void onTypeClick(View v)
	{
		RelativeLayout r = (RelativeLayout)v;
		// The tile's second child holds the category name, which is the only link from a tile to
		// its Category2.
		View child = r.getChildAt(1);
		if(!(child instanceof TextView)) return;
		
		Category2 c = Category2.findCategoryByName(((TextView)child).getText().toString());
		if(c == null) return;
		
		int sec = c.section;
		switch(mode)
		{
		case "getCategory":
			{
				// Clearing the old highlight first means a new choice in the same section replaces
				// the previous one.
				if(typeViews[sec] != null)
					typeViews[sec].setBackgroundColor(Color.parseColor("#FFFFFF"));
				
				// Tapping the selected item again deselects it.
				if(selectedTypes[sec] == c.itemId)
				{
					typeViews[sec] = null;
					selectedTypes[sec] = 0;
				}
				else 
				{
					// The tapped section is not counted, so changing the item within an already
					// chosen section is still allowed when three sections are set.
					int count = 0;
					for (int i = 0; i < selectedTypes.length; i++) 
					{
						if(selectedTypes[i] > 0)
							if(i != sec) count++;
					}
					
					if(count >= 3)
					{
						Toast.makeText(this, "最多能选三个分类", Toast.LENGTH_LONG).show();
						return;
					}
					
					typeViews[sec] = r;
					r.setBackgroundResource(R.drawable.bas_border);
					selectedTypes[sec] = c.itemId;
				}
			}
			break;			
		case "reprint":			
			{
				Intent i = new Intent(this, infoArticleListAct.class);
				i.putExtra("type", c.itemId);
				i.putExtra("name", c.name);
				i.putExtra("category", c.type);
				startActivity(i);
			}
			break;			
		case "Mgr":
			{
				Intent i = new Intent(this, insExperInfoListAct.class);
				i.putExtra("isMgr", true);
				i.putExtra("type", c.itemId);
				i.putExtra("category", c.type);
				startActivity(i);
			}
			break;			
		case "getArticle":
			{
				Intent i = new Intent(this, infoArticleListActMy.class);
				i.putExtra("type", c.itemId);
				i.putExtra("name", c.name);
				i.putExtra("category", c.type);
				i.putExtra("userID", getIntent().getStringExtra("userID"));
				startActivity(i);
				// Finishes so that backing out of the article list skips this picker.
				finish();
			}
			break;
		}
	}
	
	/**
	 * Returns each section's item id, or 0 for none, as type0 to type4, together with the
	 * recommend switch state.
	 */
	public void onSave(View v)
	{		
		boolean hasOne = false;
		for (int i = 0; i < selectedTypes.length; i++) 
		{
			if(selectedTypes[i] > 0)
			{
				hasOne = true;
				break;
			}
		}
		if(!hasOne)
		{
			Toast.makeText(this, "请先选择分类！", Toast.LENGTH_LONG).show();
			return;
		}
		
		Switch s = findViewById(R.id.switch_TuiJian);
		
		Intent i = new Intent();
		i.putExtra("type0", selectedTypes[0]);
		i.putExtra("type1", selectedTypes[1]);
		i.putExtra("type2", selectedTypes[2]);
		i.putExtra("type3", selectedTypes[3]);
		i.putExtra("type4", selectedTypes[4]);
		i.putExtra("tuiJian", s.isChecked());
		// Result code 100 is what the caller reads; cancelling through onHideClick finishes
		// without setting a result.
		setResult(100, i);
		finish();
	}
	
	public void onHideClick(View v)
	{
		finish();
	}
}
