/*
 * A horizontal bar 56 dp tall that centres its children vertically and skips null views passed to
 * the constructor. createProgressBar builds a 48 dp square indeterminate spinner, padded by
 * Style.edgeHeight, that starts GONE until the caller shows it.
 */
package torsavik.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class HeaderPane extends LinearLayout
{
	public HeaderPane(Context context, View... views)
	{
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Style.getInstance().dpToPx(56)));

		for (View view : views)
		{
			if (view != null)
				addView(view);
		}
	}

	public static ProgressBar createProgressBar(Context context)
	{
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);

		Style style = Style.getInstance();
		int viewHeight = style.dpToPx(48);
		int padding = Style.edgeHeight;

		progress.setLayoutParams(new LinearLayout.LayoutParams(viewHeight, viewHeight));
		progress.setPadding(padding, padding, padding, padding);
		progress.setVisibility(View.GONE);

		return progress;
	}
}
