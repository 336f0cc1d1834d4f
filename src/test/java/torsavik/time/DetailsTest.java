/*
 * Saves Oslo and Tokyo, starts the local web services and TimeApp, opens Oslo's details page and
 * waits for its first ProgressBar to go before each test. Icons on the page are picked by index
 * through the constants at the top. draw measures and lays out the view whose class is named
 * WeatherView, draws it into a Drawing canvas and counts its texts, bitmaps and paths, which the
 * tests compare between settings. cacheFiles lists the first letter of each ".db" file in the
 * cache directory, so the tests can tell which forecasts were stored.
 */
package torsavik.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import torsavik.time.model.Location;
import torsavik.time.model.SunTime;
import torsavik.time.util.DateTime;
import torsavik.time.view.HomePage;
import torsavik.ui.DragList;
import torsavik.ui.IconView;

/** Jobs 5 to 8: the details page of a place, opened from its home row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {
  /**
   * Indices of the page's IconViews in tree order, as found by AppHost.find.
   */
  private static final int BACK = 0, DELETE = 1, EDIT = 2, DATE = 3, MORE = 4;

  private TimeApp app;
  private View page;

  @Before
  public void openOslo() throws Exception {
    AppHost.startServices();
    AppHost.save("locations", AppHost.OSLO + "|" + AppHost.TOKYO);
    app = AppHost.start().get();
    // Oslo is the first saved place, so it is the first row.
    AppHost.find(AppHost.top(app), DragList.class).get(0).getChildAt(0).performClick();
    AppHost.idle();
    page = AppHost.top(app);
    loaded();
  }

  @Test
  public void showsPlaceSunTimesAndTheCachedForecastAndSwitchesToHourByHour() throws Exception {
    String text = AppHost.text(page);
    // The text starts with the name, the full name, then the zone id, a middle dot and the zone's
    // long name.
    assertTrue(text, text.startsWith("Oslo\nOslo, Norway\nEurope/Oslo \u00b7 Central European"));
    // The path closes the text as two entries, its last part on a line of its own.
    assertTrue(text, text.contains("Dawn\n") && text.contains("Dusk\n") && text.endsWith("Norway/Oslo/Oslo/\nOslo\n"));
    // Only the "w" cache is stored at first; cacheFiles sorts the letters so the lists compare in
    // a fixed order.
    assertEquals(List.of("w"), cacheFiles());
    Drawing six = draw();
    assertTrue(six.texts.toString(), six.texts.contains("hPa") && six.texts.contains("C"));

    icon(MORE).performClick();
    loaded();
    // MORE sets detailed, adds the "h" cache, and the hour-by-hour drawing has more bitmaps than
    // the first one.
    assertTrue(app.getSettings().getBoolean("detailed", false));
    assertEquals(List.of("h", "w"), cacheFiles());
    assertTrue(draw().bitmaps > six.bitmaps);

    icon(MORE).performClick();
    assertFalse(app.getSettings().getBoolean("detailed", true));
    // Switching back clears detailed, and with no load awaited the text count matches the first
    // drawing.
    assertEquals("the cached forecast is drawn again", six.texts.size(), draw().texts.size());
  }

  @Test
  public void weatherViewDrawsEveryRowInTheChosenUnits() {
    Drawing metric = draw();
    int periods = metric.bitmaps;
    // At least 35 bitmaps are drawn, one per period; each period has one text ending in a degree
    // sign and at least one path, the wind arrow.
    assertTrue(periods >= 35);
    assertTrue(metric.texts.toString(), metric.texts.stream().filter(t -> t.endsWith("\u00b0")).count() == periods);
    assertTrue(metric.texts.containsAll(List.of("C", "mm", "m/s", "hPa")));
    assertTrue("wind arrows", metric.paths >= periods);
    // The drawing also holds a four-digit text, a clock time such as "14:00" or two digits with a
    // space and a minus sign, and a label shaped like "May 3, Monday".
    assertTrue(metric.texts.stream().anyMatch(t -> t.matches("\\d{4}")));
    assertTrue("clock times", metric.texts.stream().anyMatch(t -> t.matches("\\d\\d( \u2212|:\\d\\d)")));
    assertTrue("month labels", metric.texts.stream().anyMatch(t -> t.matches("[A-Z][a-z]+ \\d+, [A-Z][a-z]+day")));

    // Value 1 for temp, precip and speed gives F, the '"' mark and km/h, while pressure stays in
    // hPa.
    app.savePreferences("temp", 1, "precip", 1, "speed", 1);
    Drawing imperial = draw();
    assertTrue(imperial.texts.containsAll(List.of("F", "\"", "km/h", "hPa")));
    assertNotEquals(metric.texts, imperial.texts);
  }

  @Test
  public void aFailedLoadShowsAToast() throws Exception {
    // A place whose path the services do not know is started in a new activity; its page becomes
    // the one under test and the toast names the path.
    AppHost.save("locations", "Nowhere|0.0|0.0|UTC|No/Such/Place");
    app = AppHost.start().get();
    AppHost.find(AppHost.top(app), DragList.class).get(0).getChildAt(0).performClick();
    page = AppHost.top(app);
    loaded();
    assertTrue(ShadowToast.getTextOfLatestToast().contains("No/Such/Place"));
  }

  @Test
  public void aPickedDateShowsItsSunTimesAndStopsTheTick() {
    // While the details page is on top one minute-tick receiver is registered.
    assertEquals(1, AppHost.tickReceivers(app));
    // The same value 2 goes to getSunTime below, so the page and the expected times use the same
    // calc setting.
    app.savePreferences("calc", 2);
    icon(DATE).performClick();
    DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    dialog.updateDate(2026, Calendar.JUNE, 21);
    dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    AppHost.idle();

    // Oslo is rebuilt from its saved fields to work out the expected date and times apart from the
    // page.
    Location oslo = new Location(AppHost.OSLO.split("\\|"), 0);
    Calendar day = Calendar.getInstance(oslo.getTimeZone());
    // The day is set in Oslo's zone and keeps the current time of day; the page shows the long
    // date and the times in upper case.
    day.set(2026, Calendar.JUNE, 21);
    SunTime times = oslo.getSunTime(day.getTimeInMillis(), 2);
    String text = AppHost.text(page);
    assertTrue(text, text.contains(DateTime.formatLongDate(oslo.getTimeZone(), day.getTimeInMillis()).toString().toUpperCase()));
    assertFalse("astronomical twilight lasts all night", text.contains("Dawn\n") || text.contains("Dusk\n"));
    // The Sunrise row shows the time at index 1 of getEventTimes.
    assertTrue(text, text.contains("Sunrise\n" + DateTime.formatTime(oslo.getTimeZone(), times.getEventTimes()[1]).toString().toUpperCase()));

    assertEquals("the details page's tick has stopped, and home's is off while it is hidden", 0, AppHost.tickReceivers(app));
  }

  @Test
  public void editRenamesThePlaceOnThePageAtHomeAndInTheSettings() {
    icon(EDIT).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    List<EditText> fields = AppHost.find(dialog.getWindow().getDecorView(), EditText.class);
    assertEquals("Oslo", fields.get(0).getText().toString());
    assertEquals("Norway", fields.get(1).getText().toString());

    // A name of spaces only is not taken: the page still shows Oslo.
    fields.get(0).setText("  ");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHost.idle();
    assertTrue(AppHost.text(page).startsWith("Oslo\nOslo, Norway\n"));

    icon(EDIT).performClick();
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    fields = AppHost.find(dialog.getWindow().getDecorView(), EditText.class);
    fields.get(0).setText("Christiania");
    fields.get(1).setText("Norge");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppHost.idle();
    // Name and country join as "Christiania, Norge"; the saved first place starts with it and
    // keeps its latitude.
    assertTrue(AppHost.text(page).startsWith("Christiania\nChristiania, Norge\n"));
    assertTrue(app.getSettings().getString("locations", "").startsWith("Christiania, Norge|59.9139|"));

    // Back at home the row shows the new name too.
    icon(BACK).performClick();
    String home = AppHost.text(AppHost.top(app));
    assertTrue(home, home.contains("Christiania, Norge"));
  }

  @Test
  public void deleteRemovesTheRowAndSavesThat() {
    // Delete returns home, where Oslo is gone and Tokyo is saved first.
    icon(DELETE).performClick();
    View home = AppHost.top(app);
    assertTrue(home instanceof HomePage);
    assertFalse(AppHost.text(home).contains("Oslo"));
    assertTrue(app.getSettings().getString("locations", "").startsWith("Tokyo, Japan|"));
  }

  private IconView icon(int index) {
    return AppHost.find(page, IconView.class).get(index);
  }

  private void loaded() throws InterruptedException {
    ProgressBar progress = AppHost.find(page, ProgressBar.class).get(0);
    AppHost.await(() -> progress.getVisibility() == View.GONE);
  }

  private List<String> cacheFiles() {
    List<String> kinds = new ArrayList<>();
    for (String name : app.getCacheDir().list()) {
      if (name.endsWith(".db")) {
        // The first letter of each ".db" name; sort(null) orders them naturally.
        kinds.add(name.substring(0, 1));
      }
    }
    kinds.sort(null);
    return kinds;
  }

  private Drawing draw() {
    View weather = null;
    // The loop keeps the last view whose simple class name is WeatherView.
    for (View view : AppHost.find(page, View.class)) {
      if (view.getClass().getSimpleName().equals("WeatherView")) {
        weather = view;
      }
    }
    // measure(0, 0) lets the view pick its own size, and the bitmap behind Drawing is made at that
    // size.
    weather.measure(0, 0);
    weather.layout(0, 0, weather.getMeasuredWidth(), weather.getMeasuredHeight());
    Drawing drawing = new Drawing(weather.getMeasuredWidth(), weather.getMeasuredHeight());
    weather.draw(drawing);
    return drawing;
  }

  /** Records what WeatherView draws. */
  private static class Drawing extends Canvas {
    /**
     * Only these three overloads are counted; drawing through other overloads passes by uncounted.
     */
    final List<String> texts = new ArrayList<>();
    int bitmaps, paths;

    Drawing(int width, int height) {
      super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
      texts.add(text);
      super.drawText(text, x, y, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
      bitmaps++;
      super.drawBitmap(bitmap, src, dst, paint);
    }

    @Override
    public void drawPath(Path path, Paint paint) {
      paths++;
      super.drawPath(path, paint);
    }
  }
}
