package torsavik.ui;

import android.support.v4.view.ViewPager;

/**
 * Passes selected positions to dispatchPageSelected; the other callbacks do nothing.
 */
class PagerWidgetPageListener implements ViewPager.OnPageChangeListener
{
	PagerWidget pager;

	public void onPageSelected(int position)
	{
		pager.dispatchPageSelected(position);
	}

	public void onPageScrolled(int position, float offset, int offsetPixels)
	{
	}

	public void onPageScrollStateChanged(int state)
	{
	}
}
