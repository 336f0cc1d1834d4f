package torsavik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scrolls a page's content vertically and fills the height that the page's other views leave.
 */
public class ScrollWidget extends ScrollView
{
	public ScrollWidget(Context context, View content)
	{
		super(context);
		// Content shorter than the page is stretched to its height, so weighted views inside fill it.
		setFillViewport(true);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		addView(content);
	}

	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		int scrollY = getScrollY();
		Style.getInstance().drawShadows(this, canvas, scrollY > 0, canScrollVertically(1), scrollY);
	}
}
