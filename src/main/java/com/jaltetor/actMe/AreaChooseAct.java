package com.jaltetor.actMe;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;

import net.dalveria.wbzy.R;

/**
 * Province/city chooser opened by ActivityHelper.chooseArea (request 2000, extras Province, City).
 * Shows the provinces, then the chosen province's cities; the city tap answers RESULT_AREA (2001)
 * with Province, City and chooseAddress ("province-city", the text the callers show).
 */
public class AreaChooseAct extends BaseActivity implements AdapterView.OnItemClickListener {
    /** one entry per province: "name:city1,city2,..." */
    String[] areas;
    List<String> provinces = new ArrayList<String>();
    ListView listView;
    TextView titleView;
    /** -1 while the provinces are shown */
    int provinceIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_area_choose_act);
        titleView = (TextView) findViewById(R.id.txt_titleBarTitle);
        listView = (ListView) findViewById(R.id.listArea);
        listView.setOnItemClickListener(this);

        areas = getResources().getStringArray(R.array.area_list);
        for (String area : areas) {
            provinces.add(area.substring(0, area.indexOf(':')));
        }
        showProvinces();
        // the current province, if any, is scrolled into view
        int current = provinces.indexOf("" + getIntent().getStringExtra("Province"));
        if (current > 0) {
            listView.setSelection(current);
        }
    }

    void showProvinces() {
        provinceIndex = -1;
        titleView.setText("选择省份");
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, provinces));
    }

    void showCities(int index) {
        provinceIndex = index;
        titleView.setText(provinces.get(index));
        String area = areas[index];
        String[] cities = area.substring(area.indexOf(':') + 1).split(",");
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (provinceIndex < 0) {
            showCities(position);
            return;
        }
        String province = provinces.get(provinceIndex);
        String city = (String) parent.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra("Province", province);
        data.putExtra("City", city);
        data.putExtra("chooseAddress", province + "-" + city);
        setResult(ActivityHelper.RESULT_AREA, data);
        finish();
    }

    /** back from the cities returns to the provinces; from the provinces it closes (no answer) */
    @Override
    public void back(View v) {
        if (provinceIndex >= 0) {
            showProvinces();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
