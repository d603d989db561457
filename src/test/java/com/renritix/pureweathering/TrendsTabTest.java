package com.renritix.pureweathering;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.renritix.pureweathering.info.FutureWeatherInfo;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the trends tab, page 2 of the main screen's pager. It shows five forecast rows, labelled
 * with weekdays that start from today. The tests also check that the rows follow changes to the
 * stored forecast and a menu refresh, and that the labels wrap past Sunday. row joins a row's
 * label, weather and temperature with spaces, so each day compares as one string.
 */
public class TrendsTabTest extends AppTest {

    private static String row(ListView days, int position) {
        View row = days.getAdapter().getView(position, null, days);
        return text(row, R.id.detail_week) + " " + text(row, R.id.detail_weather) + " " + text(row, R.id.detail_temp);
    }

    @Test
    public void trendsShowFiveDaysFromTheReportsWeekdayAndFollowRefreshes() {
        MainActivity activity = startMain();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // After the page change, step lets the tab show before the floating button's visibility is
        // read.
        step();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
        ListView days = (ListView) activity.findViewById(R.id.trends_list_view);
        // today is the position of today's US abbreviation, such as "Tue", in
        // MainActivity.weekdays, and row k must carry weekdays[today + k].
        int today = Arrays.asList(MainActivity.weekdays).indexOf(new SimpleDateFormat("EEE", Locale.US).format(new Date()));
        String[] expected = {"Fair (day) -6~5℃", "Cloudy -5~6℃", "Snow -7~2℃", "Sunny -4~4℃", "Partly cloudy (day) -3~7℃"};
        for (int k = 0; k < 5; k++) {
            assertEquals(MainActivity.weekdays[today + k] + " " + expected[k], row(days, k));
        }

        // Storing code 0 for every day must change only the weather text: row 0 turns to Tornado,
        // while -6~5℃ stays.
        FutureWeatherInfo.updateWeather(0, 0, 0, 0, 0, prefs());
        ((TrendsWeatherFragment) activity.getSupportFragmentManager().getFragments().get(2)).updateUI();
        assertEquals(MainActivity.weekdays[today] + " Tornado -6~5℃", row(days, 0));
        // A refresh fetches the report again, so after settle row 0 shows the first expected day
        // once more.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        settle(activity);
        assertEquals(MainActivity.weekdays[today] + " " + expected[0], row(days, 0));
    }

    @Test
    public void labelsWrapPastSunday() {
        MainActivity activity = startMain();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        step();
        TrendsWeatherFragment trends = (TrendsWeatherFragment) activity.getSupportFragmentManager().getFragments().get(2);
        ListView days = (ListView) activity.findViewById(R.id.trends_list_view);
        String[][] labels = {{"Sat", "Sun", "Mon", "Tue", "Wed"}, {"Sun", "Mon", "Tue", "Wed", "Thu"}};
        for (int weekNumber = 5; weekNumber <= 6; weekNumber++) {
            // Only the first argument, the week number, decides the labels: 5 starts the five days
            // at Sat, and 6 at Sun, then Mon to Thu.
            FutureWeatherInfo.updateTemp(weekNumber, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, prefs());
            trends.updateUI();
            for (int k = 0; k < 5; k++) {
                assertEquals(labels[weekNumber - 5][k], text(days.getAdapter().getView(k, null, days), R.id.detail_week));
            }
        }
    }
}
