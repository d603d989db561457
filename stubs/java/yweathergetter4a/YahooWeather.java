/*
 * Stand-in for the yweathergetter4a library, which no registry serves. It asks the weather service
 * named by the system property "weather.service" (by default this machine's stand-in service, see
 * the README) over HTTP off the main thread, reads its JSON answers and calls back on the main
 * thread.
 */
package yweathergetter4a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class YahooWeather {
    private static YahooWeather sInstance;
    private final int mConnectTimeout, mReadTimeout;

    public YahooWeather() {
        this(5000, 5000);
    }

    private YahooWeather(int connectTimeout, int readTimeout) {
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    /** The shared instance; the timeouts, in milliseconds, are those of its first call. */
    public static synchronized YahooWeather getInstance(int connectTimeout, int readTimeout, boolean isDebug) {
        if (sInstance == null) {
            sInstance = new YahooWeather(connectTimeout, readTimeout);
        }
        return sInstance;
    }

    /** The service serves no icons, so none are fetched either way. */
    public void setNeedDownloadIcons(boolean needDownloadIcons) {
    }

    /** Answers gotWoeid(woeid, index); a place the service doesn't know fails as onFailFindLocation. */
    public void queryWoeidByPlaceName(Context context, final String placeName, final int index,
                                      final YahooWeatherInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String woeid = get("/woeid?place=" + URLEncoder.encode(placeName, "UTF-8"))
                            .getString("woeid");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.gotWoeid(woeid, index);
                        }
                    });
                } catch (Exception e) {
                    fail(listener, e);
                }
            }
        }).start();
    }

    /** Answers gotWeatherInfo with one report a WOEID, in the order given. */
    public void queryYahooWeatherByWoeid(Context context, final String[] woeids,
                                         final YahooWeatherInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final WeatherInfo[] infos = new WeatherInfo[woeids.length];
                    for (int i = 0; i < woeids.length; i++) {
                        infos[i] = new WeatherInfo(get("/forecast?w=" + URLEncoder.encode(woeids[i], "UTF-8")));
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.gotWeatherInfo(infos);
                        }
                    });
                } catch (Exception e) {
                    fail(listener, e);
                }
            }
        }).start();
    }

    private JSONObject get(String path) throws IOException, JSONException {
        String service = System.getProperty("weather.service", "http://127.0.0.1:8089");
        HttpURLConnection connection = (HttpURLConnection) new URL(service + path).openConnection();
        connection.setConnectTimeout(mConnectTimeout);
        connection.setReadTimeout(mReadTimeout);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** Tells the failure to a listener that takes it: a 404 means the service doesn't know the place. */
    private void fail(final YahooWeatherInfoListener listener, final Exception e) {
        if (!(listener instanceof YahooWeatherExceptionListener)) {
            e.printStackTrace();
            return;
        }
        final YahooWeatherExceptionListener exceptionListener = (YahooWeatherExceptionListener) listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e instanceof FileNotFoundException) {
                    exceptionListener.onFailFindLocation(e);
                } else if (e instanceof IOException) {
                    exceptionListener.onFailConnection(e);
                } else {
                    exceptionListener.onFailParsing(e);
                }
            }
        });
    }
}
