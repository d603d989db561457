/*
 * Tests the screen that deletes extra cities, which is reached from Settings, by driving each
 * activity through its Robolectric controller. Each test seeds the city list in the preferences
 * and runs editExtraCities with the rows to uncheck. It then checks the stored names, the toast
 * and the main screen. The helper passes control from the main screen to Settings and then to the
 * editor, pausing and stopping each screen before the next is set up. It then unwinds in reverse,
 * so every screen gets the lifecycle calls it would get when covered and uncovered.
 */
package com.renritix.pureweathering;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.renritix.pureweathering.info.CityManger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Opens Settings from the main menu and Edit extra cities from it, scrolls to each row and
     * unchecks it, checks the boxes on screen, goes to the home screen and back, then presses Back.
     */
    private void editExtraCities(int... uncheckedRows) {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Main is paused and stopped before Settings is built, as when Settings covers it; it is
        // resumed only once Settings has finished.
        main.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // Clicking position 0 must open the editor, because the intent read next is taken as the
        // editor's.
        settings.get().getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        settings.pause().stop();
        ActivityController<EditExtraCitiesActivity> editor = Robolectric.buildActivity(EditExtraCitiesActivity.class, intent).setup();
        ListView rows = (ListView) editor.get().findViewById(R.id.edit_extra_list_view);
        List<Integer> unchecked = new ArrayList<>();
        for (int row : uncheckedRows) {
            // Only rows on screen have child views, so each row is first scrolled into view, and
            // step lets the list lay out before the click.
            rows.setSelection(row);
            step();
            // Child index is adapter position minus the first visible position: if row 12 is
            // selected and the first visible position is 10, the clicked child is 2.
            rows.performItemClick(rows.getChildAt(row - rows.getFirstVisiblePosition()), row, row);
            unchecked.add(row);
        }
        // Only the views on screen are checked, each at adapter position firstVisible + i, so rows
        // recycled while scrolling must show their own flags.
        for (int i = 0; i < rows.getChildCount(); i++) {
            CompoundButton box = (CompoundButton) rows.getChildAt(i).findViewById(R.id.extra_city_check_box);
            assertEquals(!unchecked.contains(rows.getFirstVisiblePosition() + i), box.isChecked());
        }
        // A trip to the home screen and back, so the flags must outlive a stop and restart before
        // the editor finishes.
        editor.pause().stop().start().resume();
        editor.get().finish();
        // Finishing follows Android's order: the editor pauses, Settings resumes, and only then
        // does the editor stop and get destroyed.
        editor.pause();
        settings.start().resume();
        editor.stop().destroy();
        settings.pause();
        main.start().resume();
        settings.stop().destroy();
    }

    @Test
    public void deletingCitiesShowsAToastAndRefreshesTheMainScreen() {
        for (String name : new String[]{"Shanghai", "New York", "Moscow"}) {
            CityManger.addCity(prefs(), name, null);
        }
        editExtraCities(0, 1);
        assertEquals("Cities deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.progress_bar).getVisibility());
        // The default is true, so this passes only if the flag has been stored as false.
        assertFalse(prefs().getBoolean("need_refresh", true));
        settle(main.get());
        assertEquals(Arrays.asList("Moscow"), CityManger.getCityNameList(prefs()));
        ListView cities = (ListView) main.get().findViewById(R.id.today_city_list);
        assertEquals(1, cities.getAdapter().getCount());
        assertEquals("Moscow", text(cities.getAdapter().getView(0, null, cities), R.id.detail_week));
    }

    @Test
    public void leavingWithEveryRowCheckedDeletesNothing() {
        CityManger.addCity(prefs(), "Shanghai", null);
        CityManger.addCity(prefs(), "Moscow", null);
        editExtraCities();
        // Null means no toast was shown at any point in the test.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Shanghai", "Moscow"), CityManger.getCityNameList(prefs()));
    }

    @Test
    public void rowsScrolledIntoViewShowAndKeepTheirOwnFlags() {
        List<String> kept = new ArrayList<>();
        // Thirty cities with rows 0 to 14 unchecked, so City 15 to City 29 must survive; the later
        // rows need scrolling, which recycles views.
        int[] unchecked = new int[15];
        for (int i = 0; i < 30; i++) {
            CityManger.addCity(prefs(), "City " + i, null);
            if (i < unchecked.length) unchecked[i] = i;
            else kept.add("City " + i);
        }
        editExtraCities(unchecked);
        assertEquals(kept, CityManger.getCityNameList(prefs()));
    }
}
