package hu.jalmetra.EContentViewer.Util;

import android.content.ContentValues;

/**
 * Typed reads from ContentValues that return the given default when the key is missing, the value
 * is null or it can not be converted (ContentValues answers null then).
 */
public class ContentValuesHelper {

	public static int getAsInteger(ContentValues values, String key, int defaultValue) {
		Integer result = values.getAsInteger(key);
		return result == null ? defaultValue : result;
	}

	public static long getAsLong(ContentValues values, String key, long defaultValue) {
		Long result = values.getAsLong(key);
		return result == null ? defaultValue : result;
	}

	public static double getAsDouble(ContentValues values, String key, double defaultValue) {
		Double result = values.getAsDouble(key);
		return result == null ? defaultValue : result;
	}

	public static String getAsString(ContentValues values, String key, String defaultValue) {
		String result = values.getAsString(key);
		return result == null ? defaultValue : result;
	}
}
