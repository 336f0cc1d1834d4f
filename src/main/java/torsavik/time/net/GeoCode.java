/*
 * Looks up a free-text place with a geocoding web service and holds the matches as a list of
 * Location, each with its formatted address and its coordinates narrowed to float. The constructor
 * runs the search. The caller then picks an entry by index and may call loadTimeZone and
 * loadPlacePath, which fill that Location in place from two further services. All requests go
 * through readUrl, hosts come from system properties with public defaults, and loadTimeZone reuses
 * the language and apiKey set in the constructor.
 */
package torsavik.time.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torsavik.time.model.Location;

public class GeoCode extends ArrayList<Location> {
    private final String apiKey;
    private final String language;

    public GeoCode(String searchTerm) throws IOException, JSONException {
        apiKey = shiftChars("BJ{bTzCuZBm2PkiwG9pb1OmtLjMQORzDREJ7vcV");
        language = Locale.getDefault().getLanguage();

        // The search term is URL-encoded as UTF-8 so spaces and symbols survive in the query
        // string. The key is appended unencoded.
        String urlStr = System.getProperty("torsavik.time.maps", "https://maps.googleapis.com") + "/maps/api/geocode/json?address=";
        urlStr += URLEncoder.encode(searchTerm, "UTF-8");
        urlStr += "&language=" + language;
        urlStr += "&key=";
        urlStr += apiKey;

        JSONObject json = new JSONObject(readUrl(urlStr));
        String status = json.getString("status");
        // No matches is not an error: the list is simply left empty.
        if ("ZERO_RESULTS".equals(status))
            return;

        // Any status other than OK throws, with the status text as the message.
        if (!"OK".equals(status))
            throw new IllegalArgumentException(status);

        JSONArray results = json.getJSONArray("results");
        int count = results.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = results.getJSONObject(i);
            String formattedAddress = item.getString("formatted_address");

            // Coordinates sit under geometry.location as lat and lng.
            JSONObject location = item.getJSONObject("geometry");
            location = location.getJSONObject("location");
            double latitude = location.getDouble("lat");
            double longitude = location.getDouble("lng");

            add(new Location(formattedAddress, (float)latitude, (float)longitude));
        }
    }

    /**
     * Reads the whole response as UTF-8 text one char at a time. Closing the reader in finally
     * also closes the wrapped URL stream.
     */
    private static String readUrl(String urlStr) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new URL(urlStr).openStream());
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");

        StringBuffer sb = new StringBuffer();
        try {
            int c;
            while ((c = reader.read()) != -1) {
                sb.append((char)c);
            }
        } finally {
            reader.close();
        }

        return sb.toString();
    }

    /**
     * Returns the text after the first startText up to the next endText, or null if either marker
     * is missing. For example, text containing path="/place/A/B/" with the markers used in
     * loadPlacePath gives "A/B".
     */
    private static String extractBetween(String text, String startText, String endText) {
        String part = null;

        int startPos = text.indexOf(startText);
        int endPos = -1;
        if (startPos != -1) {
            startPos += startText.length();
            endPos = text.indexOf(endText, startPos);
        }

        if (endPos != -1)
            part = text.substring(startPos, endPos);

        return part;
    }

    // Shifts every character down by one.
    private static String shiftChars(String original) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < original.length(); i++)
            sb.append((char) (original.charAt(i) - 1));
        return sb.toString();
    }

    /**
     * Asks the time zone service for the zone at the location's coordinates, passing the current
     * time in seconds, and stores the returned zone id on that Location. An index out of range
     * throws from get, and a non-OK status throws IllegalArgumentException.
     */
    public void loadTimeZone(int index) throws IOException, JSONException {
        Location location = get(index);
        long now = System.currentTimeMillis() / 1000L;

        String urlStr = System.getProperty("torsavik.time.maps", "https://maps.googleapis.com") + "/maps/api/timezone/json?location=";
        urlStr += location.getLatitude() + "," + location.getLongitude();
        urlStr += "&timestamp=" + now;
        urlStr += "&language=" + language;
        urlStr += "&key=";
        urlStr += apiKey;

        JSONObject json = new JSONObject(readUrl(urlStr));
        String status = json.getString("status");
        if (!"OK".equals(status))
            throw new IllegalArgumentException(status);

        String timeZoneId = json.getString("timeZoneId");
        location.setTimeZoneId(timeZoneId);
    }

    public void loadPlacePath(int index) throws IOException {
        Location location = get(index);
        // The service maps the coordinates to a place path, which is cut out of the raw response
        // text rather than parsed.
        String urlStr = System.getProperty("torsavik.time.yr", "http://www.yr.no") + "/_/websvc/latlon2p.aspx?lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&spr=eng";
        String result = readUrl(urlStr);
        String placePath = extractBetween(result, "path=\"/place/", "/\"");
        // An existing place path is kept when none is found.
        if (placePath != null && !placePath.isEmpty())
            location.setPlacePath(placePath);
    }
}
