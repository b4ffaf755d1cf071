/*
 * Shows the user's customers from a local query as a list sorted by pinyin, with a letter header
 * row before each run of names, filtered by a segmented type selector and a search box. The search
 * box, the type selector, later resumes, customer events and request 2's reply all call
 * refreshList, which builds a LIKE pattern from the keyword and has the adapter rebuild the shared
 * items array. The adapter also writes the fragment's cusTypeFilter, so the two must stay in step.
 * The action field must be set before the view is created: "getCus" makes a tap return the
 * customer to the calling activity, and an empty action makes it open the edit screen and shows
 * per-row home-page buttons.
 */
package com.jaltetor.actPush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import util.PinyinUtil;

import model.ArticleLink;
import model.UserCusDao;
import model.UserCusEntity;

import app.user.AppPrefs;
import app.user.DateFormatter;
import app.user.UserStore;

import net.dalveria.wbzy.R;

import app.http.ResponseListener;
import app.http.SafeJsonObject;

import data.ArticleQuery;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseFragment;
import net.dalveria.svrBxmm.SvrMain;
import net.dalveria.uiUtil.TagInputDialog;

/***
     页面：聊天_朋友列表页
 */


public class FriendListFragment extends BaseFragment implements ResponseListener {
	Activity activity;
	View rootView;
	ListView listView;
	/**
	 * Rows the adapter shows, replaced as a whole by loadCustomers: customer rows, header rows
	 * with id 1, or a single placeholder entry when the query finds nothing.
	 */
	FriendEntry[] items;
	Handler handler;
	FirendListAdapter adapter;
	boolean showGroup=false;
	/**
	 * Stays true until the first onResume, so that first resume skips a reload the adapter
	 * constructor has just done.
	 */
	boolean needRefresh=true;

	EditText searchBox;		//搜索框 
	Button closeSearchButton;    //退出搜索

	/**
	 * Read when the view is created, on each item tap and in getView; only "getCus" and the empty
	 * string change behaviour.
	 */
	public String action="";


    ArticleLink cusInfo =null;

    /**
     * 0 means every type; 1 to 3 come from the radio buttons and are added to the query as a
     * cusType condition.
     */
    int cusTypeFilter=0;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view keeps its adapter and listeners, so the setup below runs once per
		// fragment instance.
		if (rootView!=null) return rootView;

	    pageName="FirendListFragment";

		rootView=inflater.inflate(R.layout.push_firend_list_act, null);


		activity = getActivity();
		
		needRefresh=true;
		
		Bundle args=getArguments();
		
		if (args!=null)
		  showGroup=args.getBoolean("isShowGroup",false);



		Button btnImportContact = (Button)rootView.findViewById(R.id.btnImportContact);
		Button btnAddCus = (Button)rootView.findViewById(R.id.btnAddCus);

		// In picking mode the import and add buttons are hidden, leaving only selection.
		switch(action){
			case "getCus":
				btnImportContact.setVisibility(View.GONE);
				btnAddCus.setVisibility(View.GONE);
				break;
			default:
				break;
		}


		SegmentedGroup segCusType = (SegmentedGroup)rootView.findViewById(R.id.segCusType);

		// Maps the checked radio id to a type code (all 0, Cus 1, Group 2, HLYAgent 3); an unknown
		// id falls back to 0.
		segCusType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int ctf;
					if(checkedId== R.id.rdoTypeAll)
						ctf=0;
					else if(checkedId== R.id.rdoTypeCus)
						ctf=1;
					else if(checkedId== R.id.rdoTypeGroup)
						ctf=2;
					else if(checkedId== R.id.rdoTypeHLYAgent)
						ctf=3;
					else
						ctf=0;
                // Set before refreshList, because refreshList passes this field on to
                // loadCustomers.
                cusTypeFilter=ctf;
				refreshList();
			}
		});

		btnImportContact.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity,CusImportFirendAct.class);
				startActivity(intent);
			}
		});
		btnAddCus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), UserCusAddAct.class);
				startActivity(intent);
			}
		});
		//创建EditText和为EditText添加TextWatcher
		this.searchBox = (EditText) rootView.findViewById(R.id.boxSearchKey);
		this.searchBox.addTextChangedListener(new SearchTextWatcher());

		//关闭搜索
		this.closeSearchButton = (Button) rootView.findViewById(R.id.btnCloseSearch);
		// Clearing the text fires SearchTextWatcher, which hides this button and reloads the list
		// without a keyword.
		this.closeSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBox.setEnabled(true);
				searchBox.setText("");
				// 隐藏输入法键盘
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
				}
			}
		});

		listView = (ListView) rootView.findViewById(R.id.listVideo);
		
		handler=new Handler();
		// The constructor loads the unfiltered list at once and reads activity, so activity must
		// already be set above.
		adapter=new FirendListAdapter();
		
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long arg3) {

				// Only customer rows get a tag in getView, so header rows and the empty-result
				// layout give null here and are ignored.
				FriendEntry item=(FriendEntry) arg1.getTag();
				if (item==null) return;
				selectedItem=item;
				Intent intent = new Intent();
				Intent intent1;
				// "share" does nothing on tap; the empty action opens the edit screen for the
				// tapped customer's id.
				switch (action){
					case "getCus":
						// the placeholder row (id 0) is no customer to hand back
						if (item.id==0) break;
						intent.putExtra("cusID",item.id);
						intent.putExtra("cusName",item.name);
						FriendListFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
						FriendListFragment.this.getActivity().finish();
						break;
					case "share":
						break;
					case "":
						intent1 = new Intent(getActivity(), UserCusAddAct.class);
						intent1.putExtra("cusID",item.id);
						startActivity(intent1);
						break;
					default:
						break;
				}
			}
			
		});

		registerMsgReceiver();
		return rootView;
	}
	
	@Override
	public void onEvent(String evtName,String dataKey,int flag) {
		// Any of these three events reloads the list with the current keyword and type.
		if (evtName.equals("cus_up")||evtName.equals("load_user_cus")||evtName.equals("onChg_UserCus"))
			refreshList();
	}
	
	FriendEntry selectedItem=null;

	/**
	 * Reloads the adapter from the search box text and cusTypeFilter, then notifies the list
	 * because items was replaced.
	 */
	public void refreshList()
    {
        String keyword = searchBox.getText().toString();
        if (keyword.length()<1){
            adapter.loadCustomers("",cusTypeFilter);
            adapter.notifyDataSetChanged();
            return;
        }
        // For this pattern groupCount() is 0, so the inner loop adds exactly one per Chinese
        // character found.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");//中文字符
        Matcher m = p.matcher(keyword);
        int chineseCount = 0;
        while (m.find()) {
            for (int i = 0; i <= m.groupCount(); i++) {
                chineseCount++;
            }
        }
        // Without Chinese, each character is followed by a wildcard: "zs" becomes "%z%s%",
        // matching names whose pinyin or text contains z and later s.
        if (chineseCount==0){  //不含中文的时候，搜索拼音
            String key="";
            char[] s = keyword.toCharArray();
            for(int i=0;i<s.length;i++)
                key += s[i] + "%";
            adapter.loadCustomers("%"+key,cusTypeFilter);
        }else
            adapter.loadCustomers("%"+keyword+"%",cusTypeFilter);
        adapter.notifyDataSetChanged();
    }
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Compares the stored day index with today's and asks the server to load customers when
		// they differ; "load_user_cus" is also an event name onEvent reacts to.
		if (AppPrefs.getIntOr("lastLoadUserCusDay", -1) != new DateFormatter(new Date()).getDayIndex()) {
			SvrMain.requestLoad(activity, "load_user_cus");
		}

    	// From the second resume on, for example after returning from the add or edit screen, the
    	// list is reloaded.
    	if (!needRefresh){
    	   refreshList();
    	}
    	 
    	needRefresh=false;
	}
	
	/**
	 * sortKey holds the lowercased pinyin of the name, or "#" when that does not start with a to
	 * z; in header rows it holds the letter shown.
	 */
	public class FriendEntry extends UserCusEntity{
		public String sortKey="";
	}
	
	public class FirendListAdapter extends BaseAdapter{
		Context context;

        /**
         * True only with no filter and type 0; in that mode the placeholder entry is drawn as a
         * normal row instead of the empty-result layout.
         */
        boolean showAllMode=false;

		public FirendListAdapter(){
			context=activity;
			loadCustomers("",0);
		}

		void loadCustomers(String filter,int cusTypeFilter){

            if (filter.length()==0 && cusTypeFilter==0)
                showAllMode=true;
            else showAllMode=false;

            // Writes the fragment's field, so the constructor's call with 0 also resets the filter
            // there.
            FriendListFragment.this.cusTypeFilter =cusTypeFilter;

			// The fixed base condition is extended with the type code as a literal number and with
			// the name pattern bound twice, once for name1 and once for name0.
			ArticleQuery query = new ArticleQuery("ID0>9999",true);
            if (cusTypeFilter>0)
				query.where+=" and cusType="+cusTypeFilter;

            if (filter.length()>0){
				query.where+=" and (name1 like ? or name0 like ?)";
				query.addParam(filter);
				query.addParam(filter);
			}

			UserCusEntity[] ents = UserCusDao.query(context, query, null);
			
			// With no match the list gets one placeholder entry named "姓名" instead of being empty.
			if (ents==null||ents.length==0) 
			{
				items=new FriendEntry[1];
				items[0]=new FriendEntry();
				items[0].name ="姓名";
				return ;
			}
			
			List<FriendEntry> cuslist=new ArrayList<FriendEntry>();
			
			for (int i=0;i<ents.length;i++){
				FriendEntry fe=new FriendEntry();
				
				cuslist.add(fe);
				
				UserCusEntity.copy(ents[i], fe);
				
				fe.sortKey=PinyinUtil.toPinyin(fe.name)+"";
				fe.sortKey=fe.sortKey.toLowerCase();
				
				// For example, a name whose pinyin begins with a digit, or an empty name, gets
				// "#".
				if(fe.sortKey.length()<1||fe.sortKey.charAt(0)<'a'||fe.sortKey.charAt(0)>'z'){
					fe.sortKey ="#";
				}
			}

			// Sorts by the whole key with "#" entries last, e.g. "li", "#", "an" become "an",
			// "li", "#"; Collections.sort is stable, so equal keys keep the query's order.
			Collections.sort(cuslist,new Comparator<FriendEntry>(){
				@Override
				public int compare(FriendEntry a, FriendEntry b) {
					return compareEntries(a,b);
				}
				
				public int compareEntries( FriendEntry a,  FriendEntry b) 
		        {
		  
		        if (a.sortKey.equals(b.sortKey)) {
		            return 0;
		        } else if (a.sortKey.equals("#")) {
		            return 1;
		        } else if (b.sortKey.equals("#")) {
		            return -1;
		        } else {
		            return a.sortKey.compareTo(b.sortKey);
		        	}	  
		        }  

			});
			
			// Inserts a header row before each new first character: keys "an", "ao", "li", "#"
			// give a, an, ao, l, li, #, then the "#" entry.
			List<FriendEntry> rows=new ArrayList<FriendEntry>();
			String lastKey="",key;
			
			// 按首字母插入分组标题项（id为1）
			for (int i=0;i<cuslist.size();i++){
				FriendEntry fe=cuslist.get(i);

                if (fe.sortKey.length()>0){
                    key=fe.sortKey.substring(0,1);
                    if (!key.equals(lastKey)){
                        FriendEntry header=new FriendEntry();
                        header.id=1;
                        header.sortKey=key;
                        rows.add(header);
                        lastKey=key;
                        }
                    }
				rows.add(fe);
			}
			
			items=rows.toArray(new FriendEntry[0]);
		}


		@Override
		public int getViewTypeCount() {
			// Type 0 is a customer row, 1 the empty-result layout, 2 a letter header.
			return 3;
		}

		@Override
		public int getItemViewType(int pos) {
			// Without braces, the inner if belongs to the outer one: a placeholder entry gets type
			// 1 only outside showAllMode, and otherwise falls through to type 0.
			UserCusEntity fi=(UserCusEntity) getItem(pos);
			if (fi==null||fi.id==0)
     		   if (!showAllMode) return 1;
			if (fi.id==1) return 2;
			return 0;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int pos) {
		    return items[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
		
			int type=getItemViewType(pos);
			
			// The empty-result layout carries no data, so a recycled view is returned unchanged.
			if(type==1)
			{
				if (convertView==null)
					convertView=LayoutInflater.from(activity).inflate(R.layout.chat_firend_list_item_none, null);
				return convertView;
			}
			
			if(type==2){
				if (convertView==null)
			   	 convertView=LayoutInflater.from(context).inflate(R.layout.cus_import_firend_item_szm, null);

				
				FriendEntry ue =(FriendEntry) getItem(pos);
				TextView tvSzm =(TextView) convertView.findViewById(R.id.tv_szm);
				tvSzm.setText(ue.sortKey);
				return convertView;
			}
			
			if (convertView==null)
			    convertView=LayoutInflater.from(activity).inflate(R.layout.chat_firend_list_item, null);

			// The tag lets the item click listener recover the entity of this row.
			final UserCusEntity ue = items[pos];

			convertView.setTag(ue);

			TextView  textTitle =(TextView) convertView.findViewById(R.id.textTitle);
			TextView  textTime =(TextView) convertView.findViewById(R.id.textTime);
			TextView  textDesc =(TextView) convertView.findViewById(R.id.textDesc);
			TextView  textMsgCount =(TextView) convertView.findViewById(R.id.txtMsgCount);
			TextView  textUserType =(TextView) convertView.findViewById(R.id.textUserType);

			// Recycled views may hold old values, so the user type and message count are reset on
			// each bind.
			textUserType.setText("");
			UserStore.loadUserImage((ImageView) convertView.findViewById(R.id.imgHead),ue.id,ue.headImg);
			
			textMsgCount.setText("0");
			textMsgCount.setVisibility(View.GONE);
			textTitle.setText(ue.name);

			final Button btnCusHomeMake =(Button) convertView.findViewById(R.id.btnCusHomeMake);
			final Button btnCusHome =(Button) convertView.findViewById(R.id.btnCusHome);

			// The home-page buttons are only wired in the default mode; in other modes they are
			// hidden.
			if (action.length()<1){

                // Each button carries its row's entity as a tag, and its listener reads the
                // customer from that tag.
                btnCusHomeMake.setTag(ue);
                btnCusHomeMake.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCusEntity uce = (UserCusEntity) v.getTag();
                        if (uce == null || uce.id == 0) {
                            Toast.makeText(getActivity(), "请先添加客户后在使用此功能！", Toast.LENGTH_LONG).show();
                            return;
                        }
						// Opens the article picker for this customer's home page, sending nickName
						// when name is null or empty.
						Intent intent1 = new Intent(activity, actSelectArticle.class);
						String cName=uce.name;
						if (cName==null||cName.length()<1) cName=uce.nickName;
						intent1.putExtra("cusName", cName);
						intent1.putExtra("cusID", uce.id);
						intent1.putExtra("ForWhat", "forSelCusHomeArt");
						startActivity(intent1);
                    }
                });

                btnCusHome.setTag(ue);
                btnCusHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCusEntity uce = (UserCusEntity) v.getTag();
                        // The placeholder row has id 0 and has no customer whose home page could open.
                        if (uce.id == 0) {
                            Toast.makeText(getActivity(), "请先添加客户后在使用此功能！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // With no home page set, a dialog offers to open the same picker as the
                        // make-home button; cancel only dismisses it.
                        if (uce.id != 0 && uce.homePage.length() <= 0){

                            TagInputDialog dlg = new TagInputDialog(getActivity());
                            dlg.showWithButtons(1, "取消", "确认", "提示", "您还没有为此客户定制首页，前往定制？",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent1 = new Intent(activity, actSelectArticle.class);
                                            String cName=uce.name;
												if (cName==null||cName.length()<1) cName=uce.nickName;
												intent1.putExtra("cusName", cName);
                                            intent1.putExtra("cusID", uce.id);
                                            intent1.putExtra("ForWhat", "forSelCusHomeArt");
                                            startActivity(intent1);
                                            dlg.dismiss();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dlg.dismiss();
                                        }
                                    }
				 		    );


                            return;
                        }
                        // Opens the customer's home page by a relative URL built from the current
                        // user id and the customer id.
                        ActivityHelper.openUrl(getActivity(), "P/UserMain2.aspx?u=" + UserStore.getUid() + "&c=" + uce.id, true, true);


                    }
                });
            }else{
                btnCusHomeMake.setVisibility(View.GONE);
                btnCusHome.setVisibility(View.GONE);
            }

			return convertView;
		}
		
	}
	
		@Override
	    public void onReceiveData(int reqCode, SafeJsonObject d, int code, String msg, String json) {
	    	// Only request code 2 with result code 1 reloads the list; other codes and failures
	    	// are ignored.
	    	switch(reqCode)
	    	{
	    	
	    	case 2:

				if (code!=1) return;
				refreshList();
	    		break;
	    	}
	    }

private class SearchTextWatcher implements TextWatcher {
    //editText内容变化前发生的动作
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
    //editText内容变化后发生的动作
    @Override
    public void afterTextChanged(Editable editable) {
        // Each change reloads the list; an empty box hides the close button (INVISIBLE keeps its
        // space) and re-enables the box.
        if(editable.toString().length()==0){
            closeSearchButton.setVisibility(View.INVISIBLE);
            searchBox.setEnabled(true);
            refreshList();
        }else {
            closeSearchButton.setVisibility(View.VISIBLE);
            refreshList();
        }
    }
}
}
