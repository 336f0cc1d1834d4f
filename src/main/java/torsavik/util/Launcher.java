package torsavik.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts other apps: the market, a share and a mail.
 */
public class Launcher
{
	public static void openMarket(Context context, String appId)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
	}

	/**
	 * Shares the app's name and its store link through the system's chooser.
	 */
	public static void share(Context context, String appName, String appId)
	{
		Intent send = new Intent(Intent.ACTION_SEND)
			.setType("text/plain")
			.putExtra(Intent.EXTRA_SUBJECT, appName)
			.putExtra(Intent.EXTRA_TEXT, appName + " https://play.google.com/store/apps/details?id=" + appId);
		context.startActivity(Intent.createChooser(send, appName));
	}

	public static void sendMail(Context context, String address, String subject)
	{
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
			.putExtra(Intent.EXTRA_SUBJECT, subject));
	}
}
