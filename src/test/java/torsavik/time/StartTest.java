/*
 * Checks TimeApp at start: a saved place shows on the home page, and the navigation page sits
 * closed at the drawer's start edge. It also checks that the "color" setting picks the theme, read
 * back through the luminance of Style.foregroundColor.
 */
package torsavik.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torsavik.time.view.HomePage;
import torsavik.time.view.NavigationPage;
import torsavik.ui.Style;

/** Job 1: TimeApp starts on the chosen theme and shows the saved places at home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void showsTheSavedPlaceOnTheHomePageInsideTheDrawer() {
    // Saved before start so the home page loads it.
    AppHost.save("locations", AppHost.OSLO);
    TimeApp app = AppHost.start().get();

    View home = AppHost.top(app);
    assertTrue(home instanceof HomePage);
    assertTrue(AppHost.text(home).contains("Oslo, Norway"));
    DrawerLayout drawer = AppHost.find(app.getWindow().getDecorView(), DrawerLayout.class).get(0);
    View navigation = AppHost.find(drawer, NavigationPage.class).get(0);
    // Layout gravity START is what makes the navigation page the drawer's sliding panel.
    assertEquals(Gravity.START, ((DrawerLayout.LayoutParams) navigation.getLayoutParams()).gravity);
    assertFalse(drawer.isDrawerOpen(Gravity.START));
  }

  @Test
  public void colorSettingPicksTheTheme() {
    RuntimeEnvironment.setQualifiers("+night");
    AppHost.start();
    // No "color" value is saved yet, so this checks the default under night qualifiers.
    assertTrue("0 follows the system's night mode", isDark(Style.foregroundColor));
    AppHost.save("color", 1);
    AppHost.start();
    assertFalse("1 is light", isDark(Style.foregroundColor));
    AppHost.save("color", 2);
    // Switching the system to day shows that choice 2 stays dark without night mode.
    RuntimeEnvironment.setQualifiers("+notnight");
    AppHost.start();
    assertTrue("anything else is dark", isDark(Style.foregroundColor));
  }

  private static boolean isDark(int color) {
    // Luminance runs from 0 to 1, and anything under half counts as dark.
    return Color.luminance(color) < 0.5f;
  }
}
