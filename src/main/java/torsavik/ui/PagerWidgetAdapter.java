/*
 * Adapts the pager's own view list: instantiateItem adds the existing view to the container,
 * destroyItem removes it, and the view itself serves as the page key. A page view must not already
 * have a parent when added, or addView throws.
 */
package torsavik.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class PagerWidgetAdapter extends PagerAdapter
{
	PagerWidget pager;

	public int getCount()
	{
		return pager.getPageCount();
	}

	public Object instantiateItem(ViewGroup container, int position)
	{
		View page = pager.getPage(position);
		container.addView(page);
		return page;
	}

	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	public boolean isViewFromObject(View v, Object object)
	{
		return v == object;
	}
}
