/*
 * Stores update timestamps and auto-update switches for events and sights in the same
 * "preferences" file MyPreferences uses. Each setter commits right away. Missing timestamps read
 * as 0, and missing switches read as true, so auto update is on until it is turned off.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.SharedPreferences;

/* > projektfüggő változat */
public class Prefs {
	private static final String PREFS_NAME = "preferences";
	/**
	 * The key string matches MyPreferences.KEY_LAST_UPDATE, so both classes touch one entry.
	 */
	public static final String KEY_LAST_UPDATE = "last_update";
	public static final String KEY_LAST_SIGHT_UPDATE = "last_sights_update";
	public static final String KEY_AUTO_UPDATE = "auto_update";
	public static final String KEY_SIGHTS_AUTO_UPDATE = "sights_auto_update";

	public static void saveLastEventUpdate(Context context, long val) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_LAST_UPDATE, val);
		editor.commit();
	}

	public static long getLastEventUpdate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_LAST_UPDATE, 0);
	}

	public static void saveLastSightUpdate(Context context, long val) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_LAST_SIGHT_UPDATE, val);
		editor.commit();
	}

	public static long getLastSightUpdate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(KEY_LAST_SIGHT_UPDATE, 0);
	}

	public static void saveAutoUpdate(Context context, boolean val) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_AUTO_UPDATE, val);
		editor.commit();
	}

	public static boolean isAutoUpdate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to true, unlike MyPreferences.getBoolean, which reads the same key with default
		// false.
		return prefs.getBoolean(KEY_AUTO_UPDATE, true);
	}

	public static void saveSightsAutoUpdate(Context context, boolean val) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_SIGHTS_AUTO_UPDATE, val);
		editor.commit();
	}

	public static boolean isSightsAutoUpdate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(KEY_SIGHTS_AUTO_UPDATE, true);
	}

}
