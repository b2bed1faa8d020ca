package hu.jalmetra.EContentViewer.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a directory, keeping the entry paths and overwriting existing files.
 */
public class Decompress {
	private String mZipFile;
	private String mLocation;
	private boolean mDeleteZip;

	/**
	 * deleteZip removes the zip file once every entry has been extracted.
	 */
	public Decompress(String zipFile, String location, boolean deleteZip) {
		mZipFile = zipFile;
		mLocation = location;
		mDeleteZip = deleteZip;
	}

	/**
	 * Entries whose path resolves outside the target directory (e.g. "../x") are skipped, as in
	 * ContentParser.copyFile. Any read or write failure throws and leaves the zip in place.
	 */
	public void doWork() throws IOException {
		File target = new File(mLocation);
		String root = target.getCanonicalPath() + File.separator;
		byte[] buffer = new byte[32 * 1024];

		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(mZipFile)));
		try {
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File f = new File(target, ze.getName());
				if (!f.getCanonicalPath().startsWith(root))
					continue;
				if (ze.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				try {
					int len;
					while ((len = zin.read(buffer)) > 0)
						out.write(buffer, 0, len);
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}

		if (mDeleteZip)
			new File(mZipFile).delete();
	}
}
