/*
 * Whenever the system UI visibility changes, reapplies immersive fullscreen flags to the
 * activity's decor view so the bars hide again. The activity field must be set before the listener
 * is registered.
 */
package torsavik.ui;

import android.view.View;

class DecorVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
	AppActivity activity;

	public void onSystemUiVisibilityChange(int visibility)
	{
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
}
