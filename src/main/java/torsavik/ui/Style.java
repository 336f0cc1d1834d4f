package torsavik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * The app's colours and sizes for one theme. The activity makes one in its setup; the colours are
 * read from the static fields, the sizes through getInstance().
 */
public class Style
{
	private static Style instance;

	/**
	 * The page fill, also given to the status and navigation bars.
	 */
	public static int foregroundColor;
	/**
	 * Text, icons and lines.
	 */
	public static int accentColor;
	public static int pressedColor;
	/**
	 * 16dp in pixels: the pages' side padding and the height of the edge shadows.
	 */
	public static int edgeHeight;

	private final float density;
	private final Paint shadowPaint = new Paint();

	public Style(Context context, boolean lightTheme)
	{
		density = context.getResources().getDisplayMetrics().density;

		foregroundColor = lightTheme ? 0xfffafafa : 0xff202124;
		accentColor = lightTheme ? 0xff202124 : 0xffe8eaed;
		pressedColor = withAlpha(accentColor, 0x20);
		edgeHeight = dpToPx(16);

		instance = this;
	}

	public static Style getInstance()
	{
		return instance;
	}

	public static int withAlpha(int color, int alpha)
	{
		return (color & 0xffffff) | (alpha << 24);
	}

	public int dpToPx(int dp)
	{
		return Math.round(dp * density);
	}

	public float scaleFloat(float dp)
	{
		return dp * density;
	}

	/**
	 * The size for TextView.setTextSize, which takes scaled pixels, so the user's font scale
	 * applies.
	 */
	public float scaleText(int sp)
	{
		return sp;
	}

	/**
	 * Shades the top and bottom edges of a scrolling view where more content lies beyond them.
	 * offset is the view's scroll position, where its visible area starts on the canvas.
	 */
	public void drawShadows(View view, Canvas canvas, boolean top, boolean bottom, int offset)
	{
		int width = view.getWidth();
		int shadow = withAlpha(accentColor, 0x20);

		if (top)
		{
			shadowPaint.setShader(new LinearGradient(0, offset, 0, offset + edgeHeight, shadow, 0, Shader.TileMode.CLAMP));
			canvas.drawRect(0, offset, width, offset + edgeHeight, shadowPaint);
		}

		if (bottom)
		{
			int end = offset + view.getHeight();
			shadowPaint.setShader(new LinearGradient(0, end - edgeHeight, 0, end, 0, shadow, Shader.TileMode.CLAMP));
			canvas.drawRect(0, end - edgeHeight, width, end, shadowPaint);
		}
	}
}
