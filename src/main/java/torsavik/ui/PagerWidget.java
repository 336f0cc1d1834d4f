/*
 * A ViewPager over a fixed list of views, wired to the helper adapter and page listener classes
 * through their pager back-reference. Page selection goes through dispatchPageSelected to the
 * Listener and to the Header's tab highlight. Scrolling updates the Header's position and offset.
 * The Header is created lazily by getHeader and draws nothing until setTabColor gives it a paint.
 * With tab children it underlines the current tab, blending toward the next tab. With no children
 * it is a thin strip whose bar slides across the full width.
 */
package torsavik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class PagerWidget extends ViewPager
{
	private Listener listener;
	private Header header;
	private List<View> pages;

	public PagerWidget(Context context, List<View> pages, Listener listener)
	{
		super(context);
		this.pages = pages;
		this.listener = listener;

		PagerWidgetAdapter adapter = new PagerWidgetAdapter();
		adapter.pager = this;
		setAdapter(adapter);

		PagerWidgetPageListener pageListener = new PagerWidgetPageListener();
		pageListener.pager = this;
		addOnPageChangeListener(pageListener);
	}

	final void dispatchPageSelected(int position)
	{
		if (listener != null)
			listener.onPageSelected(position);

		if (header != null)
			header.highlightTab(position);
	}

	protected void onPageScrolled(int position, float offset, int offsetPixels)
	{
		super.onPageScrolled(position, offset, offsetPixels);

		if (header != null)
			header.setScrollState(position, offset);
	}

	public View getPage(int index)
	{
		return pages.get(index);
	}

	public Header getHeader()
	{
		if (header == null)
			header = new Header(getContext());

		return header;
	}

	public int getPageCount()
	{
		return pages != null ? pages.size() : 0;
	}

	public void setTabColor(int color)
	{
		getHeader().setIndicatorColor(color);
	}

	private class Header extends LinearLayout implements View.OnClickListener
	{
		private Paint paint;
		private int position, selectedColor;
		private float offset;

		private Header(Context context)
		{
			super(context);
		}

		public void onClick(View v)
		{
			for (int i = getChildCount() - 1; i >= 0; i--)
			{
				if (v == getChildAt(i))
				{
					// Tab order must match page order, because child i selects page i with a
					// smooth scroll.
					setCurrentItem(i, true);
					break;
				}
			}
		}

		private void highlightTab(int position)
		{
			for (int i = getChildCount() - 1; i >= 0; i--)
			{
				// Every tab child must be a TextWidget.
				TextWidget tab = (TextWidget) getChildAt(i);
				tab.withTextColor(i == position ? selectedColor : Style.accentColor);
			}
		}

		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			if (getChildCount() == 0)
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Style.edgeHeight / 4);
			else
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		public void draw(Canvas canvas)
		{
			super.draw(canvas);

			if (paint != null && getChildCount() == 0)
			{
				int count = getPageCount();
				// With no pages there is no bar to draw.
				if (count == 0)
					return;
				int width = getWidth();
				int height = getHeight();
				int tabWidth = width / count;
				// The bar travels from 0 to width - tabWidth across the pages. Example: width 900
				// and 3 pages give tabWidth 300. Position 1 at offset 0.5 gives left = 1.5 * 600 /
				// 2 = 450.
				int left = (int) ((position + offset) * (width - tabWidth) / (count - 1));
				int scrollX = getScrollX();

				// Shifting by scrollX keeps the bar fixed relative to the visible area.
				canvas.translate(scrollX, 0);
				canvas.drawRect(left, height - Style.edgeHeight / 4, left + tabWidth, height, paint);
				canvas.translate(-scrollX, 0);
			}
			else if (paint != null)
			{
				View tab = getChildAt(position);
				float left = tab.getLeft();
				float width = tab.getRight() - left;
				int height = getHeight();

				if (offset != 0f)
				{
					// Between tabs, the left edge moves by offset times the current tab's width,
					// and the width blends toward the next tab's width. Example: widths 200 and
					// 300 at offset 0.5 give left + 100 and width 250.
					left += width * offset;
					width += (getChildAt(position + 1).getWidth() - width) * offset;
				}

				canvas.drawRect(left, height - Style.edgeHeight / 4, left + width, height, paint);
			}
		}

		private void setScrollState(int position, float offset)
		{
			this.position = position;
			this.offset = offset;
			invalidate();
		}

		private void setIndicatorColor(int color)
		{
			selectedColor = color;
			paint = new Paint();
			paint.setColor(color);
			// ViewGroups skip draw by default. Clearing willNotDraw lets the overridden draw paint
			// the indicator.
			setWillNotDraw(false);
		}
	}

	public interface Listener
	{
		void onPageSelected(int index);
	}
}
