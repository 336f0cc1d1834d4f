/*
 * Provides a vertical base layout for the app's pages, with helpers for scrolling, bold
 * single-line labels and dp conversion. Nested views draw a faint centred splash icon and an inset
 * thin separator, using accent-tinted paints shared by every page. A nested receiver listens for
 * the system minute tick and calls onMinuteTick at most once per wall-clock minute.
 */
package torsavik.time.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import torsavik.time.TimeApp;
import torsavik.ui.Icon;
import torsavik.ui.Style;
import torsavik.ui.TextWidget;

abstract class AbstractPage extends LinearLayout
{
    /**
     * Static, so each Paint is built once on first draw and shared by all instances; the Style
     * colours are read only at that moment.
     */
    private static transient Paint separatorPaint;
    private static transient Paint splashPaint;

    protected final int sidePadding;

    public AbstractPage(Context context)
    {
        super(context);

        sidePadding = Style.edgeHeight;

        setOrientation(VERTICAL);
        setBackgroundColor(Style.foregroundColor);
    }

    protected HorizontalScrollView wrapInScroll(Context context, View view)
    {
        HorizontalScrollView scroller = new HorizontalScrollView(context);

        // Filling the viewport stretches a child narrower than the screen to its width, so
        // scrolling only starts when the child is wider.
        scroller.setFillViewport(true);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroller.addView(view);

        return scroller;
    }

    protected TextWidget createTextWidget(int resource)
    {
        TextWidget item = new TextWidget(getContext());

        item.withTextResource(resource);
        item.singleLineEllipsis();
        item.matchWidth();
        item.makeBold();

        return item;
    }

    /**
     * Empty by default; subclasses override it to refresh time-dependent content, and they receive
     * the current epoch milliseconds.
     */
    protected void onMinuteTick(long millis)
    {
        // override me!
    }

    protected int toPixels(int dp)
    {
        return Style.getInstance().dpToPx(dp);
    }

    protected final TimeApp getApp()
    {
        return (TimeApp)getContext();
    }

    protected class SplashView extends View
    {
        private Icon icon;

        AbstractPage owner;

        protected SplashView(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            int centerY, centerX, height;

            // The icon shows only when the view is more than eight side paddings tall. With
            // sidePadding 20 px, it needs over 160 px.
            height = getHeight();

            //---- The display is tall and has room for a splash icon?

            if (height > owner.sidePadding * 8)
            {
                if (splashPaint == null)
                {
                    splashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    splashPaint.setColor(Style.withAlpha(Style.accentColor, 24));
                }

                centerX = getWidth() / 2;
                centerY = height / 2;

                canvas.translate(centerX, centerY);
                canvas.drawPath(icon, splashPaint);
                canvas.translate(-centerX, -centerY);
            }
        }
    }

    protected class Separator extends View
    {
        protected Separator(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            if (separatorPaint == null)
            {
                 separatorPaint = new Paint();
                 separatorPaint.setColor(Style.withAlpha(Style.accentColor, 32));
            }

            // Fills the full height across the width minus sidePadding on each side. A 400 px view
            // with 20 px padding gets a bar from x 20 to 380.
            canvas.drawRect(sidePadding, 0, getWidth() - sidePadding, getHeight(), separatorPaint);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec)
        {
             // Takes the offered width and a height of one dp, kept to at least one pixel so a
             // conversion that rounds to zero cannot hide the line.
             setMeasuredDimension(MeasureSpec.getSize(widthSpec), Math.max(1, toPixels(1)));
        }
    }

    protected class Ticker extends BroadcastReceiver
    {
        private int lastMinute;

        protected Ticker()
        {
            start();
        }

        protected void start()
        {
            getContext().registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
            // Runs one check straight away, so the page updates on start instead of waiting up to
            // a minute for the first broadcast. Context and intent are unused, so nulls are
            // accepted.
            onReceive(null, null);
        }

        protected void stop()
        {
            try
            {
                getContext().unregisterReceiver(this);
            }
            catch (IllegalArgumentException ignore)
            {
                // receiver was not registered
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            int minutes;
            long now;

            now = System.currentTimeMillis();
            // Whole minutes since the epoch. Comparing them with the last seen value drops repeat
            // calls within one minute, such as a start right after a broadcast.
            minutes = (int) (now / 60000);

            if (lastMinute != minutes)
            {
                lastMinute = minutes;
                onMinuteTick(now);
            }
        }
    }
}
