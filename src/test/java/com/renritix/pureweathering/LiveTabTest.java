/*
 * Runs the Live tab end to end against the test service: locating on first use, refreshing from
 * the FAB and the menu, the thirty-minute refresh on resume, failed lookups, renaming the main
 * city, the popup menu, and the wind-direction and name rules of LiveWeatherInfo.update. Most
 * tests start the app with startMain, change preferences or the service, trigger an action, and
 * then wait with settle or waitFor. Each then asserts on views, stored preferences or the recorded
 * snackbars.
 */
package com.renritix.pureweathering;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import com.renritix.pureweathering.info.LiveWeatherInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import weatherservice.WeatherService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveTabTest extends AppTest {

    @Test
    public void firstUseLocatesAndFillsTheLiveTab() {
        MainActivity activity = startMain();
        // These values come from the service's data for the city that the located address maps to.
        assertEquals("Beijing", text(activity, R.id.now_city));
        assertEquals("3℃", text(activity, R.id.now_temp));
        assertEquals("Fair (day)", text(activity, R.id.now_weather));
        assertEquals("North wind 15\nHumidity: 40\nFeels like: -1", text(activity, R.id.now_wind));
        // The publish time has a shape such as 8:05PM, so only its format is checked, not the
        // actual time.
        assertTrue(text(activity, R.id.now_p_time).matches("\\d+:\\d\\d[AP]M"));
        assertTrue(snackbars.contains("Updated: Beijing,Beijing,China"));
    }

    @Test
    public void fabAndMenuRefreshButOfflineOnlyTellsTheFailure() {
        MainActivity activity = startMain();
        // Writing 99 first means that 3 can only appear if a fresh fetch overwrote it.
        prefs().edit().putInt("temp", 99).apply();
        activity.findViewById(R.id.fab).performClick();
        settle(activity);
        assertEquals("3℃", text(activity, R.id.now_temp));

        prefs().edit().putInt("temp", 99).apply();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        settle(activity);
        assertEquals(3, LiveWeatherInfo.getTemp(prefs()));

        // With the service stopped, the request fails and the app shows the connection message.
        service.stop();
        activity.findViewById(R.id.fab).performClick();
        settle(activity);
        assertEquals("Connection failed, please check the network", snackbars.get(snackbars.size() - 1));
        // The list is cleared so that the next wait matches only a Snackbar shown after this
        // point.
        snackbars.clear();

        // With no active network the app does not start a request. The progress bar stays
        // INVISIBLE right after the click, and the stored temperature keeps the 99 written below.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs().edit().putInt("temp", 99).apply();
        activity.findViewById(R.id.fab).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        waitFor(lastSnackbarIs("Connection failed, please check the network"));
        assertEquals(99, LiveWeatherInfo.getTemp(prefs()));
    }

    @Test
    public void resumeRefreshesOnlyAfterThirtyMinutes() {
        MainActivity activity = startMain();
        // 29 minutes 59 seconds is still inside the thirty-minute window, so resuming must not
        // start a refresh.
        prefs().edit().putLong("LAST_REFRESH_TIME_LONG", System.currentTimeMillis() - 29 * 60000 - 59000).apply();
        main.pause().resume();
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Exactly thirty minutes ago is enough for a resume to show the progress bar.
        prefs().edit().putLong("LAST_REFRESH_TIME_LONG", System.currentTimeMillis() - 30 * 60000).apply();
        main.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Lets the refresh finish before stopService runs.
        settle(activity);
    }

    @Test
    public void locateFailsWhenTheServiceKnowsNoCityOfTheAddress() throws Exception {
        MainActivity activity = startMain();
        service.stop();
        List<String> lines = new ArrayList<>();
        // Every data line that starts with "ip|" is dropped, so the new service has no city for
        // any address.
        for (String line : Files.readAllLines(Paths.get(WeatherService.DATA_FILE))) {
            if (!line.startsWith("ip|")) lines.add(line);
        }
        Path data = Files.createTempFile("weather", ".txt");
        Files.write(data, lines);
        service = new WeatherService(data.toString(), 0);
        // The new service gets its own address, and the property is updated to point at it.
        // stopService later stops this instance.
        System.setProperty("weather.service", service.address());

        shadowOf(activity).clickMenuItem(R.id.action_locate);
        settle(activity);
        assertEquals("Location failed", snackbars.get(snackbars.size() - 1));
    }

    @Test
    public void renamingTheCityFetchesThatPlaceUnderTheTypedName() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.now_city).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message is the full city name stored as city_name_full.
        assertEquals("Beijing,Beijing,China", text(dialog.getWindow().getDecorView(), android.R.id.message));
        find(dialog.getWindow().getDecorView(), EditText.class).setText("shanghai");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(main.get());
        assertEquals("shanghai", text(main.get(), R.id.now_city));
        assertEquals("9℃", text(main.get(), R.id.now_temp));
        // The WOEID stored for the typed name is the one the service gives for that place.
        assertEquals("2151849", prefs().getString("city_woeid", null));
    }

    @Test
    public void anUnknownPlaceFailsToBeFound() {
        startMain();
        // An edited name that differs from the stored city_name makes the recreated activity look
        // up that name. The service does not know it, so the lookup fails.
        prefs().edit().putString("city_name_edit", "Atlantis").apply();
        main.get().recreate();
        settle(main.get());
        assertEquals("Location failed", snackbars.get(snackbars.size() - 1));
    }

    @Test
    public void menuButtonOpensThePopupHandledByTheActivity() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.menu_button).performClick();
        // Idling the looper lets the popup window attach before the window list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The most recently added root window is the popup.
        String[] names = windows.getViewRootNames();
        ListView items = find(windows.getRootView(names[names.length - 1]), ListView.class);
        assertEquals(3, items.getCount());
        // Item 2, the third of the three, starts SettingsActivity.
        shadowOf(items).performItemClick(2);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void windDirectionIsTheNearestOfEightAndTheEditedNameWins() {
        SharedPreferences sp = prefs();
        // round(degrees * 8 / 360) % 8 gives: 350 → 7.78 → 8 → 0, 22 → 0.49 → 0, 23 → 0.51 → 1,
        // 337 → 7.49 → 7, and 180 → 4.
        int[][] degreesToIndex = {{350, 0}, {22, 0}, {23, 1}, {337, 7}, {180, 4}};
        for (int[] pair : degreesToIndex) {
            LiveWeatherInfo.update("", "Beijing", false, 0, 0, "", pair[0], "", "", "", "", "", "", sp);
            assertEquals("degrees " + pair[0], pair[1], LiveWeatherInfo.getWindDirection(sp));
        }
        sp.edit().putString("city_name_edit", "Home").apply();
        // With useEditedName true, the stored edited name replaces the service's name.
        LiveWeatherInfo.update("", "Beijing", true, 0, 0, "", 0, "", "", "", "", "", "", sp);
        assertEquals("Home", LiveWeatherInfo.getCityName(sp));
        // With useEditedName false, the service's name is stored under both keys, which replaces
        // the earlier edit.
        LiveWeatherInfo.update("", "Beijing", false, 0, 0, "", 0, "", "", "", "", "", "", sp);
        assertEquals("Beijing", LiveWeatherInfo.getCityName(sp));
        assertEquals("Beijing", sp.getString("city_name_edit", null));
    }
}
