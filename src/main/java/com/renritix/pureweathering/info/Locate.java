package com.renritix.pureweathering.info;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds the city of this device's IP address with the IP-location service, whose address is the
 * system property "weather.service" (by default this machine, see the README).
 */
public class Locate {

    public interface LocateInfoListener {
        /** Called on the main thread with the city's name, or null when none was found. */
        void gotCityName(String cityName);
    }

    public void locateByIP(final LocateInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cityName = null;
                try {
                    String service = System.getProperty("weather.service", "http://127.0.0.1:8089");
                    HttpURLConnection connection = (HttpURLConnection) new URL(service + "/locate").openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    connection.disconnect();
                    cityName = new JSONObject(body.toString("UTF-8")).getString("city");
                } catch (Exception e) {
                    // 服务不可用或地址不在任何城市
                    e.printStackTrace();
                }
                final String result = cityName;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.gotCityName(result);
                    }
                });
            }
        }).start();
    }
}
