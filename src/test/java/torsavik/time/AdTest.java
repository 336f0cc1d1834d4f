/*
 * Runs TimeApp under Robolectric with one saved place and checks where the banner from Ad sits and
 * how it follows the activity. The first test opens the details page, finds the banner in the
 * container that Ad.createContainer tags, measures it, and reads the paused and destroyed flags
 * while the controller pauses, resumes and destroys the activity. The second test saves a purchase
 * first and expects no banner. Each test saves its settings before AppHost.start.
 */
package torsavik.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.r.b_2;
import com.google.android.gms.internal.ads.t9;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import torsavik.ui.DragList;
import torsavik.util.Ad;

/** Job 12: the ad banner follows the top page and the activity's lifecycle, unless purchased. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
  /**
   * Five fields split on '|', as in AppHost.OSLO, but with "-" in the last field where OSLO has a
   * path.
   */
  private static final String PLACE = "Oslo, Norway|59.9139|10.7522|Europe/Oslo|-";

  @Test
  public void bannerSitsInTheDetailsPageWhileOnTopAndFollowsTheLifecycle() {
    AppHost.save("locations", PLACE);
    ActivityController<TimeApp> controller = AppHost.start();
    TimeApp app = controller.get();
    // While home is on top no banner is in the window, since attachToLayout leaves it out of a
    // page with no container.
    assertTrue(banners(app).isEmpty());

    openDetails(app);
    b_2 banner = banners(app).get(0);
    // The banner's parent must carry the Ad.class tag that createContainer sets, and the banner
    // must lie under the top page.
    assertEquals(Ad.class, ((View) banner.getParent()).getTag());
    assertTrue(AppHost.find(AppHost.top(app), b_2.class).contains(banner));
    banner.measure(0, 0);
    // measure(0, 0) passes unspecified specs; the height must be 50dp within one pixel, e.g. 100
    // px at density 2.
    assertEquals(app.getResources().getDisplayMetrics().density * 50, banner.getMeasuredHeight(), 1);

    // The paused and destroyed flags checked below are read from the object held in the banner's
    // field a.
    t9 manager = ReflectionHelpers.getField(banner, "a");
    controller.pause();
    assertTrue(ReflectionHelpers.<Boolean>getField(manager, "paused"));
    controller.resume();
    assertFalse(ReflectionHelpers.<Boolean>getField(manager, "paused"));

    // Home has no container, so going back takes the banner out.
    app.popPage();
    assertNull(banner.getParent());
    // Reopening gives the banner a parent again, so destroy has one to remove it from.
    openDetails(app);
    controller.pause().stop().destroy();
    assertTrue(ReflectionHelpers.<Boolean>getField(manager, "destroyed"));
    assertNull(banner.getParent());
  }

  @Test
  public void aSavedPurchaseMeansNoAd() {
    AppHost.save("locations", PLACE);
    AppHost.save("purchase", "bought");
    TimeApp app = AppHost.start().get();
    openDetails(app);
    assertTrue(banners(app).isEmpty());
  }

  private static void openDetails(TimeApp app) {
    AppHost.find(AppHost.top(app), DragList.class).get(0).getChildAt(0).performClick();
    AppHost.idle();
  }

  private static List<b_2> banners(TimeApp app) {
    // Searches the whole window, not only the top page, so a banner left in a lower page still
    // counts.
    return AppHost.find(app.getWindow().getDecorView(), b_2.class);
  }
}
