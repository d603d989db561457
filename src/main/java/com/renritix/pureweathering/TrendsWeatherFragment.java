/*
 * Builds a five-row list of the main city's forecast from the values FutureWeatherInfo keeps in
 * preferences. Each row gives a weekday name, the weather text and a low~high temperature range.
 * The list is built in onCreateView and rebuilt by updateUI(). onResume and onPause keep
 * MainActivity.pageIsOn_3 true only while this page is resumed.
 */
package com.renritix.pureweathering;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renritix.pureweathering.info.FutureWeatherInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page showing the main city's weather and temperatures for five days.
 */
public class TrendsWeatherFragment extends Fragment {
    /**
     * A stored code equal to CODE_ERROR is shown with the text at index CODE_UNKNOWN instead.
     */
    private static final int CODE_UNKNOWN = 48;
    private static final int CODE_ERROR = 3200;
    private SharedPreferences sp;
    public String DEFAULT_SP_NAME = "com.renritix.pureweathering_preferences";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, because updateUI reads sp.
        sp = getActivity().getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trends, container, false);
        // The view is passed in directly here because getView() is still null.
        updateUI(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        MainActivity.pageIsOn_3 = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        MainActivity.pageIsOn_3 = false;
        super.onPause();
    }

    private void updateUI(View rootView) {
        String[] weathers = getResources().getStringArray(R.array.weather_number);
        // 第一天是星期weekNumber，weekdays表在周日之后重复了周一到周五，所以不会越界
        int weekNumber = FutureWeatherInfo.getWeekNumber(sp);
        List<Map<String, String>> data = new ArrayList<>();
        for (int day = 1; day <= 5; day++) {
            int code = FutureWeatherInfo.getWeatherCode(sp, day);
            Map<String, String> map = new HashMap<>();
            // The largest index reached is 6 + 5 - 1 = 10, when day 1 is Sunday (6) and the row is
            // day 5. When no weekday has been stored, weekNumber reads as 0.
            map.put("week", MainActivity.weekdays[weekNumber + day - 1]);
            // Any code other than CODE_ERROR is used directly as an index into weather_number.
            map.put("weather", weathers[(code == CODE_ERROR) ? CODE_UNKNOWN : code]);
            // Days that have no stored temperatures show "0~0℃".
            map.put("temp", FutureWeatherInfo.getTempLow(sp, day) + "~" + FutureWeatherInfo.getTempHigh(sp, day) + "℃");
            data.add(map);
        }
        ((ListView) rootView.findViewById(R.id.trends_list_view)).setAdapter(new SimpleAdapter(getActivity(), data,
                R.layout.detail_weather_list_item, new String[]{"week", "weather", "temp"},
                new int[]{R.id.detail_week, R.id.detail_weather, R.id.detail_temp}));
    }

    /**
     * getView() is null before onCreateView and after the view is destroyed, so call this only
     * while the view exists.
     */
    public void updateUI() {
        updateUI(getView());
    }
}
