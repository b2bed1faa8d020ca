package hu.jalmetra.EContentViewer.Util;

import java.io.File;

public class Path {

	/**
	 * Joins two path parts with a single separator, e.g. ("/data/app", "/tmp/x.zip") gives
	 * "/data/app/tmp/x.zip" and ("sql", "create") gives "sql/create". Trailing separators are
	 * dropped.
	 */
	public static String combine(String path1, String path2) {
		return new File(path1, path2).getPath();
	}
}
