/*
 * Stand-in for the yweathergetter4a library, which no registry serves: the callback that gets the
 * weather reports and the WOEIDs that YahooWeather looks up.
 */
package yweathergetter4a;

public interface YahooWeatherInfoListener {
    void gotWeatherInfo(WeatherInfo[] weatherInfo);

    void gotWoeid(String woeid, int index);
}
