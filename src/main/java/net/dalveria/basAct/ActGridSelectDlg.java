package net.dalveria.basAct;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import model.NameValue;
import net.dalveria.wbzy.R;

/**
 * Dialog-style screen with a grid of names. The tapped entry comes back with RESULT_OK and the
 * extras "value" (int) and "name" (String); the entry whose value equals the given selection is
 * highlighted.
 */
public class ActGridSelectDlg extends BaseActivity {
    String[] names;
    int[] values;
    int selected;

    public static void show(Activity activity, ArrayList<NameValue> items, int selected, String title, int requestCode) {
        String[] names = new String[items.size()];
        int[] values = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).name;
            values[i] = items.get(i).value;
        }
        Intent intent = new Intent(activity, ActGridSelectDlg.class);
        intent.putExtra("names", names);
        intent.putExtra("values", values);
        intent.putExtra("selected", selected);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useBaseStatusBar = false;
        autoInit = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_grid_select_dlg);
        names = getIntent().getStringArrayExtra("names");
        values = getIntent().getIntArrayExtra("values");
        if (names == null || values == null) {
            names = new String[0];
            values = new int[0];
        }
        selected = getIntent().getIntExtra("selected", -1);
        ((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("title"));

        GridView grid = (GridView) findViewById(R.id.gridItems);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public Object getItem(int position) {
                return names[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(ActGridSelectDlg.this).inflate(R.layout.act_grid_select_item, parent, false);
                TextView txt = (TextView) convertView.findViewById(R.id.txtName);
                txt.setText(names[position]);
                boolean sel = values[position] == selected;
                txt.setBackgroundResource(sel ? R.drawable.ins_video_btn_sel : R.drawable.ins_video_btn);
                txt.setTextColor(Color.parseColor(sel ? "#ff9600" : "#222222"));
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("value", values[position]);
                data.putExtra("name", names[position]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
