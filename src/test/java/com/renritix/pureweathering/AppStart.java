package com.renritix.pureweathering;

import org.junit.Test;

/**
 * The README's start: opens the app as a user does the first time, against the stand-in service,
 * and prints what the Live tab shows.
 */
public class AppStart extends AppTest {
    @Test
    public void start() {
        MainActivity activity = startMain();
        System.out.println("Snackbars: " + snackbars);
        System.out.println("Live tab:\n" + text(activity, R.id.now_city) + "\n" + text(activity, R.id.now_temp)
                + "\n" + text(activity, R.id.now_weather) + "\n" + text(activity, R.id.now_wind)
                + "\n" + text(activity, R.id.now_p_time));
    }
}
