/*
 * Tests GeoCode and Forecast against a JDK HttpServer on the loopback address, started fresh for
 * each test and stopped after it. Both system properties point the two classes at this server.
 * serve installs a fixed 200 answer for one path and replaces any earlier one, so a test can give
 * the same path several answers in turn. Paths with no handler get the server's 404.
 */
package torsavik.time.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torsavik.time.model.Weather;

/** GeoCode's and Forecast's error paths and what Forecast reads, against a server that answers what each test gives it. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    // Port 0 takes a free port; its number is read back below to build the address.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.start();
    String address = "http://127.0.0.1:" + server.getAddress().getPort();
    System.setProperty("torsavik.time.maps", address);
    System.setProperty("torsavik.time.yr", address);
  }

  @After
  public void stopServer() {
    // A delay of 0 closes the server at once instead of waiting for open exchanges.
    server.stop(0);
  }

  private void serve(String path, String body) {
    try {
      // removeContext throws IllegalArgumentException when the path has no handler yet, and the
      // catch absorbs it.
      server.removeContext(path);
    } catch (IllegalArgumentException none) {
      // first answer for this path
    }
    server.createContext(path, exchange -> {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      // The body length is sent up front, so the response has a fixed length.
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
  }

  @Test
  public void geoCodeRejectsABadStatusOrAMissingElement() throws Exception {
    serve("/maps/api/geocode/json", "{\"results\":[],\"status\":\"OVER_QUERY_LIMIT\"}");
    // A status other than OK is thrown as IllegalArgumentException, with the status as its
    // message.
    assertEquals("OVER_QUERY_LIMIT", assertThrows(IllegalArgumentException.class, () -> new GeoCode("Oslo")).getMessage());

    serve("/maps/api/geocode/json", "{\"results\":[{\"formatted_address\":\"Oslo, Norway\"}],\"status\":\"OK\"}");
    // A result without geometry passes the status check but fails in JSON parsing.
    assertThrows(JSONException.class, () -> new GeoCode("Oslo"));

    serve("/maps/api/geocode/json", "{\"results\":[{\"formatted_address\":\"Oslo, Norway\","
        + "\"geometry\":{\"location\":{\"lat\":59.9,\"lng\":10.7}}}],\"status\":\"OK\"}");
    GeoCode found = new GeoCode("Oslo");
    // found keeps its parsed result, so the time zone and place path loads below still work on it
    // after the geocode answer is replaced.
    serve("/maps/api/timezone/json", "{\"status\":\"ZERO_RESULTS\"}");
    assertThrows(IllegalArgumentException.class, () -> found.loadTimeZone(0));
    serve("/_/websvc/latlon2p.aspx", "<db></db>");
    // An empty db answer throws nothing and leaves the place path unset. That is checked below,
    // together with the time zone left unset by the failed load.
    found.loadPlacePath(0);
    assertNull(found.get(0).getTimeZone());
    assertNull(found.get(0).getPlacePath());
  }

  @Test
  public void forecastRejectsAMissingElementOrAnUnknownPlace() {
    serve("/place/Norway/Oslo/forecast.xml", "<weatherdata><forecast><tabular/></forecast></weatherdata>");
    // Without a location element, Forecast ends in NullPointerException. With the flag true it
    // asks for a path that has no handler, and the 404 comes out as FileNotFoundException.
    assertThrows(NullPointerException.class, () -> new Forecast("Norway/Oslo", false));
    assertThrows(FileNotFoundException.class, () -> new Forecast("Norway/Oslo", true));
  }

  @Test
  public void forecastKeepsTheWindDirectionAndThePressureApart() throws Exception {
    // Direction 225 and pressure 1013.6 differ, so reading either element into the other field
    // would fail one of the checks.
    serve("/place/Norway/Oslo/forecast.xml", "<weatherdata><location><timezone id=\"Europe/Oslo\"/></location>"
        + "<forecast><tabular><time from=\"2026-12-17T00:00:00\" to=\"2026-12-17T06:00:00\"><symbol var=\"04\"/>"
        + "<precipitation value=\"0.5\"/><windDirection deg=\"225.0\"/><windSpeed mps=\"3.5\"/>"
        + "<temperature value=\"-2\"/><pressure value=\"1013.6\"/></time></tabular></forecast></weatherdata>");
    Weather.Item item = new Forecast("Norway/Oslo", false).getWeather().get(0);
    assertEquals(225f, item.getWindDirection(), 0);
    assertEquals(1013.6f, item.getPressure(), 0);
  }
}
