package com.renritix.pureweathering.info;

import android.content.SharedPreferences;

/**
 * The main city's live weather, kept in preferences for the Live tab.
 */
public class LiveWeatherInfo {
    // 天气代码48为“未知”，没有数据时显示它
    private static final int CODE_UNKNOWN = 48;
    private static final int WIND_DIRECTIONS = 8;

    /**
     * Stores a report. The city is saved as the edited name when useEditedName is true, else as
     * the service's name, and city_name_edit is set to the same, so the main city counts as
     * unchanged until the user edits it again. The wind direction in degrees is stored as the
     * index of the nearest of eight directions, 0 being north.
     */
    public static void update(String publishTime, String cityName, boolean useEditedName, int code,
                              int temp, String windChill, int windDirection, String windSpeed,
                              String humidity, String visibility, String rising, String pressure,
                              String fullCityName, SharedPreferences sp) {
        if (useEditedName) {
            cityName = sp.getString("city_name_edit", cityName);
        }
        int windIndex = Math.round(windDirection * WIND_DIRECTIONS / 360f) % WIND_DIRECTIONS;
        sp.edit().putString("publish_time", publishTime)
                .putString("city_name", cityName)
                .putString("city_name_edit", cityName)
                .putInt("weather_code", code)
                .putInt("temp", temp)
                .putString("wind_chill", windChill)
                .putInt("wind_direction", windIndex)
                .putString("wind_speed", windSpeed)
                .putString("humidity", humidity)
                .putString("visibility", visibility)
                .putString("rising", rising)
                .putString("pressure", pressure)
                .putString("city_name_full", fullCityName)
                .apply();
    }

    public static String getPublishTime(SharedPreferences sp) {
        return sp.getString("publish_time", "");
    }

    public static String getCityName(SharedPreferences sp) {
        return sp.getString("city_name", "");
    }

    public static int getWeatherCode(SharedPreferences sp) {
        return sp.getInt("weather_code", CODE_UNKNOWN);
    }

    public static int getTemp(SharedPreferences sp) {
        return sp.getInt("temp", 0);
    }

    public static String getWindChill(SharedPreferences sp) {
        return sp.getString("wind_chill", "");
    }

    public static int getWindDirection(SharedPreferences sp) {
        return sp.getInt("wind_direction", 0);
    }

    public static String getWindSpeed(SharedPreferences sp) {
        return sp.getString("wind_speed", "");
    }

    public static String getAtmosHumidity(SharedPreferences sp) {
        return sp.getString("humidity", "");
    }
}
