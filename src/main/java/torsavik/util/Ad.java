package torsavik.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.e;
import com.google.android.gms.ads.r.b_2;

import torsavik.ui.Style;

/**
 * One ad banner for the activity. It moves into the container that createContainer put on the
 * top page, and follows the activity's lifecycle.
 */
public class Ad
{
	private final b_2 banner;

	/**
	 * The banner keeps its 320 x 50dp area: the page colour, edged in the text colour.
	 */
	public Ad(Context context, String unitId, int backgroundColor, int edgeColor)
	{
		banner = new b_2(context);
		banner.setAdUnitId(unitId);
		banner.setAdSize(new e(320, 50));

		GradientDrawable area = new GradientDrawable();
		area.setColor(backgroundColor);
		area.setStroke(Math.max(1, Style.getInstance().dpToPx(1)), Style.withAlpha(edgeColor, 0x40));
		banner.setBackground(area);
	}

	/**
	 * An empty container for a page; it takes no height while it holds no banner.
	 */
	public static View createContainer(Context context)
	{
		FrameLayout container = new FrameLayout(context);
		container.setTag(Ad.class);
		return container;
	}

	/**
	 * Puts the banner into the top page's container, or takes it out where the top page has none.
	 */
	public void attachToLayout(ViewGroup pages)
	{
		View top = pages.getChildAt(pages.getChildCount() - 1);
		ViewGroup container = top != null ? (ViewGroup) top.findViewWithTag(Ad.class) : null;
		ViewGroup parent = (ViewGroup) banner.getParent();

		if (parent != container)
		{
			if (parent != null)
				parent.removeView(banner);

			if (container != null)
				container.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		}
	}

	public void pause()
	{
		banner.pause();
	}

	public void resume()
	{
		banner.resume();
	}

	public void destroy()
	{
		banner.destroy();
		ViewGroup parent = (ViewGroup) banner.getParent();

		if (parent != null)
			parent.removeView(banner);
	}
}
