/*
 * Tests the model rules the pages rest on. A Location is parsed from five '|'-separated fields and
 * written back. Sun event times and their description are checked at polar extremes. The Weather
 * forecast cache is saved to the app's cache directory and reloaded from it.
 */
package torsavik.time.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the pages rest on: saved places, sun times and the forecast cache. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void placeReadsAndWritesItsFiveFields() {
    // The five fields are name, latitude, longitude, time zone id and place path.
    Location place = new Location("Paris, France|48.8566|2.3522|Europe/Paris|-".split("\\|"), 0);
    // A "-" place path reads back as null.
    assertNull(place.getPlacePath());
    assertEquals("Paris", place.getCity());
    // The city is the name up to the first comma; the region keeps that comma and everything after
    // it.
    assertEquals(", France", place.getRegion());
    StringBuffer saved = new StringBuffer();
    place.write(saved);
    // Writing gives back the same line, "-" included.
    assertEquals("Paris, France|48.8566|2.3522|Europe/Paris|-", saved.toString());
  }

  @Test
  public void sunTimesLeaveOutEventsThatDoNotOccurAndNameTheNearestEvent() {
    Location tromso = new Location("Tromso|69.65|18.96|Europe/Oslo|-".split("\\|"), 0);
    Calendar day = Calendar.getInstance(tromso.getTimeZone());
    day.set(2026, Calendar.DECEMBER, 21, 12, 0);
    long[] polarNight = tromso.getSunTime(day.getTimeInMillis(), 0).getEventTimes();
    // The events array has five slots. At polar night, slots 0, 2 and 4 hold times, while 1 and 3,
    // sunrise and sunset, stay 0.
    assertTrue(polarNight[0] != 0 && polarNight[2] != 0 && polarNight[4] != 0);
    assertTrue("no sunrise or sunset", polarNight[1] == 0 && polarNight[3] == 0);

    day.set(2026, Calendar.JUNE, 21, 12, 0);
    long[] midnightSun = tromso.getSunTime(day.getTimeInMillis(), 0).getEventTimes();
    // Event times are epoch milliseconds and never negative, so a zero sum means slots 0, 1, 3 and
    // 4 are all absent under the midnight sun.
    assertEquals(0, midnightSun[0] + midnightSun[1] + midnightSun[3] + midnightSun[4]);

    day.set(2026, Calendar.MARCH, 20, 6, 0);
    long sunrise = tromso.getSunTime(day.getTimeInMillis(), 1).getEventTimes()[1];
    // Sunrise plus 600,000 ms is ten minutes after it, shown as 0:10 past Sunrise.
    String past = tromso.getSunTime(sunrise + 10 * 60000, 1).describe(context.getResources()).toString();
    assertEquals("\u25a0 0:10 past Sunrise", past);
    String to = tromso.getSunTime(sunrise + 4 * 3600000, 1).describe(context.getResources()).toString();
    // Four hours after sunrise the nearest event is the coming noon, so the time is described as
    // running up to it.
    assertTrue(to, to.endsWith(" to Noon"));
  }

  @Test
  public void forecastCacheKeepsFreshItemsAndGoesStaleAfterAnHour() throws Exception {
    long now = System.currentTimeMillis();
    Weather weather = new Weather("Norway/Oslo", false);
    // This item ran from two hours ago to one hour ago, so it has ended; the next one spans the
    // coming hour.
    weather.add(new Weather.Item(now - 7200000, now - 3600000, 0, 0, 90, 3, 2, 1013));
    weather.add(new Weather.Item(now, now + 3600000, 9, 1.5f, 180, 4, 21, 1009));
    weather.save(context);

    Weather cached = new Weather(context, "Norway/Oslo", false);
    assertEquals("the ended item is dropped", 1, cached.size());
    assertEquals(69, cached.get(0).temperatureIn(1));
    assertFalse(cached.isStale());
    // With the second argument true, the same place reads as stale, even though the cache with
    // false was just saved.
    assertTrue(new Weather(context, "Norway/Oslo", true).isStale());
    // The cache file's name is "w", then the place path's hashCode in base 36, then ".db".
    File file = new File(context.getCacheDir(), "w" + Integer.toString("Norway/Oslo".hashCode(), 36) + ".db");
    try (RandomAccessFile cache = new RandomAccessFile(file, "rw")) {
      // Overwriting the first eight bytes with a time 3,700,000 ms back, just over an hour, makes
      // the reloaded cache stale.
      cache.writeLong(now - 3700000);
    }
    assertTrue("an hour old", new Weather(context, "Norway/Oslo", false).isStale());
  }
}
