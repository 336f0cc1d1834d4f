package torsavik.time;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.WebServices;

/** Runs TimeApp as Robolectric hosts it, with the web services' stand-in from stubs/. */
public final class AppHost {
  public static final String OSLO = "Oslo, Norway|59.9139|10.7522|Europe/Oslo|Norway/Oslo/Oslo/Oslo";
  public static final String TOKYO = "Tokyo, Japan|35.6762|139.6503|Asia/Tokyo|Japan/Tokyo/Tokyo";

  private static int port;

  private AppHost() {
  }

  /** Starts the stand-in once and points GeoCode and Forecast at it. */
  public static void startServices() throws IOException {
    if (port == 0) {
      port = WebServices.start(0).getAddress().getPort();
    }
    System.setProperty("torsavik.time.maps", "http://127.0.0.1:" + port);
    System.setProperty("torsavik.time.yr", "http://127.0.0.1:" + port);
  }

  /** Saves settings as the app's own activity preferences, before the app starts. */
  public static void save(String name, Object value) {
    android.content.SharedPreferences.Editor editor =
        RuntimeEnvironment.getApplication().getSharedPreferences("TimeApp", 0).edit();
    if (value instanceof Integer) {
      editor.putInt(name, (Integer) value);
    } else {
      editor.putString(name, (String) value);
    }
    editor.commit();
  }

  public static ActivityController<TimeApp> start() {
    ActivityController<TimeApp> controller = Robolectric.buildActivity(TimeApp.class).setup();
    idle();
    return controller;
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for AsyncTasks: idles the main looper until the condition holds, for up to 10 s. */
  public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
  }

  /** How many receivers of the minute tick are registered. */
  public static long tickReceivers(TimeApp app) {
    return shadowOf(app.getApplication()).getRegisteredReceivers().stream()
        .filter(receiver -> receiver.intentFilter.hasAction(android.content.Intent.ACTION_TIME_TICK)).count();
  }

  /** The pages on the activity's stack, bottom first. */
  public static ViewGroup pages(TimeApp app) {
    View home = find(app.getWindow().getDecorView(), torsavik.time.view.HomePage.class).get(0);
    return (ViewGroup) home.getParent();
  }

  public static View top(TimeApp app) {
    ViewGroup pages = pages(app);
    return pages.getChildAt(pages.getChildCount() - 1);
  }

  @SuppressWarnings("unchecked")
  public static <T extends View> List<T> find(View root, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(root)) {
      found.add((T) root);
    }
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        found.addAll(find(group.getChildAt(i), type));
      }
    }
    return found;
  }

  /** The text of every TextView under root that is on the screen, a line each. */
  public static String text(View root) {
    StringBuilder text = new StringBuilder();
    for (TextView view : find(root, TextView.class)) {
      if (view.isShown() && view.getText().length() > 0) {
        text.append(view.getText()).append('\n');
      }
    }
    return text.toString();
  }
}
