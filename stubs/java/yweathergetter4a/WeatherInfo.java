/*
 * Stand-in for the yweathergetter4a library, which no registry serves: one weather report, read
 * from the weather service's JSON answer.
 */
package yweathergetter4a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {
    private final JSONObject mReport;
    private final ForecastInfo[] mForecasts = new ForecastInfo[5];

    WeatherInfo(JSONObject report) throws JSONException {
        mReport = report;
        JSONArray forecast = report.getJSONArray("forecast");
        for (int i = 0; i < mForecasts.length; i++) {
            mForecasts[i] = new ForecastInfo(forecast.getJSONObject(i));
        }
    }

    /** The report's time, such as "Tue, 22 Oct 2014 5:00 pm CST"; throws when it has none. */
    public String getLastBuildDate() throws JSONException {
        return mReport.getString("lastBuildDate");
    }

    public String getLocationCity() {
        return mReport.optString("city");
    }

    public String getLocationRegion() {
        return mReport.optString("region");
    }

    public String getLocationCountry() {
        return mReport.optString("country");
    }

    public int getCurrentCode() {
        return mReport.optInt("code", 3200);
    }

    public int getCurrentTempC() {
        return mReport.optInt("temp");
    }

    public String getWindChill() {
        return mReport.optString("chill");
    }

    /** Degrees from north, clockwise. */
    public int getWindDirection() {
        return mReport.optInt("direction");
    }

    public String getWindSpeed() {
        return mReport.optString("speed");
    }

    public String getAtmosphereHumidity() {
        return mReport.optString("humidity");
    }

    public String getAtmosphereVisibility() {
        return mReport.optString("visibility");
    }

    public String getAtmosphereRising() {
        return mReport.optString("rising");
    }

    public String getAtmospherePressure() {
        return mReport.optString("pressure");
    }

    public String getAstronomySunrise() {
        return mReport.optString("sunrise");
    }

    public String getAstronomySunset() {
        return mReport.optString("sunset");
    }

    public ForecastInfo getForecastInfo1() {
        return mForecasts[0];
    }

    public ForecastInfo getForecastInfo2() {
        return mForecasts[1];
    }

    public ForecastInfo getForecastInfo3() {
        return mForecasts[2];
    }

    public ForecastInfo getForecastInfo4() {
        return mForecasts[3];
    }

    public ForecastInfo getForecastInfo5() {
        return mForecasts[4];
    }

    /** One day of the forecast; the first is the report's own day. */
    public static class ForecastInfo {
        private final int mCode, mHigh, mLow;

        ForecastInfo(JSONObject day) throws JSONException {
            mCode = day.getInt("code");
            mHigh = day.getInt("high");
            mLow = day.getInt("low");
        }

        public int getForecastCode() {
            return mCode;
        }

        public int getForecastTempHighC() {
            return mHigh;
        }

        public int getForecastTempLowC() {
            return mLow;
        }
    }
}
