package hu.jalmetra.EContentViewer.Util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Copies files out of the APK's assets.
 */
public class AssetManagerHelper {

	static final String TAG = "AssetManagerHelper";

	/**
	 * Folders the system itself lists at the asset root; they are never copied.
	 */
	private static final List<String> SYSTEM_FOLDERS = Arrays.asList("images", "sounds", "webkit");

	private AssetManager mAssets;

	public AssetManagerHelper(Context ctx) {
		mAssets = ctx.getAssets();
	}

	/**
	 * Copies every file under assetDir ("" is the asset root) whose name matches fileNameRegex
	 * into targetDir, keeping the sub-folder structure and overwriting what is there. An asset
	 * path counts as a folder when it lists entries. Returns false when a file could not be
	 * copied; the rest are still copied.
	 */
	public boolean copyAssetsFolder(String assetDir, String targetDir, String fileNameRegex) {
		boolean result = true;
		String[] names;
		try {
			names = mAssets.list(assetDir);
		} catch (IOException e) {
			Log.e(TAG, "list " + assetDir + ": " + e);
			return false;
		}
		for (String name : names) {
			String assetPath = assetDir.length() == 0 ? name : assetDir + "/" + name;
			String[] children;
			try {
				children = mAssets.list(assetPath);
			} catch (IOException e) {
				children = null;
			}
			if (children != null && children.length > 0) {
				if (!(assetDir.length() == 0 && SYSTEM_FOLDERS.contains(name))) {
					result &= copyAssetsFolder(assetPath, targetDir + File.separator + name, fileNameRegex);
				}
			} else if (name.matches(fileNameRegex)) {
				result &= copyFile(assetPath, new File(targetDir, name));
			}
		}
		return result;
	}

	private boolean copyFile(String assetPath, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			target.getParentFile().mkdirs();
			in = mAssets.open(assetPath);
			out = new FileOutputStream(target);
			Toolkit.copyAllBytes(in, out);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copy " + assetPath + ": " + e);
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
