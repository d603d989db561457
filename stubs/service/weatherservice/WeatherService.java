/*
 * Stand-in for the weather service (place name to WOEID, WOEID to report) and the IP-location
 * service, which can't be had here. It answers on a port of this machine from the data file
 * stubs/weather-data.txt: GET /woeid?place=NAME, GET /forecast?w=WOEID and GET /locate, each as
 * JSON, or 404 for what the file doesn't hold.
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherService {
    public static final String DATA_FILE = "stubs/weather-data.txt";

    // woeid|city|region|country|code|temp|chill|direction|speed|humidity|visibility|rising|pressure|sunrise|sunset|forecast
    private static final String[] KEYS = {"woeid", "city", "region", "country", "code", "temp", "chill",
            "direction", "speed", "humidity", "visibility", "rising", "pressure", "sunrise", "sunset"};

    private final List<String[]> mCities = new ArrayList<>();
    private final Map<String, String> mCityOfAddress = new HashMap<>();
    private final HttpServer mServer;

    /** Starts the service on the given port of 127.0.0.1; 0 takes a free one. */
    public WeatherService(String dataFile, int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|");
            if (fields[0].equals("ip")) {
                mCityOfAddress.put(fields[1], fields[2]);
            } else {
                mCities.add(fields);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                try {
                    answer = answer(exchange);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    public String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private JSONObject answer(HttpExchange exchange) throws JSONException, IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String value = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
        if (path.equals("/locate")) {
            String city = mCityOfAddress.get(exchange.getRemoteAddress().getAddress().getHostAddress());
            return city == null ? null : new JSONObject().put("city", city);
        }
        for (String[] city : mCities) {
            if (path.equals("/woeid") && city[1].equalsIgnoreCase(value)) {
                return new JSONObject().put("woeid", city[0]);
            }
            if (path.equals("/forecast") && city[0].equals(value)) {
                return report(city);
            }
        }
        return null;
    }

    /** The city's report, dated now; its first forecast day is today. */
    private static JSONObject report(String[] city) throws JSONException {
        JSONObject report = new JSONObject();
        for (int i = 0; i < KEYS.length; i++) {
            report.put(KEYS[i], city[i]);
        }
        report.put("lastBuildDate", new SimpleDateFormat("EEE, d MMM yyyy h:mm a z", Locale.US).format(new Date()));
        JSONArray forecast = new JSONArray();
        for (String day : city[KEYS.length].split(";")) {
            String[] values = day.split(",");
            forecast.put(new JSONObject().put("code", values[0]).put("high", values[1]).put("low", values[2]));
        }
        return report.put("forecast", forecast);
    }
}
