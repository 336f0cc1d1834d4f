/*
 * Drives TimeApp under Robolectric through its navigation drawer, the Back key, the drawer's
 * outside links and the settings page, and checks drawer state, the page stack and the intents
 * started. Each test builds a fresh app with AppHost.start and finds views by type or by label
 * text. After every drawer move it calls settle, so the slide has finished before drawer state is
 * asserted. Back goes straight to onKeyDown with a repeat count: the tests use 0 for a press and 1
 * for a held key.
 */
package torsavik.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import torsavik.time.view.HomePage;
import torsavik.time.view.NavigationPage;
import torsavik.ui.IconView;
import torsavik.ui.Style;

/** Jobs 9, 10 and 11: the drawer and Back, the drawer's links, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
  @Test
  public void menuIconAndKeysOpenTheDrawerAndBackClosesItThenPopsAPage() {
    TimeApp app = AppHost.start().get();
    DrawerLayout drawer = AppHost.find(app.getWindow().getDecorView(), DrawerLayout.class).get(0);

    // The first IconView on the top page is the menu icon that this test taps to open the drawer.
    AppHost.find(AppHost.top(app), IconView.class).get(0).performClick();
    settle(drawer);
    assertTrue(drawer.isDrawerOpen(Gravity.START));
    String text = AppHost.text(AppHost.find(drawer, NavigationPage.class).get(0));
    // The text is passed as the message, so a failure shows what the navigation page held. It must
    // carry the name and the version on consecutive lines, plus the credit link.
    assertTrue(text, text.contains("Time\n1.0") && text.contains("https://www.yr.no"));

    // With the drawer open, a plain Back closes the drawer instead of popping a page.
    back(app, 0);
    settle(drawer);
    assertFalse(drawer.isDrawerOpen(Gravity.START));

    for (int key : new int[] { KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH }) {
      app.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
      settle(drawer);
      assertTrue(drawer.isDrawerOpen(Gravity.START));
      // Closed directly so the next key starts from a closed drawer; an already open drawer would
      // pass the check on its own.
      drawer.closeDrawers();
      settle(drawer);
    }

    // link searches the whole window, so it finds the Settings entry inside the drawer.
    link(app, "Settings").performClick();
    settle(drawer);
    assertFalse(drawer.isDrawerOpen(Gravity.START));
    assertTrue(AppHost.text(AppHost.top(app)).contains("Theme"));
    // With the settings page on top, the same Back pops back to the home page and leaves the
    // activity running.
    back(app, 0);
    assertTrue(AppHost.top(app) instanceof HomePage);
    assertFalse(app.isFinishing());
  }

  @Test
  public void backOnHomeGoesToTheSystemAndAHeldBackFinishes() {
    TimeApp app = AppHost.start().get();
    // Down then up through dispatchKeyEvent sends Back the way the system does, unlike the direct
    // onKeyDown calls elsewhere.
    app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    AppHost.idle();
    assertTrue("Back on the home page goes to the system", app.isFinishing());
    // Finishing leaves the page stack at its single home page.
    assertEquals(1, AppHost.pages(app).getChildCount());

    TimeApp held = AppHost.start().get();
    // A second page makes the stack two deep, so finishing can't come from being on the home page.
    held.addPage(new View(held));
    // Repeat count 1 marks a held Back, which finishes the app without popping, so the stack stays
    // at 2.
    back(held, 1);
    assertTrue(held.isFinishing());
    assertEquals(2, AppHost.pages(held).getChildCount());
  }

  @Test
  public void marketShareAndMailStartTheirIntentsAndCloseTheDrawer() {
    TimeApp app = AppHost.start().get();

    Intent market = follow(app, "Rate the app");
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    assertEquals("market://details?id=torsavik.time", market.getDataString());

    // Share starts a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT extra.
    Intent share = follow(app, "Share").getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("Time .*torsavik\\.time"));

    Intent mail = follow(app, "Send feedback");
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto:feedback@mail.example", mail.getDataString());
    assertEquals("Time", mail.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  /** Opens the drawer, taps a link, and gives the intent that it started once the drawer closed. */
  private static Intent follow(TimeApp app, String label) {
    DrawerLayout drawer = AppHost.find(app.getWindow().getDecorView(), DrawerLayout.class).get(0);
    // openDrawer is called directly rather than through the icon. settle lets the slide finish
    // before the link is tapped.
    app.openDrawer();
    settle(drawer);
    link(app, label).performClick();
    settle(drawer);
    assertFalse(drawer.isDrawerOpen(Gravity.START));
    // getNextStartedActivity takes the next recorded intent, so each follow call uses up one.
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void aChoiceIsSavedAndRelabelsItsItemAndTheThemeRestarts() {
    TimeApp app = AppHost.start().get();
    link(app, "Settings").performClick();
    AppHost.idle();

    TextView speed = item(app, "Wind speed");
    speed.performClick();
    // Index 3 is saved under the key "speed", and the item's label is rewritten to the chosen
    // name.
    choose(3);
    assertEquals(3, app.getSettings().getInt("speed", 0));
    assertEquals("Wind speed: Knots", speed.getText().toString());

    // Writing 4 straight to the preferences sets up the next check: picking index 3 again, the
    // item's current choice, must write nothing.
    app.savePreferences("speed", 4);
    speed.performClick();
    choose(3);
    assertEquals("the current choice saves nothing", 4, app.getSettings().getInt("speed", 0));

    item(app, "Theme").performClick();
    choose(2);
    // The theme choice finishes the activity and starts TimeApp again to apply the theme.
    assertTrue(app.isFinishing());
    Intent restart = shadowOf(app).getNextStartedActivity();
    assertEquals(TimeApp.class.getName(), restart.getComponent().getClassName());
    // AppHost.start builds the restarted app, so Style is set from the saved theme; choice 2 gives
    // a foreground luminance below 0.5.
    AppHost.start();
    assertTrue(android.graphics.Color.luminance(Style.foregroundColor) < 0.5f);
  }

  private static void choose(int which) {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The position and the id are both which, the index in the dialog's list.
    dialog.getListView().performItemClick(null, which, which);
    AppHost.idle();
  }

  private static TextView item(TimeApp app, String label) {
    for (TextView view : AppHost.find(AppHost.top(app), TextView.class)) {
      // Settings items read "Label: choice", so matching the label plus the colon finds an item
      // whatever its current value.
      if (view.getText().toString().startsWith(label + ":")) {
        return view;
      }
    }
    // No match fails the test with the label as the message.
    throw new AssertionError(label);
  }

  private static TextView link(TimeApp app, String label) {
    for (TextView view : AppHost.find(app.getWindow().getDecorView(), TextView.class)) {
      // Matching the end lets a link's text carry something before its label.
      if (view.getText().toString().endsWith(label)) {
        return view;
      }
    }
    throw new AssertionError(label);
  }

  private static void back(TimeApp app, int repeat) {
    // Down time and event time are 0, so only the repeat count separates a press from a held key.
    // No up event is sent.
    app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
    AppHost.idle();
  }

  /** DrawerLayout's slide moves only when drawn. */
  private static void settle(DrawerLayout drawer) {
    // The first idle runs pending drawer work, computeScroll steps the slide that drawing would
    // otherwise drive, and the second idle lets whatever the finished slide posts run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    drawer.computeScroll();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }
}
