package torsavik.ui;

import a.d.a.a_2;

import android.view.View;
import android.view.ViewGroup;

/**
 * Pages are the pager's own views, added to and removed from the container as given and matched by
 * identity.
 */
class PagerWidgetAdapter extends a_2
{
	PagerWidget pager;

	public int a()
	{
		return pager.getPageCount();
	}

	public Object a(ViewGroup container, int position)
	{
		View page = pager.getPage(position);
		container.addView(page);
		return page;
	}

	public void a(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	public boolean a(View v, Object object)
	{
		return v == object;
	}
}
