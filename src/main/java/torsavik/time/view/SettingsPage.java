/*
 * Shows the settings screen: a back button and five options, each a SettingItem that stores the
 * index of its chosen entry as an int under its own preference key. Tapping an item opens a
 * single-choice dialog. Picking a different entry saves the index, relabels the item and calls the
 * page's onClick. There, only the theme item does more, by restarting the app; the back icon pops
 * this page.
 */
package torsavik.time.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import torsavik.time.R;
import torsavik.ui.HeaderPane;
import torsavik.ui.IconView;
import torsavik.ui.ScrollWidget;
import torsavik.ui.Text;
import torsavik.ui.TextWidget;

class SettingsPage extends AbstractPage implements View.OnClickListener {
  private IconView backIcon;
  private SettingItem calcSetting;
  private SettingItem tempSetting;
  private SettingItem precipSetting;
  private SettingItem windSetting;
  private SettingItem themeSetting;

  public SettingsPage(final Context context) {
    super(context);
    addView(new HeaderPane(context, backIcon = new IconView(context, R.raw.ic_back, this),
        createTextWidget(R.string.settings)));
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    // Array order fixes the stored numbers: for "calc", civil is 0, nautical 1 and astronomical 2.
    // HomePage reads this index on every update.
    layout.addView(calcSetting = new SettingItem(context, R.string.dawndusk, new int[] { R.string.civil,
        R.string.nautical, R.string.astronomical }, "calc", this));
    layout.addView(new Separator(context));
    layout.addView(tempSetting = new SettingItem(context, R.string.temperature, new int[] { R.string.celsius,
        R.string.fahrenheit }, "temp", this));
    layout.addView(precipSetting = new SettingItem(context, R.string.precipitation, new int[] { R.string.mm,
        R.string.inch }, "precip", this));
    layout.addView(windSetting = new SettingItem(context, R.string.windspeed, new int[] { R.string.mps, R.string.kmph,
        R.string.mph, R.string.kn, R.string.ftps }, "speed", this));
    layout.addView(new Separator(context));
    layout.addView(themeSetting = new SettingItem(context, R.string.theme, new int[] { R.string.auto, R.string.light,
        R.string.dark }, "color", this));
    addView(new ScrollWidget(context, layout));
  }

  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View view) {
    if (view == backIcon) {
      getApp().popPage();
    } else if (view == calcSetting) {
    } else if (view == tempSetting) {
    } else if (view == precipSetting) {
    } else if (view == windSetting) {
    } else if (view == themeSetting) {
      getApp().restart();
    }
  }

  private class SettingItem extends TextWidget implements View.OnClickListener, DialogInterface.OnClickListener {
    private String title;
    private String[] options;
    private View.OnClickListener listener;
    /**
     * Index into options, loaded from the setting with 0 as the default. It is used directly to
     * pick the label, so it must lie within options.
     */
    private int selected;
    private String prefKey;

    private SettingItem(Context context, int titleId, int[] optionIds, String prefKey, View.OnClickListener listener) {
      super(context);
      this.title = getResources().getString(titleId);
      this.listener = listener;
      options = new String[optionIds.length];
      for (int i = 0; i < options.length; i++) {
        options[i] = getResources().getString(optionIds[i]);
      }
      this.prefKey = prefKey;
      selected = getApp().getSettings().getInt(prefKey, 0);
      withStandardPadding();
      setOnClickListener(this);
      updateLabel();
    }

    /**
     * The label reads "title: option", built from the current selected index.
     */
    private void updateLabel() {
      Text text = new Text();
      text.appendText(title);
      text.appendText(": ");
      text.appendText(options[selected]);
      text.setBold();
      setText(text);
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     * int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // which is the index of the tapped row in options. The dialog closes on any tap, and
      // choosing the current entry again saves nothing and skips the callback.
      dialog.dismiss();
      if (selected != which) {
        getApp().savePreferences(prefKey, selected = which);
        updateLabel();
        if (listener != null)
          listener.onClick(this);
      }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
      // A new dialog is built on each tap with the current choice pre-checked, and this item
      // receives the chosen index.
      new AlertDialog.Builder(getContext()).setTitle(title)
          .setSingleChoiceItems(options, selected, this).create().show();
    }
  }
}
