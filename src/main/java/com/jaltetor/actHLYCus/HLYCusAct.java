/*
 * Customer list screen: rows come from the local CusDao table, filtered by a segmented type
 * selector and a search box, then sorted by a pinyin key and split into letter sections.
 * refreshList turns the search text into a LIKE pattern and calls CusAdapter.loadCustomers, which
 * rebuilds the shared cusItems array of section headers and customer rows, or a single placeholder
 * when nothing matches. getView draws that array with three view types. refreshList runs on a
 * segment change, on every text change, on the "onChg_HLYCus" broadcast and on each resume after
 * the first. Row taps open HLYCusAddAct for editing, and each row's pay and delete buttons open a
 * payment screen or post a delete.
 */
package com.jaltetor.actHLYCus;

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

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.DateFormatter;
import app.user.UserStore;

import com.jaltetor.actMe.payForOther2Act;

import util.PinyinUtil;

import data.ArticleQuery;

import model.CusDao;
import model.CusEntity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalveria.basAct.BaseActivity;

import net.dalveria.wbzy.R;

public class HLYCusAct extends BaseActivity {
    ListView listView;
    CusAdapter adapter;
    /**
     * Backing array of the adapter, written only by loadCustomers; header rows are CusListItem
     * objects with id 1 and sortKey set to their letter.
     */
    CusListItem[] cusItems ;
    Handler handler ;
    EditText searchBox;
    Button clearSearchButton;
    /**
     * The adapter constructor already loads the list, so the first onResume skips refreshList and
     * only later resumes reload.
     */
    boolean firstResume = true;
    /**
     * 0 means all types, 1 to 3 pick one segment; loadCustomers also writes it.
     */
    int cusType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hly_cus_list_act);
        firstResume = true;

        Button btnImport = (Button) findViewById(R.id.btnImportContact);
        Button btnAdd = (Button) findViewById(R.id.btnAddCus);
        SegmentedGroup seg = (SegmentedGroup) findViewById(R.id.segCusType);


        seg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio button to a type number; any other id falls back to 0,
                // all types.
                int idx;
                if (checkedId == R.id.rdoTypeAll) {
                    idx = 0;
                } else if (checkedId == R.id.rdoTypeCus) {
                    idx = 1;
                } else  if (checkedId == R.id.rdoTypeGroup) {
                    idx = 2;
                } else if (checkedId == R.id.rdoTypeHLYAgent) {
                    idx = 3;
                } else {
                    idx = 0;
                }
                cusType = idx;
                refreshList();
            }
        });

        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HLYCusImportAct.class);
                startActivity(intent);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HLYCusAddAct.class);
                startActivity(intent);
            }
        });


        searchBox = (EditText) findViewById(R.id.boxSearchKey);
        searchBox.addTextChangedListener(new SearchWatcher());
        clearSearchButton = (Button) findViewById(R.id.btnCloseSearch);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires SearchWatcher, which does the reload.
                searchBox.setEnabled(true);
                searchBox.setText("");
                InputMethodManager t = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (t.isActive()) {
                    t.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); // 隐藏键盘
                }
            }
        });

        listView = (ListView) findViewById(R.id.listVideo);
        handler = new Handler();
        adapter = new CusAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and empty-list views never get a tag, so taps on them are ignored; a
                // placeholder drawn as a normal row (showAll mode) carries its item, whose id goes
                // to the editor as cusID.
                CusEntity e = (CusEntity) view.getTag();
                if (e==null) return;
                //跳转到编辑修改
                Intent intent = new Intent(getActivity(), HLYCusAddAct.class);
                intent.putExtra("cusID", e.id);
                intent.putExtra("cusName", e.name);
                intent.putExtra("cusTel", e.tel);
                startActivity(intent);
            }
        });

        registerMsgReceiver();
    }

    @Override
    public void onEvent(String msgType, String sender, int value) {
        switch (msgType) {
            case "onChg_HLYCus":
                refreshList();
                break;
        }
    }

    /**
     * An empty search shows every customer of the current type.
     */
    public void refreshList() {
        String key = searchBox.getText().toString();
        if (key.length() < 1) {
            adapter.loadCustomers("", cusType);
            adapter.notifyDataSetChanged();
            return;
        }

        // Counts characters in the CJK range U+4E00 to U+9FA5; groupCount is 0 for this pattern,
        // so the inner loop adds one per match.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher chineseMatcher = p.matcher(key);
        String queryKey="";
        int chineseCount=0;
        while (chineseMatcher.find()) {
            for (int j =0;j <= chineseMatcher.groupCount();j++) { chineseCount++; }
        }

        // Without Chinese characters each character is split by wildcards, e.g. "ab1" gives
        // "%a%b%1%", matching them in order with gaps; otherwise the whole key is matched as a
        // substring.
        if (chineseCount==0) {
            queryKey = "%";
            for (char c : key.toCharArray()) {
                queryKey += c + "%";
            }
        } else {
            queryKey = "%" + key + "%";
        }
        adapter.loadCustomers(queryKey, cusType);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //刷新当前列表
        if (!firstResume) {
            refreshList();
        }
        // Cleared after the first resume so that later resumes reload the list.
        firstResume = false;
    }

    /**
     * A customer row plus the lowercase pinyin key used for sorting and section letters.
     */
    public class CusListItem extends CusEntity {
        public String sortKey = "";
    }

    public class CusAdapter extends BaseAdapter {
        Context context= HLYCusAct.this;
        /**
         * True only for an unfiltered load (empty name, type 0); getItemViewType uses it to draw
         * the placeholder as a normal row instead of the empty-list layout.
         */
        boolean showAll=false;

        public CusAdapter() {
            loadCustomers("", 0);
        }

        void loadCustomers(String cusName, int type) {
            if (cusName.length()==0 && type==0) showAll=true;
            else showAll=false;
            cusType = type;

            // Base filter ID0>9999, with a type condition appended when type>0; the name is bound
            // as a parameter, not pasted into the SQL.
            ArticleQuery q = new ArticleQuery("ID0>9999", true);
            if (type>0) {
                q.where += " and cusType=" + type;
            }
            if (cusName.length()>0) {
                q.where += " and cusName like ?";
                q.addParam(cusName);
            }

            CusEntity[] items = CusDao.query(context, q, "ID0 desc");
            // With no match the list holds a single placeholder named "姓名".
            if (items==null || items.length==0) {
                cusItems = new CusListItem[1];
                cusItems[0] = new CusListItem();
                cusItems[0].name="姓名";
            } else {
                List<CusListItem> cusList = new ArrayList<CusListItem>();
                for (int i=0;i<items.length;i++) {
                    CusListItem x = new CusListItem();
                    cusList.add(x);
                    CusEntity.copyFields(items[i], x);
                    // The key is the lowercased pinyin of the name; a key that is empty or doesn't
                    // start with a to z becomes "#", e.g. a name starting with "8".
                    x.sortKey = PinyinUtil.toPinyin(x.name) + "";
                    x.sortKey = x.sortKey.toLowerCase();
                    if (x.sortKey.length() < 1 || x.sortKey.charAt(0) < 'a' || x.sortKey.charAt(0) > 'z') {
                        x.sortKey = "#";
                    }
                }
                // Equal keys compare as 0, "#" sorts after all letters, the rest in string order;
                // Collections.sort is stable, so equal keys keep the "ID0 desc" order from the
                // query.
                Collections.sort(cusList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareItems((CusListItem) lhs, (CusListItem) rhs);
                    }

                    public int compareItems(CusListItem v1, CusListItem v2) {
                        if (v1.sortKey.equals(v2.sortKey)) {
                            return 0;
                        }
                        if (v1.sortKey.equals("#")) {
                            return 1;
                        } else if (v2.sortKey.equals("#")) {
                            return -1;
                        }
                        return v1.sortKey.compareTo(v2.sortKey);
                    }
                });
                // Inserts a header row whenever the first letter changes, e.g. keys "li", "liu",
                // "wang" give header "l", li, liu, header "w", wang.
                List<CusListItem> rows = new ArrayList<CusListItem>();
                String lastSzm = "";
                for (int i = 0; i < cusList.size(); i++) {
                    CusListItem a = cusList.get(i);
                    // Every key is non-empty here because empty keys became "#", so each group
                    // gets a header, "#" included.
                    if (a.sortKey.length() > 0) {
                        String newSzm = a.sortKey.substring(0, 1);
                        if (!newSzm.equals(lastSzm)) {
                            CusListItem title = new CusListItem();
                            title.id = 1;
                            title.sortKey = newSzm;
                            rows.add(title);
                            lastSzm = newSzm;
                        }
                    }
                    rows.add(a);
                }
                cusItems = rows.toArray(new CusListItem[0]);
            }
        }

        @Override
        public int getItemViewType(int position) {
            CusEntity item = (CusEntity) getItem(position);
            // id 0 or null items use the empty layout (type 1) only when showAll is false; id 1
            // marks a section header (type 2); everything else is a customer row (type 0).
            if ((item==null || item.id==0) && showAll==false) return 1;
            if (item.id==1) {
                return 2;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the values 0, 1 and 2 returned above so that recycled views match their
            // type.
            return 3;
        }

        @Override
        public int getCount() {
            return cusItems.length ;
        }

        @Override
        public Object getItem(int position) {
            return cusItems[position] ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView ;
            int type = getItemViewType(position);
            if (type==1) {
                ///空记录
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_firend_list_item_none, null);
                }
                return convertView;
            } else if (type==2) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.cus_import_firend_item_szm, null);
                }
                CusListItem e = cusItems[position];

                TextView title = (TextView) convertView.findViewById(R.id.tv_szm);
                title.setText(e.sortKey);
                return convertView;
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(HLYCusAct.this).inflate(R.layout.hly_cus_list_item, null);
                }
                contentView = convertView;
                CusEntity item = cusItems[position];
                convertView.setTag(item);
                TextView txtName = (TextView) contentView.findViewById(R.id.textName);
                TextView txtTime = (TextView) contentView.findViewById(R.id.textTime);
                TextView txtTel = (TextView) contentView.findViewById(R.id.textTel);

                Date lastTime = item.createTime;
                String sDate = "";
                // The time is shown only for dates after 1970, as "MM-dd HH:mm"; otherwise it
                // stays blank.
                if (lastTime!=null && new DateFormatter(lastTime).getYear()>1970) sDate = DateFormatter.format(lastTime, "MM-dd HH:mm");
                txtTime.setText(sDate);
                txtTel.setText(item.tel);
                ImageView img_head = (ImageView) contentView.findViewById(R.id.imgHead);
                UserStore.loadUserImage(img_head, item.userId, item.headType);
                txtName.setText(item.name);

                Button btnPay = (Button) convertView.findViewById(R.id.btnPay);
                Button btnDel = (Button) convertView.findViewById(R.id.btnDelCus);
                // An id 0 row, the placeholder drawn as a normal row, gets no pay or delete
                // button.
                if (item.id==0) {
                    btnPay.setVisibility(View.GONE);
                    btnDel.setVisibility(View.GONE);
                } else {
                    btnPay.setVisibility(View.VISIBLE);
                    btnDel.setVisibility(View.VISIBLE);
                }

                // The button tags let each listener read the customer of its own row even when
                // views are recycled.
                btnPay.setTag(item);
                btnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CusEntity cus = (CusEntity) v.getTag();
                        Intent it = new Intent(getActivity(), payForOther2Act.class);
                        it.putExtra("cusID", cus.id);
                        startActivity(it);
                    }
                });

                btnDel.setTag(item);
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CusEntity cus = (CusEntity) v.getTag();
                        SafeJsonObject jParam = new SafeJsonObject();
                        jParam.putLong("id", cus.id);
                        // On success the local record is deleted and the list rebuilt; on failure
                        // the server message is shown.
                        HttpRequest.post(getActivity(), new ResponseListener() {
                            @Override
                            public void onReceiveData(int classId, SafeJsonObject jResult, int retCode, String retMsg, String infoMsg) {
                                if (retCode == 1) {
                                    CusDao.delete(getActivity(), cus.id);
                                    refreshList();
                                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "删除失败：" + retMsg, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, HttpRequest.TYPE_TOKEN, 0, "delHLYCus", jParam, "正在删除");
                    }
                });

                return contentView;
            }
        }
    }

    private class SearchWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both branches reload the list; the clear button shows only while there is text.
            if (s.toString().length() == 0) {
                clearSearchButton.setVisibility(View.INVISIBLE);
                searchBox.setEnabled(true);
                refreshList();
            } else {
                clearSearchButton.setVisibility(View.VISIBLE);
                refreshList();
            }

        }
    }
}
