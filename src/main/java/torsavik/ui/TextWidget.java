package torsavik.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A TextView in the app's colour and size, set up by its with... calls.
 */
public class TextWidget extends TextView
{
	public TextWidget(Context context)
	{
		super(context);
		setTextColor(Style.accentColor);
		setTextSize(Style.getInstance().scaleText(16));
	}

	public void alignEnd()
	{
		setGravity(Gravity.END);
	}

	public void centerText()
	{
		setGravity(Gravity.CENTER);
	}

	public void makeBold()
	{
		setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Weight 1 in a row: it takes the width that the other views leave.
	 */
	public void matchWidth()
	{
		setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public void singleLineEllipsis()
	{
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * Clickable, with the pressed colour behind it while pressed.
	 */
	public void withClickListener(OnClickListener listener)
	{
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Style.pressedColor));
		setBackground(background);
		setOnClickListener(listener);
	}

	/**
	 * Web addresses in the text become links in the given colour.
	 */
	public void withLinks(int color)
	{
		setLinkTextColor(color);
		Linkify.addLinks(this, Linkify.WEB_URLS);
	}

	public void withPadding(int left, int top, int right, int bottom)
	{
		setPadding(left, top, right, bottom);
	}

	public void withStandardPadding()
	{
		int padding = Style.edgeHeight;
		setPadding(padding, padding, padding, padding);
	}

	public void withText(CharSequence text)
	{
		setText(text);
	}

	public void withTextColor(int color)
	{
		setTextColor(color);
	}

	public void withTextResource(int resource)
	{
		setText(resource);
	}
}
