/*
 * Checks DetailActivity by reaching it as a user does. An extra city is added, the app is started,
 * and the first row of today_city_list is tapped; the intent that tap starts is then replayed into
 * a new DetailActivity. The expected names, conditions and temperatures come from the service's
 * data file for each city. The last test starts the activity with no extras and checks that
 * nothing is loaded.
 */
package com.renritix.pureweathering;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.renritix.pureweathering.info.CityManger;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTest {

    /** Adds the extra city, opens its row on the Today tab and waits until the detail list is filled. */
    private DetailActivity openDetail(String city) {
        // The city is added before startMain, so it is city 1 and appears as row 0 when the Today
        // list is built.
        CityManger.addCity(prefs(), city, null);
        MainActivity activity = startMain();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        ListView cities = (ListView) activity.findViewById(R.id.today_city_list);
        // The click goes through the fragment's listener. Robolectric records the DetailActivity
        // intent instead of launching it.
        cities.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        // The recorded intent carries the woeid and city_name extras that the list listener put on
        // it.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        final ListView days = (ListView) detail.findViewById(R.id.detail_list_view);
        // The adapter is set only after the detail data arrives, so a non-null adapter marks the
        // end of loading.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return days.getAdapter() != null;
            }
        });
        return detail;
    }

    @Test
    public void detailShowsTheCitysWeatherAndFiveDays() {
        DetailActivity detail = openDetail("Shanghai");
        ListView days = (ListView) detail.findViewById(R.id.detail_list_view);
        assertEquals("Shanghai", detail.getTitle().toString());
        assertEquals("Showers", text(detail, R.id.detail_live_weather));
        assertEquals("9℃", text(detail, R.id.detail_live_temp));
        String[] week = detail.getResources().getStringArray(R.array.week);
        // indexOf returns the first match, and weekdays repeats its entries only after Sunday, so
        // today falls between 0 and 6. For example, on a Wednesday today is 2, and row 4 expects
        // week[6].
        int today = Arrays.asList(MainActivity.weekdays).indexOf(new SimpleDateFormat("EEE", Locale.US).format(new Date()));
        String[] expected = {"Showers 6~10℃", "Showers 5~9℃", "Mostly cloudy (day) 6~11℃", "Partly cloudy (day) 7~12℃", "Sunny 8~13℃"};
        for (int k = 0; k < 5; k++) {
            View row = days.getAdapter().getView(k, null, days);
            // The modulo wraps rows past the end of the week back to its start.
            assertEquals(week[(today + k) % 7] + " " + expected[k], text(row, R.id.detail_week) + " "
                    + text(row, R.id.detail_weather) + " " + text(row, R.id.detail_temp));
        }
    }

    @Test
    public void currentConditionNotAvailableShowsUnknown() {
        DetailActivity detail = openDetail("Moscow");
        // The city's current condition is shown with the same text that CODE_UNKNOWN gives in the
        // fragments, while its temperature still comes through.
        assertEquals("Unknown", text(detail, R.id.detail_live_weather));
        assertEquals("-8℃", text(detail, R.id.detail_live_temp));
    }

    @Test
    public void withoutAWoeidNothingIsQueried() {
        // Built without an intent, so there is no woeid or city_name extra.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        // 20 steps give two seconds of looper time for any request that might still start.
        for (int i = 0; i < 20; i++) step();
        assertNull(((ListView) detail.findViewById(R.id.detail_list_view)).getAdapter());
        assertEquals("", text(detail, R.id.detail_live_temp));
    }
}
