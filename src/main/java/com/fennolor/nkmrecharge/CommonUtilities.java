package com.fennolor.nkmrecharge;

import android.content.Context;
import android.content.Intent;

import com.fennolor.nkmrecharge.mdl.BaseUrl;

/**
 * Shared constants and helpers for GCM registration and message display.
 */
public final class CommonUtilities {


	static BaseUrl bu = new BaseUrl();
	private static  String baseurl = bu.getBase_urllink();
	public static final  String SERVER_URL = baseurl+"/register_gcm/create";

	/**
	 * Google API project id registered to use GCM.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "MOBISTATIC";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION =
			"com.fennolor.nkmrecharge.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_filename = "filename";


	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 * @param filename file name sent along with the message.
	 */
	static void displayMessage(Context context, String message, String filename) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_filename,filename);
		context.sendBroadcast(intent);
	}
}
