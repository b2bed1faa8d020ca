package hu.jalmetra.EContentViewer.Util;

import android.content.Context;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Build time of the installed APK: the time stamp of its classes.dex entry, or, when that cannot
 * be read, the time the APK file was last written.
 */
public class BuildDate {

	public static long get(Context ctx) {
		String apk = ctx.getApplicationInfo().sourceDir;
		try {
			ZipFile zf = new ZipFile(apk);
			try {
				return zf.getEntry("classes.dex").getTime();
			} finally {
				zf.close();
			}
		} catch (Exception e) {
			return new File(apk).lastModified();
		}
	}
}
