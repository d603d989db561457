/*
 * Writes and reads the main city's five-day forecast as flat preference keys with the day number
 * appended (future_code_N, future_high_N and future_low_N, for N from 1 to 5), together with
 * future_week_number. The codes are saved by updateWeather, and the weekday and temperatures by
 * updateTemp, each with its own apply(). The readers return CODE_UNKNOWN for a missing code and 0
 * for a missing temperature or weekday, so a day outside 1 to 5 reads as unknown at 0 degrees.
 */
package com.renritix.pureweathering.info;

import android.content.SharedPreferences;

/**
 * The main city's five-day forecast, kept in preferences for the Trends tab. Days are numbered 1
 * to 5, day 1 being the report's own day.
 */
public class FutureWeatherInfo {
    /**
     * Default for a missing code. It has the same value as the constants in the fragments and the
     * other info classes.
     */
    private static final int CODE_UNKNOWN = 48;

    public static void updateWeather(int code1, int code2, int code3, int code4, int code5,
                                     SharedPreferences sp) {
        // All five codes are applied in one edit, so they change together.
        sp.edit().putInt("future_code_1", code1)
                .putInt("future_code_2", code2)
                .putInt("future_code_3", code3)
                .putInt("future_code_4", code4)
                .putInt("future_code_5", code5)
                .apply();
    }

    /**
     * weekNumber is the weekday of day 1, 0 for Monday, as MainActivity.getWeekNumber gives it.
     */
    public static void updateTemp(int weekNumber, int high1, int low1, int high2, int low2,
                                  int high3, int low3, int high4, int low4, int high5, int low5,
                                  SharedPreferences sp) {
        // The weekday and all ten temperatures are applied in a single edit.
        sp.edit().putInt("future_week_number", weekNumber)
                .putInt("future_high_1", high1).putInt("future_low_1", low1)
                .putInt("future_high_2", high2).putInt("future_low_2", low2)
                .putInt("future_high_3", high3).putInt("future_low_3", low3)
                .putInt("future_high_4", high4).putInt("future_low_4", low4)
                .putInt("future_high_5", high5).putInt("future_low_5", low5)
                .apply();
    }

    public static int getWeekNumber(SharedPreferences sp) {
        // 0 means Monday, which is also what a missing value reads as.
        return sp.getInt("future_week_number", 0);
    }

    public static int getWeatherCode(SharedPreferences sp, int day) {
        // For example, day 3 reads the key future_code_3.
        return sp.getInt("future_code_" + day, CODE_UNKNOWN);
    }

    public static int getTempHigh(SharedPreferences sp, int day) {
        return sp.getInt("future_high_" + day, 0);
    }

    public static int getTempLow(SharedPreferences sp, int day) {
        return sp.getInt("future_low_" + day, 0);
    }
}
