package torsavik.ui;

import a.d.a.b_2;

/**
 * Passes a(int) positions to dispatchPageSelected; the other callbacks do nothing.
 */
class PagerWidgetPageListener implements b_2.g
{
	PagerWidget pager;

	public void a(int position)
	{
		pager.dispatchPageSelected(position);
	}

	public void a(int position, float offset, int offsetPixels)
	{
	}

	public void b(int state)
	{
	}
}
