/*
 * A 48 dp square view that draws a 24 dp Icon path in the accent color, centred, over a
 * pressed-color fill while pressed. The Paint is static and shared by every IconView, so its color
 * is set again on each draw.
 */
package torsavik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class IconView extends View
{
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Icon icon;

	public IconView(Context context, int resource, OnClickListener listener)
	{
		super(context);

		if (listener != null)
			setOnClickListener(listener);

		icon = Icon.load(context, resource, Style.getInstance().dpToPx(24));
		setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		// A redraw on every state change makes the pressed fill appear and clear.
		invalidate();
	}

	protected void onDraw(Canvas canvas)
	{
		if (isPressed())
			canvas.drawColor(Style.pressedColor);

		float x = getWidth() / 2f;
		float y = getHeight() / 2f;

		paint.setColor(Style.accentColor);
		// Icon paths are centred on the origin, so the canvas is moved to the view centre and back
		// afterwards.
		canvas.translate(x, y);
		canvas.drawPath(icon, paint);
		canvas.translate(-x, -y);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The measure specs are ignored, so the view is always 48 dp square.
		int size = Style.getInstance().dpToPx(48);
		setMeasuredDimension(size, size);
	}

	public void setIcon(int resource)
	{
		icon = Icon.load(getContext(), resource, Style.getInstance().dpToPx(24));
		invalidate();
	}

	public void setVisible(boolean visible)
	{
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
