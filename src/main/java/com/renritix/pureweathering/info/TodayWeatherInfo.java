/*
 * Stores the main city's forecast for today under today_* preference keys and reads it back for
 * TodayWeatherFragment. A missing value reads as 0 for the temperatures, CODE_UNKNOWN for the code
 * and an empty string for sunrise and sunset.
 */
package com.renritix.pureweathering.info;

import android.content.SharedPreferences;

/**
 * The main city's forecast for today, kept in preferences for the Today tab.
 */
public class TodayWeatherInfo {
    private static final int CODE_UNKNOWN = 48;

    public static void update(int tempHigh, int tempLow, int code, String sunrise, String sunset,
                              SharedPreferences sp) {
        // One apply() writes all five keys, so readers see either the whole old set or the whole
        // new set.
        sp.edit().putInt("today_temp_high", tempHigh)
                .putInt("today_temp_low", tempLow)
                .putInt("today_weather_code", code)
                .putString("today_sunrise", sunrise)
                .putString("today_sunset", sunset)
                .apply();
    }

    public static int getTempHigh(SharedPreferences sp) {
        return sp.getInt("today_temp_high", 0);
    }

    public static int getTempLow(SharedPreferences sp) {
        return sp.getInt("today_temp_low", 0);
    }

    public static int getWeatherCode(SharedPreferences sp) {
        // Before the first update this returns 48, which the fragment shows as its unknown text.
        return sp.getInt("today_weather_code", CODE_UNKNOWN);
    }

    public static String getSunrise(SharedPreferences sp) {
        return sp.getString("today_sunrise", "");
    }

    public static String getSunset(SharedPreferences sp) {
        return sp.getString("today_sunset", "");
    }
}
