/*
 * Base class for Robolectric tests that run MainActivity against a WeatherService. The service's
 * address goes to the app through the weather.service system property, which Locate reads on every
 * request. Tests call startMain and then use waitFor, settle or step to advance the main looper
 * while background threads finish their requests. Every step also records the Snackbar texts that
 * are showing into snackbars, which the tests assert on. The text and find helpers read views for
 * those assertions.
 */
package com.renritix.pureweathering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import weatherservice.WeatherService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in weather service, started on a free port for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A test may replace this with a new service. stopService stops whichever instance is stored
     * here at the end.
     */
    protected WeatherService service;
    /**
     * Null until startMain runs, so step and stopService check it before using it.
     */
    protected ActivityController<MainActivity> main;
    /** Every Snackbar text shown while waiting, in order. */
    protected final List<String> snackbars = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        service = new WeatherService(WeatherService.DATA_FILE, 0);
        // The property is set before any activity starts, so even the first request goes to this
        // service.
        System.setProperty("weather.service", service.address());
    }

    @After
    public void stopService() {
        if (main != null) {
            // The activity is taken through the rest of its lifecycle before the service is
            // stopped.
            main.pause().stop().destroy();
        }
        System.clearProperty("weather.service");
        service.stop();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.renritix.pureweathering_preferences", Context.MODE_PRIVATE);
    }

    /** Opens the app as its launcher does and waits for the first use to finish. */
    protected MainActivity startMain() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails at once if the launcher entry resolves to some activity other than MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its first requests may
        // already be running.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle(main.get());
        return main.get();
    }

    /** Waits until the activity's progress bar is hidden, that is until its requests are answered. */
    protected void settle(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A progress bar that is INVISIBLE or GONE both count as finished.
                return activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE;
            }
        });
    }

    /** Runs the main looper, one tenth of a second at a time, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 500 rounds, each with a real 10 ms sleep for background threads, give about
            // five seconds of wall time. Each round also advances the looper by 100 ms.
            for (int i = 0; i < 500; i++) {
                Thread.sleep(10);
                step();
                if (condition.call()) {
                    // 40 more steps, four seconds of looper time, let work posted after the
                    // condition became true finish, such as Snackbars and list updates.
                    for (int j = 0; j < 40; j++) step();
                    return;
                }
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test rather than being retried.
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    protected void step() {
        // Runs the main-looper tasks that fall due within the next 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (main != null) {
            collectSnackbars((ViewGroup) main.get().findViewById(R.id.main_content));
        }
    }

    private void collectSnackbars(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof Snackbar.SnackbarLayout) {
                String text = ((TextView) child.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
                // A Snackbar stays in the view tree across many steps, so its text is added only
                // when it differs from the last entry. The same text shown twice in a row is
                // therefore recorded once.
                if (snackbars.isEmpty() || !snackbars.get(snackbars.size() - 1).equals(text)) {
                    snackbars.add(text);
                }
            }
        }
    }

    protected Callable<Boolean> lastSnackbarIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the most recent entry counts, so an earlier match does not satisfy the
                // condition.
                return !snackbars.isEmpty() && snackbars.get(snackbars.size() - 1).equals(text);
            }
        };
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the type in the tree, depth first. */
    protected static <T extends View> T find(View view, Class<T> type) {
        // The search is depth first and returns null when no view in the tree has the type.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
