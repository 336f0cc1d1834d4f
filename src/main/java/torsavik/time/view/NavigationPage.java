/*
 * Builds the navigation drawer: a header with the launcher icon, the app name and the installed
 * version name, then a scrollable column of links. createLink makes each icon-plus-label row and
 * routes its clicks to onClick. onClick closes the drawer, then opens the settings page or hands
 * the market, share or feedback-mail action to Launcher.
 */
package torsavik.time.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import torsavik.time.R;
import torsavik.ui.ScrollWidget;
import torsavik.ui.Style;
import torsavik.ui.Text;
import torsavik.ui.TextWidget;
import torsavik.util.Launcher;

/**
 * Navigation drawer
 */
public class NavigationPage extends AbstractPage implements View.OnClickListener {
  private TextWidget settingsLink;
  private TextWidget marketLink;
  private TextWidget shareLink;
  private TextWidget mailLink;
  private LinearLayout linksLayout;

  public NavigationPage(Context context) {
    super(context);

    LinearLayout headerLayout = new LinearLayout(context);
    headerLayout.setGravity(Gravity.CENTER_VERTICAL);
    ImageView icon = new ImageView(context);
    icon.setImageResource(R.mipmap.ic_launcher);
    int appIconSize = toPixels(48);
    // The box is the 48-unit icon plus sidePadding on each side, matching the padding set on the
    // icon, so the image keeps its 48-unit size.
    int iconBoxSize = sidePadding + appIconSize + sidePadding;
    icon.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);
    headerLayout.addView(icon, new LinearLayout.LayoutParams(iconBoxSize, iconBoxSize));
    Text header = new Text();
    header.appendResourceText(context, R.string.app_name);
    header.setBold();
    try {
      // The line break is appended before the lookup, so if getPackageInfo throws, the header
      // keeps the name and an empty second line.
      header.appendText("\n");
      header.appendText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
    } catch (Throwable t) {

    }
    TextWidget headerWidget = new TextWidget(context);
    headerWidget.withText(header);
    headerLayout.addView(headerWidget);
    addView(headerLayout);

    linksLayout = new LinearLayout(context);
    linksLayout.setOrientation(LinearLayout.VERTICAL);

    linksLayout.addView(settingsLink = linkWithResId(context, R.raw.ic_settings, R.string.settings));
    TextWidget creditWidget = new TextWidget(context);
    Text credit = new Text();
    credit.appendResourceText(context, R.string.credit);
    credit.setSmallFromStart();
    creditWidget.withText(credit);
    creditWidget.withStandardPadding();
    // The credit's own links are coloured with the accent colour and are not routed through this
    // page's onClick.
    creditWidget.withLinks(Style.accentColor);
    linksLayout.addView(creditWidget);
    // Weighted spacer: at least sidePadding tall, and it takes any spare height linksLayout is
    // given, which pushes the market, share and mail links below it.
    linksLayout.addView(new View(context), new LinearLayout.LayoutParams(0, sidePadding, 1f));
    linksLayout.addView(marketLink = linkWithResId(context, R.raw.ic_market, R.string.market));
    linksLayout.addView(shareLink = linkWithResId(context, R.raw.ic_share, R.string.share));
    linksLayout.addView(mailLink = linkWithResId(context, R.raw.ic_mail, R.string.mail));

    addView(new ScrollWidget(context, linksLayout));
  }

  /**
   * Resolves the label from a string resource and passes it to createLink.
   */
  private TextWidget linkWithResId(Context context, int iconResId, int textId) {
    return createLink(context, iconResId, getResources().getText(textId));
  }

  private TextWidget createLink(Context context, int iconResId, CharSequence label) {
    TextWidget textWidget = new TextWidget(context);
    Text text = new Text();
    text.appendIcon(context, iconResId);
    text.appendSpace();
    text.appendText(label);
    textWidget.setText(text);
    textWidget.withStandardPadding();
    textWidget.singleLineEllipsis();
    // Every link shares this page's listener, and onClick tells them apart by reference.
    textWidget.withClickListener(this);
    return textWidget;
  }

  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View view) {
    // The drawer is closed first on every click, including one that matches no link.
    getApp().closeDrawer();
    if (settingsLink == view) {
      getApp().addPage(new SettingsPage(getContext()));
    } else if (marketLink == view) {
      // "torsavik.time" is used as the app's id for both the market and share links.
      Launcher.openMarket(getContext(), "torsavik.time");
    } else if (shareLink == view) {
      String appName = getResources().getString(R.string.app_name);
      Launcher.share(getContext(), appName, "torsavik.time");
    } else if (mailLink == view) {
      // The app name goes along with a fixed feedback address.
      Launcher.sendMail(getContext(), "feedback@mail.example", getResources().getString(R.string.app_name));
    }
  }
}
