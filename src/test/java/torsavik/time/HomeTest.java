/*
 * Runs the home page with the device's zone set to UTC before each test. The first test checks
 * that Tokyo's row shows its name, sun text, time and offset, and that a minute tick updates the
 * time only while the activity is resumed. The second checks offsets with minutes and the minus
 * sign against a London device zone, and the third drags a row and checks the saved order. tick
 * writes a stale text and resets the ticker's lastMinute so the next broadcast counts as a new
 * minute; drag sends a press, a long click, two moves and a release.
 */
package torsavik.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import torsavik.time.model.Location;
import torsavik.time.util.DateTime;
import torsavik.ui.DragList;

/** Jobs 2 and 3: the home list's rows, their minute tick, and reordering them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
  @Before
  public void deviceInUtc() {
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
  }

  @Test
  public void rowShowsPlaceSunTextTimeAndOffsetAndFollowsTheMinuteTick() throws InterruptedException {
    // The row and the expectations below are of one minute.
    long intoMinute = System.currentTimeMillis() % 60000;
    // Past 50 s into the minute it sleeps into the next one, e.g. at 55000 ms it sleeps 5100 ms,
    // so the times read below fall in the row's minute.
    if (intoMinute > 50000) {
      Thread.sleep(60100 - intoMinute);
    }
    AppHost.save("locations", AppHost.TOKYO);
    AppHost.save("calc", 2);
    ActivityController<TimeApp> controller = AppHost.start();
    TimeApp app = controller.get();
    Location tokyo = new Location(AppHost.TOKYO.split("\\|"), 0);
    long now = System.currentTimeMillis();

    String row = AppHost.text(AppHost.top(app));
    assertTrue(row, row.contains("Tokyo, Japan"));
    assertTrue(row, row.contains(tokyo.getSunTime(now, 2).describe(app.getResources()).toString()));
    assertTrue(row, row.contains(DateTime.formatTime(tokyo.getTimeZone(), now).toString()));
    // With the device in UTC, Tokyo's offset is shown as "+9:00".
    assertTrue(row, row.contains("+9:00"));

    // The second TextView in the list is the first row's time.
    TextView time = AppHost.find(AppHost.find(AppHost.top(app), DragList.class).get(0), TextView.class).get(1);
    assertEquals(1, AppHost.tickReceivers(app));
    tick(app, "stale", time);
    // Only the end is compared: the time view may hold more before the time.
    assertTrue(time.getText().toString().endsWith(DateTime.formatTime(tokyo.getTimeZone(), System.currentTimeMillis()).toString()));

    // Pausing takes the receiver out, so the next tick leaves the stale text.
    controller.pause();
    assertEquals(0, AppHost.tickReceivers(app));
    tick(app, "stale", time);
    assertEquals("stale", time.getText().toString());
  }

  /** A tick in a new minute: the ticker's last minute is reset, as if a minute had passed. */
  private static void tick(TimeApp app, String stale, TextView view) {
    view.setText(stale);
    // The top page's ticker field is read by reflection, and its lastMinute is set to 0.
    ReflectionHelpers.setField(ReflectionHelpers.getField(AppHost.top(app), "ticker"), "lastMinute", 0);
    app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    AppHost.idle();
  }

  @Test
  public void offsetShowsMinutesAndMinusSign() {
    AppHost.save("locations", "Kathmandu, Nepal|27.7|85.3|Asia/Kathmandu|-|New York, NY, USA|40.7|-74.0|America/New_York|-");
    // Offsets are shown against the device's zone, so they are worked out from London's offset
    // now: with London at +0, Kathmandu's +5:45 shows as "+5:45", or "+4:45" when London is at +1.
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
    String rows = AppHost.text(AppHost.top(AppHost.start().get()));
    long now = System.currentTimeMillis();
    int london = TimeZone.getDefault().getOffset(now);
    int kathmandu = (TimeZone.getTimeZone("Asia/Kathmandu").getOffset(now) - london) / 60000;
    int newYork = (london - TimeZone.getTimeZone("America/New_York").getOffset(now)) / 60000;
    assertTrue(rows, rows.contains("+" + kathmandu / 60 + ":" + kathmandu % 60));
    // New York's offset is whole hours behind, shown with the U+2212 minus sign and ":00".
    assertTrue(rows, rows.contains("\u2212" + newYork / 60 + ":00"));
  }

  @Test
  public void dragMovesARowAndSavesTheOrder() {
    AppHost.save("locations", AppHost.OSLO + "|" + AppHost.TOKYO);
    TimeApp app = AppHost.start().get();
    DragList list = AppHost.find(AppHost.top(app), DragList.class).get(0);
    View oslo = list.getChildAt(0);
    int height = oslo.getHeight();
    assertTrue(height > 0);

    // A drag of 0 leaves the order as it was.
    drag(list, oslo, height / 2, 0);
    assertEquals(AppHost.OSLO + "|" + AppHost.TOKYO, saved(app));

    // A drag of one row's height moves Oslo below Tokyo, in the list and in the saved string.
    drag(list, oslo, height / 2, height);
    assertEquals(AppHost.TOKYO + "|" + AppHost.OSLO, saved(app));
    assertEquals(oslo, list.getChildAt(1));
  }

  private static void drag(DragList list, View row, int y, int by) {
    list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, y));
    row.performLongClick();
    // The first move after the long press is intercepted from the row; the list takes the next.
    list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y));
    list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y + by));
    list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, y + by));
    AppHost.idle();
  }

  private static MotionEvent event(int action, int y) {
    long time = SystemClock.uptimeMillis();
    // Each event is a fresh MotionEvent at x 10, with its down time equal to its event time.
    return MotionEvent.obtain(time, time, action, 10, y, 0);
  }

  private static String saved(TimeApp app) {
    // Any ".0" before a '|' is dropped so the saved string can be compared with the OSLO and TOKYO
    // constants.
    return app.getSettings().getString("locations", null).replace(".0|", "|");
  }
}
