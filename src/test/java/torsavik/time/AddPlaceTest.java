/*
 * Starts the local web services and TimeApp, then opens the add page from home before each test.
 * search types a query into the first EditWidget, fires the search editor action, waits for the
 * ProgressBar to be gone and returns the LinearLayout inside the page's first ScrollView, whose
 * children are the result rows. The tests check a row's text, that picking it returns home and
 * saves the place, that blank or empty queries give no rows and no toast, and that a service error
 * status is shown as a toast.
 */
package torsavik.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import torsavik.time.view.HomePage;
import torsavik.ui.EditWidget;
import torsavik.ui.IconView;

/** Job 4: adding a place found through GeoCode, from the home page's + icon. */
@RunWith(RobolectricTestRunner.class)
public class AddPlaceTest {
  private TimeApp app;
  private View page;

  @Before
  public void openAddPage() throws Exception {
    AppHost.startServices();
    app = AppHost.start().get();
    // The second IconView on the home page is taken as the + icon.
    AppHost.find(AppHost.top(app), IconView.class).get(1).performClick();
    AppHost.idle();
    page = AppHost.top(app);
  }

  @Test
  public void searchListsResultsWithZoneAndPathAndPickingOneAddsIt() throws Exception {
    LinearLayout results = search("portland");
    // Index 1 is the Maine result, so the order of the results is part of what is checked.
    assertEquals(2, results.getChildCount());
    TextView maine = (TextView) results.getChildAt(1);
    assertTrue(maine.isEnabled());
    String text = maine.getText().toString();
    // A row holds the display name, a newline, then a line with the zone's name that ends in the
    // place's path.
    assertTrue(text, text.startsWith("Portland, ME, USA\n"));
    assertTrue(text, text.contains("Eastern") && text.endsWith("United States/Maine/Portland"));

    maine.performClick();
    AppHost.idle();
    assertTrue(AppHost.top(app) instanceof HomePage);
    assertTrue(AppHost.text(AppHost.top(app)).contains("Portland, ME, USA"));
    // The saved place keeps five '|' fields; the path's spaces become underscores, so "United
    // States" in the row is "United_States" here.
    assertEquals("Portland, ME, USA|43.6591|-70.2568|America/New_York|United_States/Maine/Portland",
        app.getSettings().getString("locations", null));
  }

  @Test
  public void blankQueryStartsNoSearchAndServiceErrorsShowAToast() throws Exception {
    // A query of spaces only starts no search: no rows and no toast.
    assertEquals(0, search("   ").getChildCount());
    assertNull(ShadowToast.getLatestToast());

    assertEquals(0, search("atlantis").getChildCount());
    // A search with no results gives no rows and no toast.
    assertNull("ZERO_RESULTS is no error", ShadowToast.getLatestToast());

    assertEquals(0, search("!?").getChildCount());
    // An error status from the service is shown as the toast's text.
    assertEquals("INVALID_REQUEST", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void clearAndBackIcons() {
    EditWidget field = AppHost.find(page, EditWidget.class).get(0);
    field.setText("oslo");
    IconView clear = AppHost.find(page, IconView.class).get(1);
    // On this page IconView 1 is the clear icon: shown while the field has text, hidden again once
    // it empties the field.
    assertEquals(View.VISIBLE, clear.getVisibility());
    clear.performClick();
    assertEquals("", field.getText().toString());
    assertEquals(View.GONE, clear.getVisibility());

    // IconView 0 on this page goes back to home.
    AppHost.find(page, IconView.class).get(0).performClick();
    assertTrue(AppHost.top(app) instanceof HomePage);
  }

  private LinearLayout search(String query) throws Exception {
    EditWidget field = AppHost.find(page, EditWidget.class).get(0);
    ProgressBar progress = AppHost.find(page, ProgressBar.class).get(0);
    field.setText(query);
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // await idles the main looper every 50 ms, up to 200 times, so the search result can reach the
    // page; the field must then be enabled again.
    AppHost.await(() -> progress.getVisibility() == View.GONE);
    assertTrue(field.isEnabled());
    // The result rows are the children of the ScrollView's single child.
    return (LinearLayout) AppHost.find(page, android.widget.ScrollView.class).get(0).getChildAt(0);
  }
}
