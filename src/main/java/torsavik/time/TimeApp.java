/*
 * An activity that supplies an Ad, uses a NavigationPage as its content view, and picks the theme
 * from the "color" setting: 0 follows isLightTheme, 1 gives light, and any other value gives
 * isLight false. Style is constructed before applyTheme reads Style.foregroundColor. onCreate then
 * constructs DateTime and adds a HomePage.
 */
package torsavik.time;

import android.os.Bundle;
import android.view.View;

import torsavik.time.util.DateTime;
import torsavik.time.view.HomePage;
import torsavik.time.view.NavigationPage;
import torsavik.ui.AppActivity;
import torsavik.ui.Style;
import torsavik.util.Ad;

public class TimeApp extends AppActivity {

	@Override
	protected Ad createAd() {
		return new Ad(this, "ca-app-pub-0000000000000000/0000000000", Style.foregroundColor, Style.accentColor);
	}

	@Override
	protected View createContentView() {
		return new NavigationPage(this);
	}

	@Override
	protected void setup() {
		int setting = getSettings().getInt("color", 0);

		boolean isLight;
		if (setting == 0) {
				isLight = isLightTheme();
		} else {
			isLight = setting == 1;
		}

		// Style must be built first, because the next line reads its static foregroundColor.
		new Style(this, isLight);
		applyTheme(isLight, Style.foregroundColor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new DateTime(this);

		addPage(new HomePage(this));
	}

}
