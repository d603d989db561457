package com.renritix.pureweathering.info;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The extra cities, kept in preferences and numbered 1 to size; 0 is the main city, which is not
 * kept here. A city's WOEID is null until it has been looked up.
 */
public class CityManger {
    private static final String SIZE = "extra_city_size";
    private static final String NAME = "extra_city_name_", WOEID = "extra_city_woeid_";
    private static final String CODE = "extra_city_code_", HIGH = "extra_city_high_", LOW = "extra_city_low_";
    private static final int CODE_UNKNOWN = 48;

    public static int size(SharedPreferences sp) {
        return sp.getInt(SIZE, 0);
    }

    /** Appends a city as number size + 1. */
    public static void addCity(SharedPreferences sp, String name, String woeid) {
        int index = size(sp) + 1;
        sp.edit().putString(NAME + index, name).putString(WOEID + index, woeid)
                .putInt(SIZE, index).apply();
    }

    public static String getCityName(SharedPreferences sp, int index) {
        return sp.getString(NAME + index, null);
    }

    public static String getCityWoeid(SharedPreferences sp, int index) {
        return sp.getString(WOEID + index, null);
    }

    public static void updateCityWoeid(SharedPreferences sp, int index, String woeid) {
        sp.edit().putString(WOEID + index, woeid).apply();
    }

    /** The WOEIDs of cities 1 to size in order, or null when there are no extra cities. */
    public static String[] getWoeidList(SharedPreferences sp) {
        int size = size(sp);
        if (size == 0) {
            return null;
        }
        String[] woeids = new String[size];
        for (int i = 1; i <= size; i++) {
            woeids[i - 1] = getCityWoeid(sp, i);
        }
        return woeids;
    }

    public static List<String> getCityNameList(SharedPreferences sp) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= size(sp); i++) {
            names.add(getCityName(sp, i));
        }
        return names;
    }

    /** Slot i - 1 of each array is city i's weather for today. */
    public static void updateExtraWeather(SharedPreferences sp, int[] codes, int[] highs, int[] lows) {
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 1; i <= codes.length; i++) {
            editor.putInt(CODE + i, codes[i - 1]).putInt(HIGH + i, highs[i - 1]).putInt(LOW + i, lows[i - 1]);
        }
        editor.apply();
    }

    public static int getCityWeatherCode(SharedPreferences sp, int index) {
        return sp.getInt(CODE + index, CODE_UNKNOWN);
    }

    public static int getCityTempHigh(SharedPreferences sp, int index) {
        return sp.getInt(HIGH + index, 0);
    }

    public static int getCityTempLow(SharedPreferences sp, int index) {
        return sp.getInt(LOW + index, 0);
    }

    /** Removes city index; every later city moves down by one. */
    public static void delete(SharedPreferences sp, int index) {
        int size = size(sp);
        SharedPreferences.Editor editor = sp.edit();
        for (int i = index; i < size; i++) {
            editor.putString(NAME + i, getCityName(sp, i + 1))
                    .putString(WOEID + i, getCityWoeid(sp, i + 1))
                    .putInt(CODE + i, getCityWeatherCode(sp, i + 1))
                    .putInt(HIGH + i, getCityTempHigh(sp, i + 1))
                    .putInt(LOW + i, getCityTempLow(sp, i + 1));
        }
        editor.remove(NAME + size).remove(WOEID + size).remove(CODE + size).remove(HIGH + size)
                .remove(LOW + size).putInt(SIZE, size - 1).apply();
    }
}
