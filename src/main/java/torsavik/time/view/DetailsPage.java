/*
 * Shows one saved location as a page. A header carries the city, region and time zone, with an
 * edit action and a delete action. Below it sit the location's date and time, its sun event times
 * and a phase line; these are redrawn by `onMinuteTick` until a picked date replaces them. When
 * the location has a place path, a forecast chart follows. It starts from `Weather` for that path
 * and the "detailed" setting, and an `Updater` downloads a `Forecast` in the background only when
 * that `Weather` reports itself stale. The constructor must create every view before `ticker`,
 * because the tick path writes into `dateText`, `sunTimesLayout` and `phaseLine`.
 */
package torsavik.time.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import torsavik.time.R;
import torsavik.time.model.Location;
import torsavik.time.model.SunTime;
import torsavik.time.model.Weather;
import torsavik.time.net.Forecast;
import torsavik.time.util.DateTime;
import torsavik.time.util.Painter;
import torsavik.ui.EditWidget;
import torsavik.ui.HeaderPane;
import torsavik.ui.Icon;
import torsavik.ui.IconView;
import torsavik.ui.ScrollWidget;
import torsavik.ui.Style;
import torsavik.ui.Text;
import torsavik.ui.TextWidget;
import torsavik.util.Ad;

/**
 * The page is its own click listener for every icon and its own date listener for the picker
 * dialog, so `onClick` tells the icons apart by reference.
 */
class DetailsPage extends AbstractPage implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * The location shown; `EditDialog` changes its place in place and the home page is told to
     * refresh it.
     */
    private Location location;
    /**
     * Set to null once a date is picked, so `setEnabled` can no longer restart it and overwrite
     * the chosen date.
     */
    private Ticker ticker;

    private IconView backIcon;
    private IconView deleteIcon;
    private IconView editIcon;
    private IconView dateIcon;
    private IconView detailsIcon;

    private TextWidget headerText;
    private TextWidget dateText;
    private TextWidget titleText;
    private LinearLayout sunTimesLayout;

    private LinearLayout contentLayout;
    private PhaseLine phaseLine;
    private WeatherView weatherView;

    private ProgressBar progressBar;

    public DetailsPage(Context context, Location location) {
        super(context);
        this.location = location;
        // The "detailed" preference defaults to false and picks both the toggle icon and the
        // forecast resolution passed to `Weather`.
        boolean forecastDetailed = getApp().getSettings().getBoolean("detailed", false);

        backIcon = new IconView(context, R.raw.ic_back, this);
        deleteIcon = new IconView(context, R.raw.ic_delete, this);

        titleText = new TextWidget(context);
        titleText.withText(location.getCity());
        titleText.singleLineEllipsis();
        titleText.matchWidth();
        titleText.makeBold();
        addView(new HeaderPane(context, backIcon, titleText, deleteIcon));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        headerText = new TextWidget(context);
        headerText.withStandardPadding();
        editIcon = new IconView(context, R.raw.ic_edit, this);
        contentLayout.addView(buildRow(headerText, editIcon));
        // Called only after `headerText` exists, because it writes straight into that widget.
        updateHeader();

        contentLayout.addView(new Separator(context));

        dateText = new TextWidget(context);
        dateText.withStandardPadding();
        dateIcon = new IconView(context, R.raw.ic_date, this);
        contentLayout.addView(buildRow(dateText, dateIcon));

        phaseLine = new PhaseLine(context);
        contentLayout.addView(phaseLine);

        sunTimesLayout = new LinearLayout(context);
        contentLayout.addView(wrapInScroll(context, sunTimesLayout));

        String placePath = location.getPlacePath();
        if (placePath != null && !placePath.isEmpty()) {
            contentLayout.addView(new Separator(context));

            // Underscores become spaces and the label splits after its last slash, giving a small
            // prefix line and a bold last segment. For "Land/Region/Some_Town" that is
            // "Land/Region/" then "Some Town". With no slash, `lastIndexOf` gives -1, so `slash`
            // is 0 and the prefix is empty.
            String label = placePath.replace('_', ' ');
            int slash = label.lastIndexOf("/") + 1;
            Text place = new Text();
            place.appendText(label.substring(0, slash));
            place.setSmallFromStart();
            place.appendNewline();
            place.appendText(label.substring(slash));
            place.setBold();
            place.setSmallFromStart();

            TextWidget placeWidget = new TextWidget(context);
            placeWidget.withText(place);
            placeWidget.withPadding(sidePadding, sidePadding, 0, 0);
            // progressBar, detailsIcon and weatherView exist only when the place path is non-empty.
            // Updater and the detailsIcon click branch depend on them, and without them
            // detailsIcon stays null and never matches a clicked view.
            progressBar = HeaderPane.createProgressBar(context);
            // `ic_more` is shown while the detailed forecast is on and `ic_less` while it is off;
            // `onClick` swaps them on each toggle.
            detailsIcon = new IconView(context, forecastDetailed ? R.raw.ic_more : R.raw.ic_less, this);
            contentLayout.addView(buildRow(placeWidget, progressBar, detailsIcon));

            weatherView = new WeatherView(context);

            contentLayout.addView(wrapInScroll(context, weatherView));
        }

        addView(new ScrollWidget(context, contentLayout));
        addView(Ad.createContainer(context));

        // The chart first shows whatever `Weather` yields for this path and resolution. A download
        // starts only when that data reports itself stale.
        if (placePath != null && !placePath.isEmpty()) {
            Weather weather = new Weather(context, placePath, forecastDetailed);
            weatherView.setWeather(weather);
            if (weather.isStale()) {
                // The `Updater` runs itself from its constructor, so no reference is kept.
                new Updater(forecastDetailed);
            }
        }

        ticker = new Ticker();
    }

    /**
     * The left view gets layout weight 1, so it takes all width the right-hand views leave and
     * pushes them to the row's end. The right-hand views keep their own sizes.
     */
    private LinearLayout buildRow(View leftView, View... right) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(leftView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        for (View view : right) {
            row.addView(view);
        }
        return row;
    }

    /**
     * Rebuilds the row of sun events from scratch on each call. Event slots 0 to 4 pair by index
     * with the dawn-to-dusk labels. A slot whose time is 0 is skipped, so fewer than five columns
     * can appear. The shared weight-1 params split the row evenly among the columns that remain.
     */
    private void showSunTimes(SunTime times, boolean showPhaseLineDot) {
        sunTimesLayout.removeAllViews();

        TimeZone zone = location.getTimeZone();
        long[] eventTimes = times.getEventTimes();
        int[] labelIds = { R.string.dawn, R.string.sunrise, R.string.noon, R.string.sunset, R.string.dusk };

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT, 1);

        for (int i = 0; i < 5; i++) {
            if (eventTimes[i] != 0) {
                TextWidget timeLabel = new TextWidget(getContext());

                Text sb = new Text();
                sb.appendResourceText(getContext(), labelIds[i]);
                sb.setSmallFromStart();
                sb.setBold();
                sb.appendNewline();
                sb.appendUpperText(DateTime.formatTime(zone, eventTimes[i]));
                sb.setBold();
                timeLabel.withText(sb);

                timeLabel.withPadding(sidePadding, 0, sidePadding, sidePadding);
                timeLabel.centerText();
                sunTimesLayout.addView(timeLabel, params);
            }
        }

        // `showPhaseLineDot` controls only the accent marker that `PhaseLine` draws for the
        // current time.
        phaseLine.setPhases(times.getArcs(), showPhaseLineDot);
    }

    /**
     * Builds two lines: the bold city with the region appended directly after it, then the bold
     * zone ID followed by the zone's display name in the default locale, both small.
     */
    private void updateHeader() {
        Text header = new Text();
        header.appendText(location.getCity());
        header.setBold();
        String region = location.getRegion();
        if (region != null) {
            // No separator is added here. `EditDialog` strips the region's first two characters
            // before editing and rejoins with ", " when saving.
            header.appendText(region);
        }
        TimeZone timeZone = location.getTimeZone();
        header.appendNewline();
        header.appendText(timeZone.getID());
        header.setBold();
        header.setSmallFromStart();
        header.appendText(" \u00b7 " + timeZone.getDisplayName());
        header.setSmallFromStart();
        headerText.withText(header);
    }

    /**
     * Writes three lines into `dateText`: the long date with the weekday, the time, and the sun
     * description for that instant. It then refreshes the event row and the phase line with the
     * now marker.
     */
    @Override
    protected void onMinuteTick(long nowTime) {
        // Show current date/time in the location's time zone
        TimeZone timeZone = location.getTimeZone();
        Text sb = new Text();
        sb.appendUpperText(DateTime.formatLongDate(timeZone, nowTime));
        sb.setSmallFromStart();
        // The calendar starts in the device zone. `setTimeZone` makes the next `get` recompute the
        // same instant in the location's zone. For example, a device in UTC+1 at Monday 23:30 and
        // a location in UTC+10 give `home` 2 and `local` 3, so the weekday is bolded.
        Calendar cal = Calendar.getInstance();
        int home = cal.get(Calendar.DAY_OF_WEEK);
        cal.setTimeZone(timeZone);
        int local = cal.get(Calendar.DAY_OF_WEEK);
        sb.appendText(" \u00b7 " + DateTime.weekdayName(local));
        sb.setSmallFromStart();
        if (home != local) {
            sb.setBold();
        }
        sb.appendNewline();
        sb.appendUpperText(DateTime.formatTime(timeZone, nowTime));
        sb.setBold();
        // The "calc" preference, default 0, selects the sun calculation handed to `getSunTime`;
        // `onDateSet` passes the same value.
        SunTime times = location.getSunTime(nowTime, getApp().getSettings().getInt("calc", 0));
        sb.appendNewline();
        sb.appendUpperText(times.describe(getResources()));
        sb.setSmallFromStart();
        dateText.withText(sb);
        showSunTimes(times, true);
    }

    @Override
    public void onClick(View view) {
        if (view == backIcon) {
            getApp().popPage();
        } else if (view == deleteIcon) {
            // `popPage` returns the page now on top, which is cast to `HomePage`. The location is
            // removed only after this page has been popped.
            HomePage home = (HomePage) getApp().popPage();
            home.removeLocation(location);
        } else if (view == editIcon) {
            new EditDialog(getContext());
        } else if (view == dateIcon) {
            Calendar cal = Calendar.getInstance(location.getTimeZone());
            // The picker opens on today's date in the location's zone. `Calendar.MONTH` is
            // zero-based, as `DatePickerDialog` expects.
            DatePickerDialog dialog = new DatePickerDialog(getContext(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } else if (view == detailsIcon) {
            // Flips the stored preference and swaps the icon. It then rebuilds `Weather` for the
            // new resolution and downloads when stale. The scroll returns to the start because the
            // chart's width and columns change.
            boolean forecastDetailed = !getApp().getSettings().getBoolean("detailed", false);

            getApp().savePreferences("detailed", forecastDetailed);

            detailsIcon.setIcon(forecastDetailed ? R.raw.ic_more : R.raw.ic_less);

            Weather weather = new Weather(getContext(), location.getPlacePath(), forecastDetailed);
            weatherView.setWeather(weather);
            if (weather.isStale()) {
                new Updater(forecastDetailed);
            }

            // The cast holds because `wrapInScroll` put `weatherView` directly inside a
            // `HorizontalScrollView`; any other parent would throw here.
            HorizontalScrollView scroll = (HorizontalScrollView) weatherView.getParent();
            scroll.smoothScrollTo(0, 0);
        }
    }

    /**
     * Replaces the live display with a chosen day. The date line has no time and no sun
     * description, and `showSunTimes` gets false so the now marker is hidden.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Stop showing current location date/time
        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }
        TimeZone zone = location.getTimeZone();
        Calendar cal = Calendar.getInstance(zone);
        // `set(year, month, day)` leaves the hour and minute from `getInstance` unchanged. The
        // instant used is therefore the picked day at the current clock time in the location's
        // zone.
        cal.set(year, month, day);
        Date date = cal.getTime();
        Text sb = new Text();
        sb.appendUpperText(DateTime.formatLongDate(zone, date.getTime()));
        sb.setBold();
        dateText.withText(sb);
        SunTime times = location.getSunTime(date.getTime(), getApp().getSettings().getInt("calc", 0));
        showSunTimes(times, false);
    }

    /**
     * Starts or stops the ticker along with the page's enabled state, but only while no date has
     * been picked.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (ticker != null) {
            if (enabled) {
                ticker.start();
            } else {
                ticker.stop();
            }
        }
    }

    /**
     * Builds and shows the dialog from its constructor, so callers keep no reference. It is also a
     * `Runnable`, so `post(this)` can request the keyboard once the dialog is on screen.
     */
    private class EditDialog implements Runnable, DialogInterface.OnClickListener {
        private EditWidget cityEdit;
        private EditWidget regionEdit;

        private EditDialog(Context context) {
            LinearLayout fields = new LinearLayout(context);
            fields.setOrientation(LinearLayout.VERTICAL);

            cityEdit = new EditWidget(context);
            fields.addView(cityEdit);
            cityEdit.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);
            regionEdit = new EditWidget(context);
            fields.addView(regionEdit);
            regionEdit.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);

            AlertDialog dialog = new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).setView(fields).create();
            dialog.show();

            cityEdit.setTextSilently(location.getCity());
            String region = location.getRegion();
            if (region != null) {
                // `substring(2)` drops the first two characters, so a region stored as ", North"
                // is edited as "North" and saved back with ", ".
                regionEdit.setTextSilently(region.substring(2));
            }

            // `post` queues `run` on the page's UI thread, so the keyboard request follows the
            // dialog's display instead of racing it.
            post(this);
        }

        /**
         * Reached only from the OK button, because Cancel has a null listener. A null city leaves
         * everything unchanged.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            String city = cityEdit.getContent();
            String region = regionEdit.getContent();
            if (city == null) {
                return;
            }
            if (region != null) {
                city += ", " + region;
            }
            // The page then refreshes its header, its title and the home page's entry, since all
            // three show the place text.
            location.setPlace(city);
            updateHeader();
            titleText.withText(location.getCity());
            ((HomePage) getApp().findPage(HomePage.class)).refreshLocation(location);
        }

        @Override
        public void run() {
            cityEdit.showKeyboard();
        }
    }

    /**
     * Draws the forecast as equal-width columns, one per item. From top to bottom it draws day
     * labels grouped across columns, clock times, symbols, a temperature curve with values,
     * precipitation bars, wind bars with arrows, and a pressure curve with values. Unit labels sit
     * just right of the last column.
     */
    private class WeatherView extends View {
        private Weather weather;
        private final Calendar calendar = Calendar.getInstance();
        private final DateFormat monthFormat = new SimpleDateFormat("MMM d, EEEE", Locale.getDefault());
        private final NumberFormat decFormat = new DecimalFormat("#,##0.#");
        private final NumberFormat intFormat = NumberFormat.getIntegerInstance();
        private final Painter painter = new Painter();
        private final Icon arrow;

        /**
         * The formatters use the location's zone, so items are grouped by the location's calendar
         * day.
         */
        private WeatherView(Context context) {
            super(context);
            TimeZone zone = location.getTimeZone();
            calendar.setTimeZone(zone);
            monthFormat.setTimeZone(zone);
            arrow = Icon.load(getContext(), R.raw.ic_arrow, toPixels(16));
        }

        /**
         * A value of exactly 0 shows as a minus sign (U+2212). Values below 10 keep one decimal,
         * so 2.46 gives "2.5". Larger values are whole numbers, so 12.7 gives "13".
         */
        private String formatValue(float value) {
            if (value == 0) {
                return "\u2212";
            } else {
                NumberFormat format = value < 10 ? decFormat : intFormat;
                return format.format(value);
            }
        }

        private void setWeather(Weather weather) {
            this.weather = weather;
            // The layout is requested because `onMeasure` derives the view's width from the item
            // count.
            requestLayout();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (weather == null || weather.isEmpty()) {
                return;
            }

            int n = weather.size();
            int imageSize = toPixels(38);
            int arrowSize = toPixels(16);
            int plotHeight = toPixels(24);

            /* Minimum cell width to fit a temperature label such as -10° */
            int minWidthPixels = (int) painter.measureText("-10\u00b0", 16, true) + 1;

            float y = sidePadding;
            int cellWidth = Math.max(imageSize, minWidthPixels);
            String lastMonth = null;
            int monthStart = 0;
            // Runs to `n` inclusive so the final group is flushed when `month` is null. For days
            // A,A,A,B,B, the pass at `i` 3 draws A across cells 0 to 2 with no divider. The pass
            // at `i` 5 draws B across cells 3 to 4, with a divider at cell 3 because `monthStart`
            // is not 0.
            for (int i = 0; i <= n; i++) {
                String month = null;
                if (i != n) {
                    Weather.Item weatherItem = weather.get(i);
                    // Despite the names, the pattern formats month, day and weekday, so groups
                    // change with each calendar day.
                    month = monthFormat.format(weatherItem.getDate());
                    if (i == 0) {
                        lastMonth = month;
                        continue;
                    } else if (month.equals(lastMonth)) {
                        continue;
                    }
                }
                painter.drawTextFitted(canvas, lastMonth, 13, true, sidePadding + monthStart * cellWidth, y, (i - monthStart) * cellWidth);
                if (monthStart != 0) {
                    painter.drawLine(canvas, sidePadding + monthStart * cellWidth, y, getHeight() - 2 * sidePadding);
                }
                lastMonth = month;
                monthStart = i;
            }

            y += painter.getTextHeight(13);

            TimeZone timeZone = location.getTimeZone();
            for (int i = 0; i < n; i++) {
                painter.drawTextFitted(canvas, DateTime.formatClock(timeZone, weather.get(i).getTime()), 13, false, sidePadding + i * cellWidth, y, cellWidth);
            }

            y += painter.getTextHeight(13) + sidePadding;
            Context context = getContext();
            for (int i = 0; i < n; i++) {
                Bitmap bm = weather.get(i).loadSymbol(context);
                painter.drawBitmap(canvas, bm, sidePadding + i * cellWidth, y, cellWidth, cellWidth);
            }

            y += sidePadding + cellWidth;

            // Points sit at cell centres. Heights are measured down from the top of the plot band,
            // with the maximum at 0 and the minimum at `plotHeight`. With min 2, max 10 and a
            // value of 6, the height is 24dp*(1-0.5), about 12dp. If all values are equal, the
            // curve and its band are skipped.
            float min = weather.minTemperature();
            float diff = weather.maxTemperature() - min;
            if (diff != 0) {
                float[] arc = new float[n * 2];
                for (int i = 0; i < n; i++) {
                    arc[i * 2] = sidePadding + (i + 0.5f) * cellWidth;
                    arc[i * 2 + 1] = plotHeight * (1 - ((weather.get(i).getTemperature() - min) / diff));
                }
                painter.drawArea(canvas, arc, sidePadding, y, n * cellWidth, plotHeight);
                y += plotHeight;
            }

            SharedPreferences p = getApp().getSettings();
            // The "temp" index selects both the conversion in `temperatureIn` and the letter in
            // the C/F array.
            int tempUnitId = p.getInt("temp", 0);

            for (int i = 0; i < n; i++) {
                painter.drawTextFitted(canvas, intFormat.format(weather.get(i).temperatureIn(tempUnitId)) + "\u00b0", 16, true, sidePadding + i * cellWidth, y, cellWidth);
            }
            String temperatureUnit = new String[] { "C", "F" } [tempUnitId];
            // The unit is drawn past the last column, into the extra width `onMeasure` reserves
            // using the text "m/s".
            painter.drawText(canvas, temperatureUnit, 16, false, sidePadding + n * cellWidth, y);

            y += painter.getTextHeight(16) + sidePadding;

            // Bars rise from `bottomY` in proportion to the period's maximum. With a maximum of
            // 4mm, a 1mm item is `plotHeight`/4 tall. Zero items get no bar, and the whole section
            // is skipped when every value is 0.
            float maxPrecip = weather.maxPrecipitation();
            if (maxPrecip != 0) {
                float bottomY = y + plotHeight;
                for (int i = 0; i < n; i++) {
                    Weather.Item item = weather.get(i);
                    float mm = item.getPrecipitation();
                    if (mm != 0) {
                        int color = item.rainColor();
                        painter.drawBar(canvas, color, sidePadding + (i + 0.5f) * cellWidth, bottomY, sidePadding, plotHeight * mm / maxPrecip);
                    }
                }
                int precipUnitId = p.getInt("precip", 0);
                for (int i = 0; i < n; i++) {
                    painter.drawTextFitted(canvas, formatValue(weather.get(i).precipitationIn(precipUnitId)), 13, true, sidePadding + i * cellWidth, bottomY, cellWidth);
                }
                String precipUnit = new String[] { "mm", "\"" } [precipUnitId];
                painter.drawText(canvas, precipUnit, 13, false, sidePadding + n * cellWidth, bottomY);

                y = bottomY + (painter.getTextHeight(13) + sidePadding);
            }

            // Built the same way as precipitation, using the speed unit index that selects one of
            // five labels. Below the values, an arrow in each column is rotated by that item's
            // wind direction.
            float maxWind = weather.maxWindSpeed();
            if (maxWind != 0) {
                float bottomY = y + plotHeight;
                for (int i = 0; i < n; i++) {
                    Weather.Item item = weather.get(i);
                    float mps = item.getWindSpeed();
                    if (mps != 0) {
                        int color = item.windColor();
                        painter.drawBar(canvas, color, sidePadding + (i + 0.5f) * cellWidth, bottomY, sidePadding, plotHeight * mps / maxWind);
                    }
                }
                int speedUnitId = p.getInt("speed", 0);
                for (int i = 0; i < n; i++) {
                    painter.drawTextFitted(canvas, formatValue(weather.get(i).windSpeedIn(speedUnitId)), 13, true, sidePadding + i * cellWidth, bottomY, cellWidth);
                }
                String windUnit = new String[] { "m/s", "km/h", "mph", "kn", "ft/s" } [speedUnitId];
                painter.drawText(canvas, windUnit, 13, false, sidePadding + n * cellWidth, bottomY);

                y = bottomY + painter.getTextHeight(13);

                for (int i = 0; i < n; i++) {
                    Weather.Item item = weather.get(i);
                    painter.drawRotatedPath(canvas, arrow, sidePadding + (i + 0.5f) * cellWidth, y + arrowSize / 2f, item.getWindDirection());
                }

                y += arrowSize + sidePadding;
            }

            // Uses the same curve scaling as temperature. The value row is drawn even when all
            // pressures are equal and the curve is skipped.
            min = weather.minPressure();
            diff = weather.maxPressure() - min;
            if (diff != 0) {
                float[] arc = new float[n * 2];
                for (int i = 0; i < n; i++) {
                    arc[i * 2] = sidePadding + (i + 0.5f) * cellWidth;
                    arc[i * 2 + 1] = plotHeight * (1 - ((weather.get(i).getPressure() - min) / diff));
                }
                painter.drawArea(canvas, arc, sidePadding, y, n * cellWidth, plotHeight);
                y += plotHeight;
            }

            for (int i = 0; i < n; i++) {
                Weather.Item item = weather.get(i);
                // Adding 0.5 before the int cast rounds half up for positive values, so 1013.6
                // becomes "1014".
                painter.drawTextFitted(canvas, String.valueOf((int) (item.getPressure() + 0.5f)), 13, true, sidePadding + i * cellWidth, y, cellWidth);
            }
            painter.drawText(canvas, "hPa", 13, false, sidePadding + n * cellWidth, y);
         }

        /**
         * The size ignores the parent's specs. Width is 38dp per item plus side padding and the
         * "m/s" text width, or 0 with no weather. Height is fixed to hold every section even when
         * some are skipped.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measuredWidth = 0;

            if (weather != null) {
                measuredWidth = weather.size() * toPixels(38) + 2 * sidePadding;
                measuredWidth += (int) painter.measureText("m/s", 16, false);
            }

            int measuredHeight = (int) (painter.getTextHeight(16) + 5 * painter.getTextHeight(13) + toPixels(38) + toPixels(24) * 4 + toPixels(16) + 7 * sidePadding);

            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * A 6dp-high strip. `phases` holds triples of colour, start and end on a 0 to 360 scale,
     * followed by two trailing positions: a white point, and a vertical accent line drawn when
     * `showNow` is true.
     */
    private class PhaseLine extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int[] phases;
        private boolean showNow;

        private PhaseLine(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Style.getInstance().scaleFloat(3));
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        private void setPhases(int[] phases, boolean showNow) {
            this.phases = phases;
            this.showNow = showNow;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (phases == null) {
                return;
            }
            float width = getWidth() - 2 * sidePadding;
            float midY = getHeight() / 2f;
            // `d` is pixels per unit, so a width of 360px gives `d` = 1.
            float d = width / 360;
            int n = phases.length - 2;
            // Steps by three while `i` stays below `length` - 2, which keeps the two trailing
            // positions out of the segment loop.
            for (int i = 0; i < n; i += 3) {
                paint.setColor(phases[i]);
                float startX = sidePadding + phases[i + 1] * d;
                float endX = sidePadding + phases[i + 2] * d;
                // A phase that wraps past the right edge continues from the left edge
                if (endX <= startX) {
                    // For a triple of (c, 300, 60) at `d` = 1, this draws 300 to 360 and then 0 to
                    // 60.
                    canvas.drawLine(startX, midY, sidePadding + width, midY, paint);
                    startX = sidePadding;
                }
                canvas.drawLine(startX, midY, endX, midY, paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawPoint(sidePadding + phases[n] * d, midY, paint);
            if (showNow) {
                paint.setColor(Style.accentColor);
                float x = sidePadding + phases[n + 1] * d;
                canvas.drawLine(x, 0, x, 2 * midY, paint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = toPixels(6);
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * Fetches a `Forecast` off the UI thread and delivers its result back on the UI thread. It
     * runs only when the place path is non-empty, because it uses `progressBar`, `detailsIcon` and
     * `weatherView`.
     */
    private class Updater extends AsyncTask<Void, Void, Void> {
        private boolean detailed;
        private Forecast result;

        private Throwable error;

        private Updater(boolean detailed) {
            this.detailed = detailed;
            progressBar.setVisibility(View.VISIBLE);
            // Hiding the toggle during a download keeps a second toggle, and a second `Updater`,
            // from starting before this one finishes.
            detailsIcon.setVisibility(View.GONE);
            execute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                result = new Forecast(location.getPlacePath(), detailed);
            } catch (Throwable t) {
                error = t;
            }
            return null;
        }

        /**
         * Restores the icons first in both outcomes. An error shows its localized message as a
         * toast. Otherwise the new weather is saved before it is shown.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
            detailsIcon.setVisibility(View.VISIBLE);
            if (error != null) {
                Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            } else {
                Weather weather = result.getWeather();
                weather.save(getContext());
                weatherView.setWeather(weather);
            }
        }
    }

}
