/*
 * A ListView that serves as its own adapter. Subclasses turn each item into a view in
 * createItemView, and setContent swaps the backing list and tells registered observers, including
 * the ListView, that the data is invalidated. isEnabled returns false for every row, so rows are
 * not selectable or clickable. draw adds edge shadows where content is scrolled out of view.
 */
package torsavik.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public abstract class ListWidget<E> extends ListView implements ListAdapter
{
	private List<E> items;
	private DataSetObservable observable;

	protected ListWidget(Context context)
	{
		super(context);
		observable = new DataSetObservable();
		setAdapter(this);
	}

	public boolean areAllItemsEnabled()
	{
		return false;
	}

	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		int count = getChildCount();

		if (count != 0)
		{
			Style.getInstance().drawShadows(
			this, canvas,
			getFirstVisiblePosition() != 0 || getChildAt(0).getTop() < 0,
			getLastVisiblePosition() != getCount() - 1 || getChildAt(count - 1).getBottom() > getHeight(),
			0);
		}
	}

	public abstract View createItemView(View convertView, E item);

	public int getCount()
	{
		return items != null ? items.size() : 0;
	}

	public E getItem(int index)
	{
		// Only valid after setContent. Before that getCount is 0, so the list never asks.
		return items.get(index);
	}

	public long getItemId(int index)
	{
		// Ids are positions, and hasStableIds reports them as stable.
		return index;
	}

	public int getItemViewType(int index)
	{
		return 0;
	}

	public View getView(int index, View convertView, ViewGroup parent)
	{
		return createItemView(convertView, getItem(index));
	}

	public int getViewTypeCount()
	{
		return 1;
	}

	public boolean hasStableIds()
	{
		return true;
	}

	public boolean isEmpty()
	{
		return getCount() == 0;
	}

	public boolean isEnabled(int index)
	{
		return false;
	}

	public void registerDataSetObserver(DataSetObserver observer)
	{
		observable.registerObserver(observer);
	}

	public void setContent(List<E> items)
	{
		// The list is stored by reference.
		this.items = items;
		observable.notifyInvalidated();
	}

	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		observable.unregisterObserver(observer);
	}
}
