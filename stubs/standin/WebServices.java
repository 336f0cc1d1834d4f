// Stand-in for the web services that GeoCode and Forecast call, which can't be reached here: the
// geocoding and time zone APIs, the place lookup latlon2p and the forecast XML. It runs on the JDK's
// own HTTP server and answers from the place list places.txt beside it: geocoding matches the words
// of the query, time zone and place path come from the nearest place, and forecasts are computed
// from the place and the current time. Start it alone with: java -cp target/classes standin.WebServices [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WebServices implements HttpHandler {
  private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

  private final List<String[]> places = new ArrayList<>();

  /** Starts the server on the loopback address; port 0 takes a free one. */
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new WebServices());
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Web services stand-in at http://127.0.0.1:" + server.getAddress().getPort());
  }

  private WebServices() throws IOException {
    try (BufferedReader in = new BufferedReader(new InputStreamReader(
        WebServices.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
      for (String line; (line = in.readLine()) != null;) {
        if (!line.isEmpty() && !line.startsWith("#"))
          places.add(line.split("\\|"));
      }
    }
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
    Map<String, String> query = new HashMap<>();
    String rawQuery = exchange.getRequestURI().getRawQuery();
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0)
        query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
    }

    String body = null;
    try {
      if (path.equals("/maps/api/geocode/json"))
        body = geocode(query.get("address"));
      else if (path.equals("/maps/api/timezone/json"))
        body = timeZone(query.get("location"), query.get("timestamp"));
      else if (path.equals("/_/websvc/latlon2p.aspx"))
        body = "<db><location path=\"/place/" + nearest(Double.parseDouble(query.get("lat")),
            Double.parseDouble(query.get("lon")))[4] + "/\"/></db>";
      else if (path.startsWith("/place/") && path.endsWith("/forecast.xml"))
        body = forecast(path.substring(7, path.length() - 13), false);
      else if (path.startsWith("/place/") && path.endsWith("/forecast_hour_by_hour.xml"))
        body = forecast(path.substring(7, path.length() - 26), true);
    } catch (RuntimeException e) {
      body = null;
    }

    byte[] bytes = (body != null ? body : "Not found").getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Places whose address holds every word of the query, in any case. */
  private String geocode(String address) {
    List<String> words = words(address);
    if (words.isEmpty())
      return "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";

    StringBuilder results = new StringBuilder();
    for (String[] place : places) {
      if (words(place[0]).containsAll(words)) {
        results.append(results.length() == 0 ? "" : ",")
            .append("{\"formatted_address\":\"").append(place[0].replace("\"", "\\\""))
            .append("\",\"geometry\":{\"location\":{\"lat\":").append(place[1])
            .append(",\"lng\":").append(place[2]).append("}}}");
      }
    }
    return "{\"results\":[" + results + "],\"status\":\"" + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "\"}";
  }

  private static List<String> words(String text) {
    List<String> words = new ArrayList<>();
    for (String word : (text == null ? "" : text.toLowerCase(Locale.ROOT)).split("[^\\p{L}\\p{N}]+")) {
      if (!word.isEmpty())
        words.add(word);
    }
    return words;
  }

  /** The zone of the nearest place, with its offsets at the given time in seconds. */
  private String timeZone(String location, String timestamp) {
    String[] latLng = location == null ? new String[0] : location.split(",");
    if (latLng.length != 2 || timestamp == null)
      return "{\"status\":\"INVALID_REQUEST\"}";

    TimeZone zone = TimeZone.getTimeZone(nearest(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]))[3]);
    long time = Long.parseLong(timestamp) * 1000;
    int dst = zone.inDaylightTime(new java.util.Date(time)) ? zone.getDSTSavings() : 0;
    return "{\"dstOffset\":" + dst / 1000 + ",\"rawOffset\":" + zone.getRawOffset() / 1000
        + ",\"status\":\"OK\",\"timeZoneId\":\"" + zone.getID() + "\",\"timeZoneName\":\""
        + zone.getDisplayName(dst != 0, TimeZone.LONG, Locale.ENGLISH) + "\"}";
  }

  private String[] nearest(double latitude, double longitude) {
    String[] best = null;
    double bestDistance = Double.MAX_VALUE;
    for (String[] place : places) {
      double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(Double.parseDouble(place[1]));
      double dLng = Math.toRadians(Double.parseDouble(place[2]) - longitude);
      // Central angle between the two points, by the spherical law of cosines.
      double distance = Math.acos(Math.max(-1, Math.min(1,
          Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng))));
      if (distance < bestDistance) {
        bestDistance = distance;
        best = place;
      }
    }
    return best;
  }

  /**
   * Six-hour periods for nine days, or hourly ones for two days, from the period that holds the
   * current local time. The weather follows the place's latitude, the season, the hour, and slow
   * waves of the time and longitude; null for an unknown place path.
   */
  private String forecast(String placePath, boolean hourly) {
    String[] place = null;
    for (String[] each : places) {
      if (each[4].equals(placePath))
        place = each;
    }
    if (place == null)
      return null;

    double latitude = Double.parseDouble(place[1]), longitude = Double.parseDouble(place[2]);
    ZoneId zone = ZoneId.of(place[3]);
    int step = hourly ? 1 : 6;
    LocalDateTime start = LocalDateTime.now(zone).truncatedTo(ChronoUnit.HOURS);
    start = start.withHour(start.getHour() / step * step);

    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weatherdata>\n"
        + "  <location><timezone id=\"" + place[3] + "\"/></location>\n  <forecast><tabular>\n");
    for (int i = 0; i < (hourly ? 48 : 36); i++) {
      LocalDateTime from = start.plusHours((long) i * step), middle = from.plusMinutes(step * 30L);
      double hours = middle.atZone(zone).toEpochSecond() / 3600d;
      double season = Math.cos(2 * Math.PI * (middle.getDayOfYear() - 15) / 365.25);

      double wave = Math.sin(hours / 17 + longitude) + Math.sin(hours / 41 + latitude);
      double clouds = (wave + 2) / 4;
      int temperature = (int) Math.round(28 - 0.45 * Math.abs(latitude) - Math.signum(latitude) * 0.15 * Math.abs(latitude) * season
          - 4 * Math.cos(2 * Math.PI * (middle.getHour() - 3) / 24) + 2 * wave);
      double precipitation = clouds > 0.6 ? Math.round((clouds - 0.6) * 50 * step) / 10d : 0;
      double windSpeed = Math.round(20 + 60 * Math.abs(Math.sin(hours / 23 + latitude))) / 10d;
      double windDirection = Math.round(((hours * 7 + longitude * 3) % 360 + 360) % 360 * 10) / 10d;
      double pressure = Math.round(10130 - 200 * (clouds - 0.5)) / 10d;

      // The sun's elevation at the middle of the period picks day, twilight (m) or night.
      double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + middle.getDayOfYear()) / 365);
      double hourAngle = Math.toRadians(15 * ((hours % 24 + 24) % 24 + longitude / 15 - 12));
      double elevation = Math.toDegrees(Math.asin(Math.sin(Math.toRadians(latitude)) * Math.sin(declination)
          + Math.cos(Math.toRadians(latitude)) * Math.cos(declination) * Math.cos(hourAngle)));
      String light = elevation > 0 ? "d" : elevation > -6 ? "m" : "n";

      String symbol;
      if (precipitation > 0) {
        boolean heavy = precipitation > step;
        symbol = temperature <= 0 ? (heavy ? "13" : "49") : temperature <= 2 ? (heavy ? "12" : "47") : (heavy ? "10" : "46");
      } else {
        symbol = clouds < 0.2 ? "01" + light : clouds < 0.35 ? "02" + light : clouds < 0.5 ? "03" + light : "04";
      }

      xml.append(String.format(Locale.ROOT, "    <time from=\"%s\" to=\"%s\">\n      <symbol var=\"%s\"/>"
          + "<precipitation value=\"%.1f\"/><windDirection deg=\"%.1f\"/><windSpeed mps=\"%.1f\"/>"
          + "<temperature unit=\"celsius\" value=\"%d\"/><pressure unit=\"hPa\" value=\"%.1f\"/>\n    </time>\n",
          STAMP.format(from), STAMP.format(from.plusHours(step)), symbol, precipitation, windDirection,
          windSpeed, temperature, pressure));
    }
    return xml.append("  </tabular></forecast>\n</weatherdata>\n").toString();
  }
}
