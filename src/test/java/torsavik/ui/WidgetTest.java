/*
 * Tests ListWidget and PagerWidget on a plain Robolectric activity with native graphics, so
 * headers can be drawn to a bitmap and their pixels read. A Style is built for the activity before
 * any widget. show attaches a widget to the activity's content once, then measures and lays it out
 * at an exact size so its children exist. Names is a minimal ListWidget that turns each string
 * into a TextView row.
 */
package torsavik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 13 and 14: the public controls ListWidget and PagerWidget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  {
    // Java runs this instance initializer after the activity field, in textual order, so the Style
    // exists before each test's widgets.
    new Style(activity, true);
  }

  private static class Names extends ListWidget<String> {
    Names(Context context) {
      super(context);
    }

    @Override
    public View createItemView(View convertView, String item) {
      // A new row each time, ignoring convertView, so every child holds exactly its item's text.
      TextView row = new TextView(getContext());
      row.setText(item);
      return row;
    }
  }

  @Test
  public void listWidgetShowsARowPerItem() {
    Names list = new Names(activity);
    list.setContent(List.of("Oslo", "Tokyo", "Lima"));
    assertEquals(List.of("Oslo", "Tokyo", "Lima"), rows(list));
    // The second, shorter list must replace the first: two rows, with none left over from before.
    list.setContent(List.of("Paris", "Rome"));
    assertEquals(List.of("Paris", "Rome"), rows(list));
  }

  @Test
  public void pagerWidgetTellsTheListenerAndMovesTheHeadersBar() {
    List<Integer> selected = new ArrayList<>();
    List<View> pages = List.of(new View(activity), new View(activity), new View(activity));
    PagerWidget pager = new PagerWidget(activity, pages, selected::add);
    pager.setTabColor(0xffff0000);
    // Shown before the page change so the pager is attached and laid out.
    show(pager, 300, 200);

    pager.setCurrentItem(2, false);
    show(pager, 300, 200);
    // Only 2 is recorded, so neither building the pager nor the first layout reported page 0.
    assertEquals(List.of(2), selected);

    Bitmap bitmap = drawHeader(pager);
    // With three tabs across 300 px, each tab is 100 px wide. On the header's bottom row, x 250
    // lies under the third, selected tab and must carry the bar's color, while x 50 lies under the
    // first tab.
    assertEquals(0xffff0000, bitmap.getPixel(250, bitmap.getHeight() - 1));
    assertNotEquals(0xffff0000, bitmap.getPixel(50, bitmap.getHeight() - 1));

    PagerWidget empty = new PagerWidget(activity, new ArrayList<>(), selected::add);
    empty.setTabColor(0xffff0000);
    bitmap = drawHeader(empty);
    // With no pages there is no tab to mark, so the bottom-left pixel must not carry the bar's
    // color.
    assertNotEquals("no pages, no bar", 0xffff0000, bitmap.getPixel(0, bitmap.getHeight() - 1));
  }

  private Bitmap drawHeader(PagerWidget pager) {
    View header = pager.getHeader();
    // Height spec 0 is UNSPECIFIED with size 0, which lets the header pick its own height.
    header.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
    header.layout(0, 0, 300, header.getMeasuredHeight());
    Bitmap bitmap = Bitmap.createBitmap(300, header.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    header.draw(new Canvas(bitmap));
    return bitmap;
  }

  private List<String> rows(ListWidget<String> list) {
    show(list, 300, 600);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      rows.add(((TextView) list.getChildAt(i)).getText().toString());
    }
    return rows;
  }

  private void show(View view, int width, int height) {
    // Only a parentless view is attached, because the pager is shown twice and addView throws for
    // a view that already has a parent.
    if (view.getParent() == null) {
      activity.setContentView(new FrameLayout(activity));
      ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    }
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    // rows reads the list's children only after this layout.
    view.layout(0, 0, width, height);
  }
}
