/*
 * Shows the current conditions and a five-day forecast for one location passed in by intent.
 * onCreate reads the WOEID and optional city name from the intent, and onStart queries Yahoo
 * weather for that WOEID through YahooWeather. The listener callback fills the two current-weather
 * text views and builds one list row per forecast day. Each row is a map with the keys week,
 * weather and temp, which a SimpleAdapter binds to the three views of detail_weather_list_item.
 * Weekday labels come from getWeekNumber applied to the report's build date.
 */
package com.renritix.pureweathering;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yweathergetter4a.WeatherInfo;
import yweathergetter4a.YahooWeather;
import yweathergetter4a.YahooWeatherInfoListener;

public class DetailActivity extends AppCompatActivity {
    /**
     * LiveWeatherFragment declares the same two constants and makes the same substitution.
     */
    private static final int CODE_UNKNOWN = 48;
    private static final int CODE_ERROR = 3200;
    private String woeid;
    private ListView mListView;
    private YahooWeather mYahooWeather;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Without a woeid extra, onStart skips the query and the screen keeps its layout defaults.
        woeid = getIntent().getStringExtra("woeid");
        String city_name = getIntent().getStringExtra("city_name");
        // The title is replaced only when a city_name extra was given; otherwise the activity
        // keeps its default title.
        if (city_name != null) {
            setTitle(city_name);
        }
        mYahooWeather = new YahooWeather();
        mListView = (ListView) findViewById(R.id.detail_list_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but since onStop calls finish(), each instance normally reaches
        // this point once.
        if (woeid == null) return;
        // Only one WOEID is requested, so the callback reads its result from weatherInfo[0].
        mYahooWeather.queryYahooWeatherByWoeid(DetailActivity.this,
                new String[]{woeid},
                new YahooWeatherInfoListener() {
                    @Override
                    public void gotWeatherInfo(WeatherInfo[] weatherInfo) {
                        TextView today_weather = (TextView) findViewById(R.id.detail_live_weather);
                        // CODE_ERROR would be out of R.array.weather_number, so it shows as CODE_UNKNOWN.
                        int current_code = weatherInfo[0].getCurrentCode();
                        today_weather.setText(getResources().getStringArray(R.array.weather_number)[(current_code == CODE_ERROR) ? CODE_UNKNOWN : current_code]);

                        TextView today_temp = (TextView) findViewById(R.id.detail_live_temp);
                        // The current temperature is shown in Celsius with the ℃ sign appended.
                        today_temp.setText(weatherInfo[0].getCurrentTempC() + "℃");

                        int weekNumber;
                        String lastBuildDate;
                        // If reading the build date throws, a connection-failure toast is shown
                        // and the callback returns before the forecast list is built. The current
                        // weather and temperature set above stay on screen.
                        try {
                            lastBuildDate = weatherInfo[0].getLastBuildDate();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DetailActivity.this, R.string.main_connect_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The weekday is the first three characters of the first space-separated
                        // token, so a date starting "Sat, ..." yields "Sat", which getWeekNumber
                        // maps to 5.
                        String week = lastBuildDate.split(" ")[0].substring(0, 3);
                        weekNumber = getWeekNumber(week);

                        ListAdapter mAdapter;
                        int forecast_code;

                        List<Map<String, String>> mData = new ArrayList<>();
                        Map<String, String> map;
                        WeatherInfo.ForecastInfo info;


                        // The first forecast is labelled with the lastBuildDate weekday and each
                        // later one with the next day. weekNumber % 7 wraps the label, e.g. Sat (5)
                        // gives 5, 6, 0, 1, 2.
                        info = weatherInfo[0].getForecastInfo1();
                        map = new HashMap<>();
                        map.put("week", getResources().getStringArray(R.array.week)[weekNumber % 7]);
                        weekNumber++;
                        forecast_code = info.getForecastCode();
                        // Forecast codes get the same CODE_ERROR substitution as the current code
                        // before they index R.array.weather_number.
                        forecast_code = (forecast_code == CODE_ERROR) ? CODE_UNKNOWN : forecast_code;
                        map.put("weather", getResources().getStringArray(R.array.weather_number)[forecast_code]);
                        // The temperature cell reads low~high, so a low of 3 and a high of 9 give
                        // "3~9℃".
                        map.put("temp", info.getForecastTempLowC() + "~" + info.getForecastTempHighC() + "℃");
                        mData.add(map);


                        // The second to fifth days repeat the same steps, each with its own new
                        // map, so every list row is backed by a distinct map.
                        info = weatherInfo[0].getForecastInfo2();
                        forecast_code = info.getForecastCode();
                        forecast_code = (forecast_code == CODE_ERROR) ? CODE_UNKNOWN : forecast_code;
                        Map<String, String> map2 = new HashMap<>();
                        map2.put("week", getResources().getStringArray(R.array.week)[weekNumber % 7]);
                        weekNumber++;
                        map2.put("weather", getResources().getStringArray(R.array.weather_number)[forecast_code]);
                        map2.put("temp", info.getForecastTempLowC() + "~" + info.getForecastTempHighC() + "℃");
                        mData.add(map2);


                        info = weatherInfo[0].getForecastInfo3();
                        forecast_code = info.getForecastCode();
                        forecast_code = (forecast_code == CODE_ERROR) ? CODE_UNKNOWN : forecast_code;
                        Map<String, String> map3 = new HashMap<>();
                        map3.put("week", getResources().getStringArray(R.array.week)[weekNumber % 7]);
                        weekNumber++;
                        map3.put("weather", getResources().getStringArray(R.array.weather_number)[forecast_code]);
                        map3.put("temp", info.getForecastTempLowC() + "~" + info.getForecastTempHighC() + "℃");
                        mData.add(map3);


                        info = weatherInfo[0].getForecastInfo4();
                        forecast_code = info.getForecastCode();
                        forecast_code = (forecast_code == CODE_ERROR) ? CODE_UNKNOWN : forecast_code;
                        Map<String, String> map4 = new HashMap<>();
                        map4.put("week", getResources().getStringArray(R.array.week)[weekNumber % 7]);
                        weekNumber++;
                        map4.put("weather", getResources().getStringArray(R.array.weather_number)[forecast_code]);
                        map4.put("temp", info.getForecastTempLowC() + "~" + info.getForecastTempHighC() + "℃");
                        mData.add(map4);


                        info = weatherInfo[0].getForecastInfo5();
                        forecast_code = info.getForecastCode();
                        forecast_code = (forecast_code == CODE_ERROR) ? CODE_UNKNOWN : forecast_code;
                        Map<String, String> map5 = new HashMap<>();
                        // weekNumber is not incremented after this last day because no later label
                        // is needed.
                        map5.put("week", getResources().getStringArray(R.array.week)[weekNumber % 7]);
                        map5.put("weather", getResources().getStringArray(R.array.weather_number)[forecast_code]);
                        map5.put("temp", info.getForecastTempLowC() + "~" + info.getForecastTempHighC() + "℃");
                        mData.add(map5);


                        // The key array and the view-id array pair up by position: week goes to
                        // detail_week, weather to detail_weather and temp to detail_temp.
                        mAdapter = new SimpleAdapter(DetailActivity.this,
                                mData, R.layout.detail_weather_list_item,
                                new String[]{"week", "weather", "temp"},
                                new int[]{R.id.detail_week, R.id.detail_weather, R.id.detail_temp});

                        mListView.setAdapter(mAdapter);
                    }

                    @Override
                    public void gotWoeid(String woeid, int index) {
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here destroys the activity whenever it stops being visible, for example after
        // pressing Home, instead of keeping it in the back stack.
        finish();
    }


    /**
     * Returns 0 for "Mon" through 6 for "Sun", since the first match wins. A string matching no
     * entry returns 12. R.array.week must follow this Monday-first order for weekNumber % 7 to
     * pick the right label.
     */
    private int getWeekNumber(String curWeekday) {
        final String[] weekdays = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri"};
        int i = 0;
        // If nothing matches, the loop ends with i = 12, and the caller's % 7 turns that into
        // label index 5.
        for (; i < 12; i++) {
            if (weekdays[i].equals(curWeekday)) {
                break;
            }
        }
        return i;
    }
}
