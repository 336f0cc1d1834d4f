/*
 * Base activity that keeps a stack of page views in a FrameLayout, where the last child is the top
 * page and the only one visible and enabled. When createContentView returns a panel, the stack is
 * wrapped in a DrawerLayout with that panel on the start edge. onCreate calls the subclass hooks
 * in the order setup, createAd (only when no "purchase" setting is stored), then
 * createContentView. addPage, popPage and setPage each hide the keyboard, call onPageShown for the
 * new top page and re-attach the Ad object. The back key finishes on a held press, otherwise
 * closes the drawer first and then pops pages.
 */
package torsavik.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import torsavik.util.Ad;

public abstract class AppActivity extends Activity implements DrawerLayout.DrawerListener
{
	/**
	 * Page stack. Its own enabled flag doubles as a first-resume marker read by onResume.
	 */
	private FrameLayout content;
	private DrawerLayout drawer;
	private Ad ad;

	@Override
	public void onDrawerStateChanged(int state)
	{
		// The keyboard is hidden as soon as the user starts dragging the drawer, not only when it
		// is opened through openDrawer.
		if (state == DrawerLayout.STATE_DRAGGING)
			hideKeyboard();
	}

	/**
	 * Pushes a page. The previous top stays in the stack so popPage can reveal it again.
	 */
	public void addPage(View page)
	{
		hideKeyboard();

		int pages = content.getChildCount();

		if (pages > 0)
		{
			View view = content.getChildAt(pages - 1);
			// INVISIBLE keeps the old page laid out, and disabling it turns off its input while it
			// is covered.
			view.setVisibility(View.INVISIBLE);
			view.setEnabled(false);
		}

		content.addView(page);
		page.setVisibility(View.VISIBLE);
		page.requestFocus();
		onPageShown(page);

		if (ad != null)
			ad.attachToLayout(content);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset)
	{
	}

	@SuppressLint("NewApi")
	protected void applyTheme(boolean lightTheme, int decorFill)
	{
		// Material themes are used on Lollipop and later, Holo before that. setTheme only affects
		// views created after it, so this must run before onCreate builds the content, for example
		// from setup.
		setTheme(
		Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
		? (lightTheme
			? android.R.style.Theme_Material_Light_NoActionBar
			: android.R.style.Theme_Material_NoActionBar)
		: (lightTheme
			? android.R.style.Theme_Holo_Light_NoActionBar
			: android.R.style.Theme_Holo_NoActionBar));

		// On M and later both system bars take decorFill. A light theme also asks for dark bar
		// icons so they stay readable on a light fill.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Window w = getWindow();
			w.setStatusBarColor(decorFill);
			w.setNavigationBarColor(decorFill);

			if (lightTheme)
				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR |View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	public void closeDrawer()
	{
		if (drawer != null)
			drawer.closeDrawers();
	}

	protected abstract Ad createAd();

	protected abstract View createContentView();

	protected abstract void setup();

	public SharedPreferences getSettings()
	{
		// Activity preferences are keyed by the activity class, so each subclass gets its own file.
		return getPreferences(MODE_PRIVATE);
	}

	private void hideKeyboard()
	{
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(content.getWindowToken(), 0);
	}

	protected boolean isLightTheme()
	{
		// Light unless the system night mode is exactly YES, so an undefined night mode counts as
		// light.
		return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
	}

	public View findPage(Class<?> pageClass)
	{
		// Scans from the top of the stack down, so the topmost matching page wins. Returns null if
		// none matches.
		for (int i = content.getChildCount() - 1; i >= 0; i--)
		{
			View page = content.getChildAt(i);
	
			if (pageClass.isInstance(page))
				return page;
		}

		return null;
	}

	public void openDrawer()
	{
		if (drawer != null)
		{
			hideKeyboard();
			drawer.openDrawer(Gravity.START);
		}
	}

	public View popPage()
	{
		int pages = content.getChildCount();

		// The last page is never popped. The null result lets onKeyDown fall through to the
		// default back handling.
		if (pages <= 1)
			return null;

		hideKeyboard();

		View old = content.getChildAt(pages - 1);
		View now = content.getChildAt(pages - 2);

		// The removed page is disabled. The page under it is made visible, focused and enabled,
		// mirroring what addPage undid.
		content.removeView(old);
		old.setEnabled(false);
		now.setVisibility(View.VISIBLE);
		now.requestFocus();
		now.setEnabled(true);
		onPageShown(now);

		if (ad != null)
			ad.attachToLayout(content);

		return now;
	}

	protected void onCreate(Bundle state)
	{
		super.onCreate(state);

		// setup runs before content exists, so it must not call the page methods, which all use
		// content.
		setup();

		// The Ad object exists only while the "purchase" setting is absent, which is why every
		// later use is null-checked.
		if (getSettings().getString("purchase", null) == null)
			ad = createAd();

		content = new FrameLayout(this);
		// Starts disabled so the first onResume enables the container itself rather than a page.
		content.setEnabled(false);

		// This local holds the drawer panel and shadows the DrawerLayout field.
		View drawer = createContentView();

		if (drawer == null)
			setContentView(content);
		else
		{
			this.drawer = new DrawerLayout(this);
			this.drawer.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Panel width is 280 dp converted to pixels. At 480 dpi that is 480 * 280 / 160 = 840
			// px.
			this.drawer.addView(drawer, new DrawerLayout.LayoutParams(getResources().getDisplayMetrics().densityDpi * 280 / DisplayMetrics.DENSITY_DEFAULT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
			this.drawer.setDrawerListener(this);
			setContentView(this.drawer);
		}
	}

	protected void onDestroy()
	{
		if (ad != null)
			ad.destroy();

		super.onDestroy();
	}

	@Override
	public void onDrawerClosed(View drawerView)
	{
	}

	@Override
	public void onDrawerOpened(View drawerView)
	{
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A repeat count above zero means back is being held, which finishes the activity
			// whatever pages are stacked.
			if (event.getRepeatCount() > 0)
			{
				finish();

				return true;
			}

			// An open drawer is closed before any page is popped.
			if (drawer != null && drawer.isDrawerOpen(Gravity.START))
			{
				closeDrawer();

				return true;
			}

			// With only one page left, popPage returns null and the key goes to super, which by
			// default finishes the activity.
			if (popPage() != null)
				return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			// Menu and search are consumed even when there is no drawer, in which case openDrawer
			// does nothing.
			openDrawer();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onPageShown(View page)
	{
	}

	protected void onPause()
	{
		super.onPause();
		// The top page is disabled while paused. onResume enables it again.
		content.getChildAt(content.getChildCount() - 1).setEnabled(false);

		if (ad != null)
			ad.pause();
	}

	protected void onResume()
	{
		super.onResume();

		// On the first resume after onCreate only the container is enabled. On later resumes the
		// top page disabled in onPause is enabled again.
		if (!content.isEnabled())
			content.setEnabled(true);
		else
			content.getChildAt(content.getChildCount() - 1).setEnabled(true);

		if (ad != null)
			ad.resume();
	}

	public void restart()
	{
		// Finishes and relaunches the same concrete class, with a "restarted" extra the new
		// instance can check.
		finish();
		startActivity(new Intent(this, getClass())
			.putExtra("restarted", true));
	}

	/**
	 * Takes alternating name and value arguments, e.g. ("a", 1, "b", null) stores int a=1 and
	 * removes b. An unsupported value type throws before commit, so nothing from the call is
	 * written. An odd argument count fails on the missing value.
	 */
	public void savePreferences(Object... nameValueList)
	{
		SharedPreferences.Editor editor = getSettings().edit();

		for (int i = 0; i < nameValueList.length; i += 2)
		{
			String name = (String) nameValueList[i];
			Object value = nameValueList[i + 1];

			if (value == null)
				editor.remove(name);
			else
			{
				if (value instanceof String)
					editor.putString(name, (String) value);
				else if (value instanceof Boolean)
					editor.putBoolean(name, (Boolean) value);
				else if (value instanceof Integer)
					editor.putInt(name, (Integer) value);
				else if (value instanceof Long)
					editor.putLong(name, (Long) value);
				else if (value instanceof Float)
					editor.putFloat(name, (Float) value);
				else
					throw new IllegalArgumentException();
			}
		}

		// commit writes synchronously.
		editor.commit();
	}

	public void setPage(View page)
	{
		int pages = content.getChildCount();

		if (pages != 0)
		{
			// The stack is emptied before addPage, so the new page becomes the only entry and
			// nothing is left to hide.
			content.getChildAt(pages - 1).setEnabled(false);
			content.removeAllViews();
		}

		addPage(page);
	}
}
