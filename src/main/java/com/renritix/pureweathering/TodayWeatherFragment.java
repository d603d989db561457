/*
 * Shows the main city's forecast for today above a list of the extra cities, all read from the
 * default preferences file through TodayWeatherInfo and CityManger. sp is opened in onCreate and
 * used by every later read. The views are filled once in onCreateView and again whenever the
 * public updateUI() is called. Tapping a row starts DetailActivity for that city. onResume and
 * onPause set MainActivity.pageIsOn_2 to true only while this page is resumed.
 */
package com.renritix.pureweathering;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renritix.pureweathering.info.CityManger;
import com.renritix.pureweathering.info.TodayWeatherInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page showing the main city's forecast for today and the extra cities' weather. Tapping a city
 * opens its detail screen.
 */
public class TodayWeatherFragment extends Fragment {
    /**
     * Index into weather_number used in place of CODE_ERROR; it is also the value the info classes
     * return when no code is stored.
     */
    private static final int CODE_UNKNOWN = 48;
    private static final int CODE_ERROR = 3200;
    private SharedPreferences sp;
    /**
     * This is the name PreferenceManager.getDefaultSharedPreferences uses for this package, so
     * these reads see the same store that SettingsActivity writes need_refresh to.
     */
    public String DEFAULT_SP_NAME = "com.renritix.pureweathering_preferences";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click listener and updateUI both read sp, and the fragment lifecycle runs onCreate
        // before onCreateView, so sp is set before either of them uses it.
        sp = getActivity().getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_today, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.today_city_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表第position行是第position + 1个额外城市
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // The WOEID may still be null for a city that has not been looked up, and it is
                // passed on as it is.
                intent.putExtra("woeid", CityManger.getCityWoeid(sp, position + 1));
                intent.putExtra("city_name", CityManger.getCityName(sp, position + 1));
                startActivity(intent);
            }
        });
        // getView() still returns null inside onCreateView, so the new root is passed directly
        // rather than calling the public updateUI().
        updateUI(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // The flag is set before super.onResume, so it is already true while the resume callbacks
        // run.
        MainActivity.pageIsOn_2 = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        MainActivity.pageIsOn_2 = false;
        super.onPause();
    }

    private void updateUI(View rootView) {
        String[] weathers = getResources().getStringArray(R.array.weather_number);
        // A code equal to CODE_ERROR is shown as CODE_UNKNOWN. Any other code is used directly as
        // an index, so it must be smaller than the length of weather_number.
        int code = TodayWeatherInfo.getWeatherCode(sp);
        ((TextView) rootView.findViewById(R.id.today_weather)).setText(weathers[(code == CODE_ERROR) ? CODE_UNKNOWN : code]);
        ((TextView) rootView.findViewById(R.id.today_temp)).setText(
                TodayWeatherInfo.getTempLow(sp) + "~" + TodayWeatherInfo.getTempHigh(sp) + "℃");
        ((TextView) rootView.findViewById(R.id.today_sunrise)).setText(getString(R.string.sunrise) + TodayWeatherInfo.getSunrise(sp));
        ((TextView) rootView.findViewById(R.id.today_sunset)).setText(getString(R.string.sunset) + TodayWeatherInfo.getSunset(sp));

        // There is one row for each extra city, numbered 1 to size. With no extra cities the
        // adapter gets an empty list. The rows reuse detail_weather_list_item, with the city name
        // placed in the detail_week view.
        List<Map<String, String>> data = new ArrayList<>();
        for (int i = 1; i <= CityManger.size(sp); i++) {
            code = CityManger.getCityWeatherCode(sp, i);
            Map<String, String> map = new HashMap<>();
            map.put("city", CityManger.getCityName(sp, i));
            map.put("weather", weathers[(code == CODE_ERROR) ? CODE_UNKNOWN : code]);
            // For example, a low of 6 and a high of 10 give "6~10℃". A city with no stored weather
            // shows "0~0℃".
            map.put("temp", CityManger.getCityTempLow(sp, i) + "~" + CityManger.getCityTempHigh(sp, i) + "℃");
            data.add(map);
        }
        ((ListView) rootView.findViewById(R.id.today_city_list)).setAdapter(new SimpleAdapter(getActivity(), data,
                R.layout.detail_weather_list_item, new String[]{"city", "weather", "temp"},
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
