package com.renritix.pureweathering;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renritix.pureweathering.info.CityManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the stored extra cities with checkboxes. Cities that are unchecked when the screen is left
 * are deleted.
 */
public class EditExtraCitiesActivity extends AppCompatActivity {
    private boolean[] existList;
    ListAdapter mAdapter;
    public final String DEFAULT_SP_NAME = "com.renritix.pureweathering_preferences";
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_extra_cities);
        ListView mListView = (ListView) findViewById(R.id.edit_extra_list_view);
        mAdapter = new SimpleAdapter(this, getData(),
                R.layout.edit_extra_cities_list_item,
                new String[]{"extra_city_name"},
                new int[]{R.id.extra_city_name}) {
            // Row views are reused while scrolling, so each row's checkbox is set from its flag.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((CompoundButton) view.findViewById(R.id.extra_city_check_box)).setChecked(existList[position]);
                return view;
            }
        };
        mListView.setAdapter(mAdapter);

        // One flag per row, all true at start, so a city is kept unless its row is clicked.
        existList = new boolean[mAdapter.getCount()];
        for (int i = 0; i < existList.length; i++) existList[i] = true;

        mListView.setClickable(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each click flips both the row's checkbox and its flag, keeping the two in step.
                CompoundButton checkBox = (CompoundButton) view.findViewById(R.id.extra_city_check_box);
                boolean checked = existList[position];
                checkBox.setChecked(!checked);
                existList[position] = !checked;
                System.out.println("Position:" + position + "is " + !checked + "!");
            }
        });
        sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Deletions run when the screen is left for good or recreated for a configuration change,
        // not per click or on a pause that comes back to this list. List position i is passed to
        // CityManger.delete as i + 1, from the highest position down, because each delete moves
        // the later cities down by one. needToShowToast is set only when at least one city is
        // removed.
        int count = mAdapter.getCount();
        for (int i = count - 1; i >= 0; i--) {
            if (!existList[i] && (isFinishing() || isChangingConfigurations())) {
                CityManger.delete(sp, i + 1);
                SettingsActivity.needToShowToast = true;
            }
        }
        super.onPause();
    }

    public List<Map<String, String>> getData() {
        SharedPreferences sp = getSharedPreferences(DEFAULT_SP_NAME, MODE_PRIVATE);
        List<String> cityNames = CityManger.getCityNameList(sp);
        List<Map<String, String>> dataList = new ArrayList<>();
        for (String name : cityNames) {
            Map<String, String> map = new HashMap<>();
            map.put("extra_city_name", name);
            dataList.add(map);
        }
        return dataList;
    }
}
