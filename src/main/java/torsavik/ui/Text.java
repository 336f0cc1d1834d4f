package torsavik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import java.util.Locale;

/**
 * Builds styled text. Each style call applies to the piece appended last.
 */
public class Text extends android.text.SpannableStringBuilder
{
	private int start;

	/**
	 * A null piece appends nothing, and a style call after it changes nothing.
	 */
	public void appendText(CharSequence text)
	{
		start = length();

		if (text != null)
			append(text);
	}

	public void appendNewline()
	{
		appendText("\n");
	}

	public void appendSpace()
	{
		appendText(" ");
	}

	public void appendResourceText(Context context, int resource)
	{
		appendText(context.getText(resource));
	}

	/**
	 * Upper-cases the piece and keeps its styles where the length stays the same.
	 */
	public void appendUpperText(CharSequence text)
	{
		String upper = text.toString().toUpperCase(Locale.getDefault());

		if (text instanceof Spanned && upper.length() == text.length())
		{
			SpannableString styled = new SpannableString(upper);
			TextUtils.copySpansFrom((Spanned) text, 0, text.length(), null, styled, 0);
			appendText(styled);
		}
		else
			appendText(upper);
	}

	/**
	 * The icon, 24dp, drawn in the text's colour.
	 */
	public void appendIcon(Context context, int resource)
	{
		appendText("\ufffc");
		style(new IconSpan(Icon.load(context, resource, Style.getInstance().dpToPx(24))));
	}

	public void setBold()
	{
		style(new StyleSpan(Typeface.BOLD));
	}

	public void setColor(int color)
	{
		style(new ForegroundColorSpan(color));
	}

	public void setCondensed()
	{
		style(new TypefaceSpan("sans-serif-condensed"));
	}

	public void setSmallFromStart()
	{
		style(new RelativeSizeSpan(0.8f));
	}

	private void style(Object span)
	{
		if (start < length())
			setSpan(span, start, length(), SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private static class IconSpan extends ReplacementSpan
	{
		private final Icon icon;
		private final int size;

		private IconSpan(Icon icon)
		{
			this.icon = icon;
			size = Style.getInstance().dpToPx(24);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt metrics)
		{
			if (metrics != null)
			{
				// The line grows to fit the icon, centred on the text.
				Paint.FontMetricsInt font = paint.getFontMetricsInt();
				int center = (font.ascent + font.descent) / 2;
				metrics.ascent = metrics.top = Math.min(font.ascent, center - size / 2);
				metrics.descent = metrics.bottom = Math.max(font.descent, center + size / 2);
			}

			return size;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
		{
			// Icon paths are centred on the origin.
			canvas.save();
			canvas.translate(x + size / 2f, (top + bottom) / 2f);
			canvas.drawPath(icon, paint);
			canvas.restore();
		}
	}
}
