/*
 * Shows Android toasts from either text or a string resource, with a chosen, long or short
 * duration. Every method first checks the static isShow flag, so setting it to false silences all
 * toasts shown through this class across the app. The private constructor leaves only the static
 * entry points.
 */
package com.nordavik.Library.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * The flag is public and read on every call, so a change takes effect on the next toast.
	 */
	public static boolean isShow = true;

	private ToastUtils() {
	}

	public static void show(Context context, CharSequence text, int duration) {
		if (isShow)
			Toast.makeText(context, text, duration).show();
	}

	public static void showLong(Context context, CharSequence text) {
		if (isShow)
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showShort(Context context, CharSequence text) {
		if (isShow)
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId, int duration) {
		if (isShow)
			Toast.makeText(context, resId, duration).show();
	}

	public static void showLong(Context context, int resId) {
		if (isShow)
			Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showShort(Context context, int resId) {
		if (isShow)
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

}
