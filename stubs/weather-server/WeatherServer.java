/*
 * Stand-in for the app's weather server, which cannot be had here. A small HTTP server (JDK only)
 * that answers the three calls the app makes, from the cities in cities.csv:
 *   GET /cities/search?q=KEYWORD        cities whose name holds the keyword, any case
 *   GET /cities/geoposition?lat=&lon=   the city nearest that point
 *   GET /weather/KEY                    current conditions and a five-day forecast for a city
 * Every answer is {"data": ...}; an unknown key or a bad request gets an error status with
 * {"data": null, "message": ...}. The weather is worked out from the city's latitude, longitude,
 * UTC offset and the date: a seasonal temperature, a daily swing, sunrise and sunset from the
 * sun's declination, and a sky picked from the city and the day.
 * Start it from the repository root: java stubs/weather-server/WeatherServer.java [port] [cities.csv]
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    public static final int DEFAULT_PORT = 8765;
    private static final DateTimeFormatter ISO_WITH_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    /** Day sky codes the forecast picks from, and the night code each turns into. */
    private static final int[] DAY_CODES = {1, 2, 3, 4, 6, 7, 12, 14, 15, 18};
    private static final Map<Integer, Integer> NIGHT_CODES = new HashMap<>();
    private static final Map<Integer, String> TEXTS = new HashMap<>();

    static {
        int[][] night = {{1, 33}, {2, 34}, {3, 35}, {4, 36}, {6, 38}, {14, 39}, {22, 22}};
        for (int[] pair : night) NIGHT_CODES.put(pair[0], pair[1]);
        String[] texts = {"1:Sunny", "2:Mostly sunny", "3:Partly sunny", "4:Intermittent clouds",
                "6:Mostly cloudy", "7:Cloudy", "12:Showers", "14:Partly sunny w/ showers",
                "15:Thunderstorms", "18:Rain", "22:Snow", "33:Clear", "34:Mostly clear",
                "35:Partly cloudy", "36:Intermittent clouds", "38:Mostly cloudy",
                "39:Partly cloudy w/ showers"};
        for (String text : texts) {
            String[] parts = text.split(":", 2);
            TEXTS.put(Integer.valueOf(parts[0]), parts[1]);
        }
    }

    static final class City {
        final String key, name, area;
        final double latitude, longitude;
        final ZoneOffset offset;

        City(String[] row) {
            key = row[0].trim();
            name = row[1].trim();
            area = row[2].trim();
            latitude = Double.parseDouble(row[3].trim());
            longitude = Double.parseDouble(row[4].trim());
            offset = ZoneOffset.of(row[5].trim());
        }
    }

    private final List<City> cities = new ArrayList<>();

    public WeatherServer(Path citiesFile) throws IOException {
        for (String line : Files.readAllLines(citiesFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                cities.add(new City(line.split(",")));
            }
        }
    }

    /** Serves on the loopback address at port until the returned server is stopped. */
    public static HttpServer start(int port, Path citiesFile) throws IOException {
        final WeatherServer handler = new WeatherServer(citiesFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, error(String.valueOf(e.getMessage())));
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/weather-server/cities.csv");
        start(port, data);
        System.out.println("weather server on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/cities/search")) {
            send(exchange, 200, "{\"data\":" + search(query.getOrDefault("q", "")) + "}");
        } else if (path.equals("/cities/geoposition")) {
            City city = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            send(exchange, 200, "{\"data\":" + cityJson(city) + "}");
        } else if (path.startsWith("/weather/")) {
            City city = find(path.substring("/weather/".length()));
            if (city == null) {
                send(exchange, 404, error("unknown location key"));
            } else {
                send(exchange, 200, "{\"data\":" + weatherJson(city, Instant.now()) + "}");
            }
        } else {
            send(exchange, 404, error("no such call"));
        }
    }

    String search(String keyword) {
        StringBuilder json = new StringBuilder("[");
        String needle = keyword.trim().toLowerCase(Locale.ROOT);
        for (City city : cities) {
            if (!needle.isEmpty() && city.name.toLowerCase(Locale.ROOT).contains(needle)) {
                json.append(json.length() > 1 ? "," : "").append(cityJson(city));
            }
        }
        return json.append("]").toString();
    }

    City nearest(double latitude, double longitude) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City city : cities) {
            double distance = distanceKm(latitude, longitude, city.latitude, city.longitude);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    City find(String key) {
        for (City city : cities) {
            if (city.key.equals(key)) return city;
        }
        return null;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static String cityJson(City city) {
        String name = quote(city.name);
        return "{\"Key\":" + quote(city.key) + ",\"LocalizedName\":" + name
                + ",\"AdministrativeArea\":{\"LocalizedName\":" + quote(city.area) + "}"
                + ",\"SupplementalAdminAreas\":[{\"LocalizedName\":" + name + "}]"
                + ",\"Details\":{\"CanonicalLocationKey\":" + quote(city.key) + "}}";
    }

    /** The weather of city at the instant now: current conditions and five days from today. */
    String weatherJson(City city, Instant now) {
        OffsetDateTime local = now.atOffset(city.offset);
        StringBuilder daily = new StringBuilder("[");
        double[] today = null;
        int todayCode = 0;
        long[] todaySun = null;
        for (int i = 0; i < 5; i++) {
            LocalDate date = local.toLocalDate().plusDays(i);
            double[] range = temperatureRange(city, date);
            int code = skyCode(city, date, range[0]);
            long[] sun = sunriseSunset(city, date);
            if (i == 0) {
                today = range;
                todayCode = code;
                todaySun = sun;
            }
            daily.append(i > 0 ? "," : "")
                    .append("{\"EpochDate\":").append(date.atTime(7, 0).toEpochSecond(city.offset))
                    .append(",\"Temperature\":{\"Minimum\":").append(unit(range[0]))
                    .append(",\"Maximum\":").append(unit(range[1])).append("}")
                    .append(",\"Day\":{\"Icon\":").append(code).append("}")
                    .append(",\"Sun\":{\"Rise\":\"")
                    .append(ISO_WITH_OFFSET.format(Instant.ofEpochSecond(sun[0]).atOffset(city.offset)))
                    .append("\",\"EpochRise\":").append(sun[0]).append(",\"EpochSet\":").append(sun[1])
                    .append("}}");
        }
        daily.append("]");

        // a daily swing, coolest at 05:00 and warmest at 15:00, with a small hourly wobble
        double hour = local.getHour() + local.getMinute() / 60.0;
        double sinceWarmest = ((hour - 15) % 24 + 24) % 24;
        double warmth = sinceWarmest >= 14 ? 0.5 - 0.5 * Math.cos(Math.PI * (sinceWarmest - 14) / 10)
                : 0.5 + 0.5 * Math.cos(Math.PI * sinceWarmest / 14);
        double wobble = (Math.floorMod((city.key + local.toLocalDate() + local.getHour()).hashCode(), 5) - 2) * 0.8;
        double current = today[0] + (today[1] - today[0]) * warmth + wobble;
        boolean night = now.getEpochSecond() < todaySun[0] || now.getEpochSecond() > todaySun[1];
        int currentCode = night ? NIGHT_CODES.getOrDefault(todayCode, todayCode) : todayCode;
        String currentJson = "{\"WeatherText\":" + quote(TEXTS.get(currentCode))
                + ",\"WeatherIcon\":" + currentCode
                + ",\"Temperature\":{\"Metric\":" + unit(current) + "}}";
        return "{\"Current\":" + currentJson + ",\"Daily\":" + daily + "}";
    }

    /** Minimum and maximum for a date: warmer near the equator, with the seasons of the hemisphere. */
    static double[] temperatureRange(City city, LocalDate date) {
        double absLatitude = Math.abs(city.latitude);
        double mean = 28 - 0.3 * absLatitude;
        double amplitude = 0.2 * absLatitude;
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 20) / 365.25);
        double middle = mean - Math.signum(city.latitude) * amplitude * season;
        double shift = Math.floorMod((city.key + date).hashCode(), 7) - 3;
        return new double[]{round(middle - 4 + shift / 2), round(middle + 4 + shift)};
    }

    static int skyCode(City city, LocalDate date, double minimum) {
        int code = DAY_CODES[Math.floorMod((date + city.key).hashCode(), DAY_CODES.length)];
        return code >= 12 && minimum <= 0 ? 22 : code;
    }

    /** Epoch seconds of sunrise and sunset; polar day and night are held to a minute short of whole. */
    static long[] sunriseSunset(City city, LocalDate date) {
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0));
        double cosHour = -Math.tan(Math.toRadians(city.latitude)) * Math.tan(declination);
        double halfDayHours = Math.toDegrees(Math.acos(Math.max(-0.999, Math.min(0.999, cosHour)))) / 15;
        double noonHours = 12 - (city.longitude - city.offset.getTotalSeconds() / 240.0) / 15;
        long midnight = date.atStartOfDay().toEpochSecond(city.offset);
        return new long[]{midnight + Math.round((noonHours - halfDayHours) * 3600),
                midnight + Math.round((noonHours + halfDayHours) * 3600)};
    }

    private static String unit(double celsius) {
        return String.format(Locale.ROOT, "{\"Value\":%.1f,\"Unit\":\"C\",\"UnitType\":17}", celsius);
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String error(String message) {
        return "{\"data\":null,\"message\":" + quote(message) + "}";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
