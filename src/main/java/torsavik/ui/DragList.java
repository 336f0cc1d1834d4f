/*
 * A vertical list that stacks its children top to bottom at their natural heights and lets the
 * user reorder them by long-press dragging. onLongClick starts a drag by setting dragged,
 * fromIndex and toIndex. onInterceptTouchEvent then routes every touch to onTouchEvent, which
 * moves the dragged view with the finger and lays out the other children around a gap. On release
 * the child is moved to its new index and Listener.onItemMoved reports the change. While dragged
 * is set, onLayout does nothing, so the manual positions survive layout passes.
 */
package torsavik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

public class DragList extends ViewGroup implements View.OnLongClickListener
{
	private transient Paint paint;
	private Listener listener;
	/**
	 * touchY is the last finger y that moved the item. fromIndex is the item's original index.
	 * toIndex is the slot in the list without the dragged item, or -1 for the end.
	 */
	private int touchY, fromIndex, toIndex;
	private View dragged;

	public DragList(Context context, Listener listener)
	{
		super(context);
		this.listener = listener;
		setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
	}

	public void addItem(View view)
	{
		addView(view);
		// Only children added through addItem can start a drag.
		view.setOnLongClickListener(this);
	}

	protected void dispatchDraw(Canvas canvas)
	{
		if (dragged != null)
		{
			if (paint == null)
			{
				paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Style.accentColor);
			}

			// The outline spans the full width at the dragged item's bounds and is drawn before
			// the children, so they paint over it.
			canvas.drawRect(0, dragged.getTop(), getWidth(), dragged.getBottom(), paint);
		}

		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			touchY = (int) ev.getY();

		return dragged != null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Normal layout is skipped during a drag so the positions set in onTouchEvent are not
		// reset.
		if (dragged == null)
		{
			int count = getChildCount();
			int width = r - l;
			int y = 0;

			for (int i = 0; i < count; i++)
			{
				View item = getChildAt(i);
				int lower = y + item.getMeasuredHeight();

				item.layout(0, y, width, lower);
				y = lower;
			}
		}
	}

	public boolean onLongClick(View view)
	{
		dragged = view;
		view.setPressed(false);
		invalidate();

		for (int i = getChildCount() - 1; i >= 0; i--)
		{
			if (getChildAt(i) == dragged)
			{
				fromIndex = toIndex = i;

				break;
			}
		}

		playSoundEffect(SoundEffectConstants.CLICK);
		// Stops scrolling parents from taking the move events that follow.
		getParent().requestDisallowInterceptTouchEvent(true);

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int count = getChildCount() - 1;
		int height = 0;

		for (int index = count; index >= 0; index--)
		{
			View item = getChildAt(index);

			// Each item takes its natural height.
			item.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (dragged == null)
			return super.onTouchEvent(ev);

		switch (ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
			{
				int top, y = (int) ev.getY();
				int moved = y - touchY;

				if (moved == 0)
					top = dragged.getTop();
				else
				{
					top = dragged.getTop();
					// Clamped so the item stays inside the list, between 0 and height minus its
					// own height.
					top = Math.max(0, Math.min(top + moved, getHeight() - dragged.getHeight()));
				}

				if (top != dragged.getTop())
				{
					// touchY only advances when the item actually moved, so later moves are
					// measured from the last accepted point.
					touchY = y;

					dragged.layout(0, top, dragged.getWidth(), top + dragged.getHeight());
					toIndex = -1;
					moved = 0;

					int count = getChildCount();
					int width = getWidth();

					for (int i = 0; i < count; i++)
					{
						if (i != fromIndex)
						{
							View item = getChildAt(i);
							int height = item.getHeight();

							// The gap goes before the first other item whose midpoint lies below
							// the dragged top. Example: three 100 px items, dragging index 0 to
							// top 120. Item 1 is placed at 0 since 120 is not less than 50. Item 2
							// has its midpoint at 150, so toIndex becomes 1 and item 2 moves to
							// 200.
							if (toIndex == -1 && top < moved + height / 2)
							{
								toIndex = i < fromIndex ? i : i - 1;
								moved += dragged.getHeight();
							}

							if (item.getTop() != moved)
								item.layout(0, moved, width, moved + height);

							moved += height;
						}
					}
				}
			}
			break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			{
				if (fromIndex != toIndex)
				{
					removeViewAt(fromIndex);

					if (toIndex == -1)
						addView(dragged);
					else
						addView(dragged, toIndex);

					listener.onItemMoved(fromIndex, toIndex);
				}
				else
				{
					// Without a move, the item snaps back directly under its previous sibling, or
					// to the top at index 0.
					int y = toIndex == 0 ? 0 : getChildAt(toIndex - 1).getBottom();
					dragged.layout(0, y, getWidth(), y + dragged.getHeight());
					invalidate();
				}

				getParent().requestDisallowInterceptTouchEvent(false);
				dragged = null;
			}
			break;
		}

		return true;
	}

	public interface Listener
	{
		void onItemMoved(int from, int to);
	}
}
