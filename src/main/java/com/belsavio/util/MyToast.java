/*
 * Shows short toasts through one shared static Toast. Each call cancels the toast still showing,
 * so rapid messages replace each other rather than queue. The Top variants place the toast at the
 * top edge, offset 100 pixels down, and the int overloads take a string resource id.
 */
package com.belsavio.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {
	private static Toast ctoast;

	public static void showToast(Context context, String msg) {
		if (ctoast != null)
			ctoast.cancel();
		ctoast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		ctoast.show();
	}

	public static void showToast(Context context, int msgid) {
		if (ctoast != null)
			ctoast.cancel();
		ctoast = Toast.makeText(context, msgid, Toast.LENGTH_SHORT);
		ctoast.show();
	}

	public static void showToastTop(Context context, String msg) {
		if (ctoast != null)
			ctoast.cancel();
		ctoast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		ctoast.setGravity(Gravity.TOP, 0, 100);
		ctoast.show();
	}

	public static void showToastTop(Context context, int msgid) {
		if (ctoast != null)
			ctoast.cancel();
		ctoast = Toast.makeText(context, msgid, Toast.LENGTH_SHORT);
		ctoast.setGravity(Gravity.TOP, 0, 100);
		ctoast.show();
	}
}
