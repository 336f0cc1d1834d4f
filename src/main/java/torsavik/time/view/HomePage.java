/*
 * Shows the saved places as draggable rows, each with a sun-phase dial, a name, the local time, an
 * optional weekday, and the hour offset from the device's zone. The constructor parses the
 * "locations" setting into LocationItem rows inside a DragList. Adding, moving, refreshing and
 * removing rows persist changes through saveLocations, which rewrites the whole setting from the
 * rows on screen. onMinuteTick recomputes every row's times, and setEnabled starts or stops the
 * Ticker. Header icons open the drawer or push an AddPage, and tapping a row pushes a DetailsPage
 * for its Location.
 */
package torsavik.time.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.TimeZone;

import torsavik.time.R;
import torsavik.time.model.Location;
import torsavik.time.model.SunTime;
import torsavik.time.util.DateTime;
import torsavik.ui.DragList;
import torsavik.ui.HeaderPane;
import torsavik.ui.IconView;
import torsavik.ui.ScrollWidget;
import torsavik.ui.Style;
import torsavik.ui.Text;
import torsavik.ui.TextWidget;

public class HomePage extends AbstractPage implements DragList.Listener, View.OnClickListener {
  private Ticker ticker;
  /**
   * strokePaint and arcBounds are shared by every PhaseIcon; each onDraw resets the bounds and the
   * colour before drawing, so no dial depends on what another left behind.
   */
  private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private IconView menuIcon;
  private IconView addIcon;
  private DragList list;
  private RectF arcBounds;

  public HomePage(final Context context) {
    super(context);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(Style.getInstance().scaleFloat(3));
    // Round caps make drawPoint render a round dot as wide as the stroke, and round off the ends
    // of arcs and the hand.
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    arcBounds = new RectF();

    menuIcon = new IconView(context, R.raw.ic_menu, this);
    addView(new HeaderPane(context,
        menuIcon,
        createTextWidget(R.string.app_name),
        addIcon = new IconView(context, R.raw.ic_add, this)));

    list = new DragList(context, this);
    // The setting is one "|"-separated string, and each Location is read from five consecutive
    // tokens starting at i. An empty setting splits into a single empty token, which the length
    // check skips.
    String[] tokens = getApp().getSettings().getString("locations", "").split("\\|");
    if (tokens.length > 1) {
      // A parse error stops loading at that entry. Rows already added stay, and later entries are
      // not shown; they also drop out of the setting the next time saveLocations runs, since it
      // writes only the rows that exist.
      try {
        for (int i = 0; i < tokens.length; i += 5) {
          Location location = new Location(tokens, i);
          list.addItem(new LocationItem(context, location));
        }
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
    addView(new ScrollWidget(context, list));
    ticker = new Ticker();
  }

  /**
   * Rebuilds the setting from the rows in their current child order, so the order after a drag is
   * the order loaded next time; with no rows it stores an empty string.
   */
  private void saveLocations() {
    StringBuffer buffer = new StringBuffer();
    int listSize = list.getChildCount();
    for (int i = 0; i < listSize; i++) {
      if (i > 0)
        buffer.append("|");
      ((LocationItem) list.getChildAt(i)).location.write(buffer);
    }
    getApp().savePreferences("locations", buffer.toString());
  }

  /*
   * (non-Javadoc)
   * @see torsavik.ui.DragList.Listener#onItemMoved(int, int)
   */
  @Override
  public void onItemMoved(int from, int to) {
    // The indices are not needed, because saveLocations reads the order straight from the list's
    // children.
    saveLocations();
  }

  /*
   * (non-Javadoc)
   * @see torsavik.time.view.AbstractPage#onMinuteTick(long)
   */
  @Override
  protected void onMinuteTick(long time) {
    // Walks the rows from last to first; the order doesn't matter because each row updates only
    // its own widgets.
    int size = list.getChildCount();
    while (--size >= 0)
      ((LocationItem) list.getChildAt(size)).updateTimes(time);
  }

  private class LocationItem extends LinearLayout implements View.OnClickListener {
    private Location location;
    private PhaseIcon phaseIcon;
    private TextWidget nameWidget;
    private TextWidget sunTimeWidget;
    private TextWidget offsetWidget;
    private TextWidget dateWidget;

    private LocationItem(final Context context, final Location location) {
      super(context);
      setGravity(Gravity.CENTER_VERTICAL);
      setPadding(sidePadding, 0, sidePadding, 0);
      this.location = location;
      setOnClickListener(this);
      // LinearLayout skips onDraw by default; clearing this flag lets onDraw paint the pressed
      // background.
      setWillNotDraw(false);
      addView(phaseIcon = new PhaseIcon(context));
      LinearLayout container = new LinearLayout(context);
      container.setOrientation(LinearLayout.VERTICAL);
      container.setPadding(sidePadding, sidePadding, 0, sidePadding);

      LinearLayout header = new LinearLayout(context);
      LinearLayout subheader = new LinearLayout(context);
      header.setPadding(0, 0, 0, sidePadding / 4);

      nameWidget = new TextWidget(context);
      nameWidget.singleLineEllipsis();
      nameWidget.matchWidth();
      header.addView(nameWidget);
      dateWidget = new TextWidget(context);
      dateWidget.alignEnd();
      header.addView(dateWidget);

      sunTimeWidget = new TextWidget(context);
      sunTimeWidget.singleLineEllipsis();
      sunTimeWidget.matchWidth();
      subheader.addView(sunTimeWidget);
      offsetWidget = new TextWidget(context);
      offsetWidget.alignEnd();
      subheader.addView(offsetWidget);

      container.addView(header);
      container.addView(subheader);
      // Weight 1 gives the text column the width left after the dial, so the ellipsized name and
      // sun text shrink instead of pushing the date and offset out.
      addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
          1f));
      bindName();
    }

    private void bindName() {
      Text text = new Text();
      text.appendText(location.getCity());
      text.setBold();
      String region = location.getRegion();
      // The region is appended only when present, so a place without one shows just the city.
      if (region != null) {
        text.appendText(region);
      }
      nameWidget.withText(text);
    }

    private void updateTimes(long time) {
      // "calc" is the dawn/dusk option index that SettingsPage saves. Reading it on every update
      // means a change shows at the next tick without rebuilding any rows.
      SunTime sunTime = location.getSunTime(time, getApp().getSettings().getInt("calc", 0));
      phaseIcon.setPhases(sunTime.getArcs());
      Text sunText = new Text();
      sunText.appendText(sunTime.describe(getResources()));
      sunText.setSmallFromStart();
      sunTimeWidget.withText(sunText);
      TimeZone zone = location.getTimeZone();
      // Difference between the place's zone and the device's zone at this instant, in whole
      // minutes, so daylight saving on either side is included. The hours and minutes are taken as
      // absolute values and the sign is added separately.
      int offsetMinutes = (zone.getOffset(time) - TimeZone.getDefault().getOffset(time)) / 60000;
      int hrs = Math.abs(offsetMinutes / 60);
      int min = Math.abs(offsetMinutes % 60);
      CharSequence offset;
      // A zero offset shows a single space rather than an empty label.
      if (offsetMinutes == 0) {
        offset = " ";
      } else {
        Text offsetText = new Text();
        // Examples: 120 gives "+2:00", and −90 gives hrs 1 and min 30, so "−1:30". The minus sign
        // is U+2212, not a hyphen.
        offsetText.appendText((offsetMinutes > 0 ? "+" : "\u2212") + hrs + (min == 0 ? ":0" : ":") + min);
        offsetText.setSmallFromStart();
        offset = offsetText;
      }
      offsetWidget.setText(offset);
      Text date = new Text();
      // The weekday is compared only when the offsets differ. Calendar starts at the current
      // moment in the default zone, and switching its zone re-evaluates the same instant, so a
      // different DAY_OF_WEEK means the place is already on another day.
      if (offsetMinutes != 0) {
        Calendar calendar = Calendar.getInstance();
        int localDay = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.setTimeZone(zone);
        int remoteDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (localDay != remoteDay) {
          date.appendText(DateTime.weekdayName(remoteDay) + " ");
          date.setSmallFromStart();
          date.setCondensed();
        }
      }
      // The time follows any weekday prefix in the same Text.
      date.appendText(DateTime.formatTime(zone, time));
      date.setBold();
      dateWidget.withText(date);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#dispatchSetPressed(boolean)
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
      super.dispatchSetPressed(pressed);
      // Invalidate so that onDraw runs again with the new pressed state.
      invalidate();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
      getApp().addPage(new DetailsPage(getContext(), location));
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
      // The pressed fill is drawn before super.onDraw, so it sits behind the row's children.
      if (isPressed()) {
        canvas.drawColor(Style.pressedColor);
      }
      super.onDraw(canvas);
    }
  }

  void addLocation(Location location) {
    LocationItem item = new LocationItem(getContext(), location);
    // Times are filled in at once, rather than waiting for the next onMinuteTick; the row is then
    // appended at the end and the list saved.
    item.updateTimes(System.currentTimeMillis());
    list.addItem(item);
    saveLocations();
  }

  void removeLocation(Location location) {
    int size = list.getChildCount();
    while (--size >= 0) {
      // Matches by reference, so only the same Location instance counts. The first match found
      // from the end is removed and saved, and nothing is saved if no row matches.
      if (((LocationItem) list.getChildAt(size)).location == location) {
        list.removeViewAt(size);
        saveLocations();
        break;
      }
    }
  }

  void refreshLocation(Location location) {
    int size = list.getChildCount();
    while (--size >= 0) {
      LocationItem item = (LocationItem) list.getChildAt(size);
      if (item.location == location) {
        item.bindName();
        break;
      }
    }
    // Saves whether or not a row matched.
    saveLocations();
  }

  /**
   * Draws a fixed-size round dial: one coloured arc per phase span, a white dot on the rim, and an
   * accent-coloured hand from the centre.
   */
  private class PhaseIcon extends View {
    /**
     * Repeated triples of colour, start degree and end degree, followed by two final angles: one
     * for the rim dot and one for the hand. Angles run clockwise on screen, starting from the
     * bottom of the dial.
     */
    private int[] phases;

    private PhaseIcon(final Context context) {
      super(context);
    }

    private void setPhases(int[] phases) {
      this.phases = phases;
      invalidate();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
      if (phases == null)
        return;
      // Half the stroke width is used as an inset so the round stroke is not clipped at the edges.
      // Example: stroke 6 and width 126 give stroke 3, size 123, mid 63, radius 60, lineLength 51.
      float stroke = strokePaint.getStrokeWidth() / 2;
      float size = getWidth() - stroke;
      float mid = (size + stroke) / 2;
      float radius = (size - stroke) / 2;
      float lineLength = radius - (3 * stroke);
      arcBounds.set(stroke, stroke, size, size);
      // pointIndex is where the two trailing angles begin, so the loop reads only the complete
      // triples before it.
      int pointIndex = phases.length - 2;
      for (int i = 0; i < pointIndex; i += 3) {
        int color = phases[i];
        int startDeg = phases[i + 1];
        int endDeg = phases[i + 2];
        int sweep = endDeg - startDeg;
        strokePaint.setColor(color);
        // Subtracting 270 moves the canvas's 3 o'clock zero to the bottom, which matches the
        // sin/cos placement below. A negative sweep wraps through zero: start 300 and end 60 give
        // −240 + 360 = 120 degrees.
        canvas.drawArc(arcBounds, startDeg - 270, sweep < 0 ? sweep + 360 : sweep, false, strokePaint);
      }
      double theta = Math.toRadians(phases[pointIndex]);
      double phi = Math.toRadians(phases[pointIndex + 1]);
      strokePaint.setColor(Color.WHITE);
      // θ = 0 puts the dot at (mid, mid + radius), the bottom of the dial; θ = 90 moves it to the
      // left edge.
      canvas.drawPoint(mid - (radius * (float) Math.sin(theta)), mid + (radius * (float) Math.cos(theta)), strokePaint);
      strokePaint.setColor(Style.accentColor);
      canvas.drawLine(mid,
          mid,
          mid - (lineLength * (float) Math.sin(phi)),
          mid + (lineLength * (float) Math.cos(phi)),
          strokePaint);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The measure specs are ignored; the dial is always a 42-unit square.
      int size = toPixels(42);
      setMeasuredDimension(size, size);
    }
  }

  /*
   * (non-Javadoc)
   * @see android.view.View#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Minute ticks run only while the page is enabled.
    if (enabled) {
      ticker.start();
    } else {
      ticker.stop();
    }
  }

  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View view) {
    // Compared by reference against the two header icons; other views are ignored.
    if (view == menuIcon) {
      getApp().openDrawer();
    } else if (view == addIcon) {
      getApp().addPage(new AddPage(getContext()));
    }
  }
}
