/*
 * Stand-in for the yweathergetter4a library, which no registry serves: the failures, told to an
 * info listener that implements this too.
 */
package yweathergetter4a;

public interface YahooWeatherExceptionListener {
    void onFailConnection(Exception e);

    void onFailParsing(Exception e);

    void onFailFindLocation(Exception e);
}
