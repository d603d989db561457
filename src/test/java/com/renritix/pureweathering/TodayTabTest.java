package com.renritix.pureweathering;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renritix.pureweathering.info.CityManger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the today tab: adding a city through the floating button's dialog, the day's forecast, and
 * the per-city rows, whose click opens the detail screen. It also tests how CityManger stores
 * extra cities under numbers that begin at 1. addCityWithFab fills the dialog's text field,
 * confirms it, and waits with settle before the test reads any result.
 */
public class TodayTabTest extends AppTest {

    private void addCityWithFab(MainActivity activity, String name) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        activity.findViewById(R.id.fab).performClick();
        // The latest dialog is taken to be the one the button just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(activity);
    }

    @Test
    public void fabOnTheTodayTabAddsACity() {
        MainActivity activity = startMain();
        addCityWithFab(activity, "Shanghai");
        // The first extra city is stored at number 1, so Shanghai's WOEID is read there.
        assertEquals("2151849", CityManger.getCityWoeid(prefs(), 1));
        ListView cities = (ListView) activity.findViewById(R.id.today_city_list);
        // getView with no recycled view builds a fresh row for position 0, whether or not the list
        // has been laid out.
        View row = cities.getAdapter().getView(0, null, cities);
        assertEquals("Shanghai", text(row, R.id.detail_week));
        assertEquals("Showers", text(row, R.id.detail_weather));
        assertEquals("6~10℃", text(row, R.id.detail_temp));

        // An unknown place must end in a snackbar, and the last one recorded is the newest.
        addCityWithFab(activity, "Atlantis");
        assertEquals("Location failed", snackbars.get(snackbars.size() - 1));
    }

    @Test
    public void todayShowsTheForecastAndTheCitiesThatOpenTheirDetail() {
        // The city is stored before the activity starts, so the list must show it from the first
        // screen.
        CityManger.addCity(prefs(), "New York", null);
        MainActivity activity = startMain();
        assertEquals("Fair (day)", text(activity, R.id.today_weather));
        assertEquals("-6~5℃", text(activity, R.id.today_temp));
        assertEquals("Sunrise: 7:30 am", text(activity, R.id.today_sunrise));
        assertEquals("Sunset: 4:52 pm", text(activity, R.id.today_sunset));
        ListView cities = (ListView) activity.findViewById(R.id.today_city_list);
        View row = cities.getAdapter().getView(0, null, cities);
        assertEquals("Cloudy", text(row, R.id.detail_weather));
        assertEquals("-4~1℃", text(row, R.id.detail_temp));

        cities.performItemClick(row, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen gets the city both as its WOEID and as its name, as intent extras.
        assertEquals("2459115", intent.getStringExtra("woeid"));
        assertEquals("New York", intent.getStringExtra("city_name"));
    }

    @Test
    public void extraCitiesAreNumberedFromOneAndCloseUpOnDelete() {
        SharedPreferences sp = prefs();
        // With no city stored, the list is null rather than empty.
        assertNull(CityManger.getWoeidList(sp));
        CityManger.addCity(sp, "A", "1");
        CityManger.addCity(sp, "B", "2");
        // A city added without a WOEID keeps its number, and updateCityWoeid fills the WOEID in
        // later.
        CityManger.addCity(sp, "C", null);
        CityManger.updateCityWoeid(sp, 3, "3");
        assertArrayEquals(new String[]{"1", "2", "3"}, CityManger.getWoeidList(sp));
        // Only the first array carries the values that getCityWeatherCode reads back below: 30
        // belongs to city 3.
        CityManger.updateExtraWeather(sp, new int[]{10, 20, 30}, new int[]{1, 2, 3}, new int[]{0, 0, 0});
        // Deleting city 2 moves C and its data down from 3 to 2 and leaves number 3 empty.
        CityManger.delete(sp, 2);
        assertEquals(Arrays.asList("A", "C"), CityManger.getCityNameList(sp));
        assertEquals("3", CityManger.getCityWoeid(sp, 2));
        assertEquals(30, CityManger.getCityWeatherCode(sp, 2));
        assertNull(CityManger.getCityName(sp, 3));
    }
}
