/*
 * Static helpers shared by the app: HTML to plain text, TreeMap merging, file and stream copying,
 * MD5 hex hashing and stream comparison, language-code lookup, cursor-row conversion, asset
 * copying, date string conversion and SQL text for logs. The methods are independent except for a
 * few chains: compareStream hashes through getMD5Hash, toString reads through readAllBytes and
 * copyAllBytes, and the date methods use isNullOrEmpty to choose a default format. Several helpers
 * catch their own exceptions and return a default such as false, 0 or the empty string instead of
 * throwing.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import hu.jalmetra.EContentViewerLib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class Toolkit {
	private final static String TAG = "Toolkit";

	/**
	 * Cleans the markup down to the basic whitelist first, then parses the result and keeps only
	 * its text.
	 */
	public static String CleanHTML(String text) {
		return Jsoup.parse(Jsoup.clean(text, Whitelist.basic())).text();
	}

	/**
	 * Mutates and returns ht2, copying in only the keys ht2 lacks, so ht2 wins on shared keys: ht1
	 * {a=1, b=2} and ht2 {b=9} give {a=1, b=9}; ht1 is left unchanged.
	 */
	public static <K, V> TreeMap<K, V> combine(TreeMap<K, V> ht1, TreeMap<K, V> ht2) {
		for (Map.Entry<K, V> e : ht1.entrySet())
			if (!ht2.containsKey(e.getKey()))
				ht2.put(e.getKey(), e.getValue());

		return ht2;
	}

	/**
	 * Overwrites dst with src's bytes and returns false on any I/O error; the finally block closes
	 * both streams again, which covers the early-exit paths.
	 */
	public static boolean copy(File src, File dst) {
		boolean res = true;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			res = false;
			e.printStackTrace();
		} catch (IOException e) {
			res = false;
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
		return res;
	}

	/**
	 * Compares the lowercase hex MD5 digests ignoring case, so 0 means the contents hash the same;
	 * since getMD5Hash returns "" on failure, two failing streams also give 0.
	 */
	public static int compareStream(InputStream in1, InputStream in2) throws IOException {
		String income = Toolkit.getMD5Hash(in1);
		String actual = Toolkit.getMD5Hash(in2);
		return income.compareToIgnoreCase(actual);
	}

	/**
	 * Each of the 13 codes maps to a fixed index of the content_lang array, so that array's order
	 * must match; an unknown code returns "". A String argument compares by content, while other
	 * CharSequence types fall back to their own equals.
	 */
	public static String convertLangCodeToString(Context context, CharSequence langcode) {
		String str = "";
		if (langcode.equals("hu")) {
			str = context.getResources().getStringArray(R.array.content_lang)[0];
		} else if (langcode.equals("en")) {
			str = context.getResources().getStringArray(R.array.content_lang)[1];
		} else if (langcode.equals("de")) {
			str = context.getResources().getStringArray(R.array.content_lang)[2];
		} else if (langcode.equals("es")) {
			str = context.getResources().getStringArray(R.array.content_lang)[3];
		} else if (langcode.equals("fr")) {
			str = context.getResources().getStringArray(R.array.content_lang)[4];
		} else if (langcode.equals("ru")) {
			str = context.getResources().getStringArray(R.array.content_lang)[5];
		} else if (langcode.equals("ro")) {
			str = context.getResources().getStringArray(R.array.content_lang)[6];
		} else if (langcode.equals("sr")) {
			str = context.getResources().getStringArray(R.array.content_lang)[7];
		} else if (langcode.equals("uk")) {
			str = context.getResources().getStringArray(R.array.content_lang)[8];
		} else if (langcode.equals("nl")) {
			str = context.getResources().getStringArray(R.array.content_lang)[9];
		} else if (langcode.equals("it")) {
			str = context.getResources().getStringArray(R.array.content_lang)[10];
		} else if (langcode.equals("pl")) {
			str = context.getResources().getStringArray(R.array.content_lang)[11];
		} else if (langcode.equals("hr")) {
			str = context.getResources().getStringArray(R.array.content_lang)[12];
		}
		return str;
	}

	/**
	 * Copies every column of the cursor's current row as a string, so the cursor must already be
	 * on a row.
	 */
	public static ContentValues convertToContentValues(Cursor cur) {
		ContentValues result = new ContentValues();
		for (int i = 0; i < cur.getColumnCount(); i++) {
			result.put(cur.getColumnName(i), cur.getString(i));
		}
		return result;
	}

	/**
	 * Starts from the asset root ("") and keeps only names ending in jpg, png, js, css, or htm
	 * followed by any number of l's, in any letter case.
	 */
	public static void copyAssets(Context ctx, String targetLocation) {
		AssetManagerHelper amh = new AssetManagerHelper(ctx);
		amh.copyAssetsFolder("", targetLocation,
				"^.+\\.(?:(?:[jJ][pP][gG])|(?:[pP][nN][gG])|(?:[jJ][sS])|(?:[cC][sS][sS])|(?:[hH][tT][mM][lL]*))$");
	}

	/**
	 * Parses in the device's default time zone; a null or empty format falls back to the default
	 * pattern, and a parse failure returns 0.
	 */
	public static long dateStringToLong(String dateString, String format) {

		String dateformat = format;
		if (isNullOrEmpty(format)) {
			dateformat = "yyyy-MM-dd HH:mm:ss";
		}
		DateFormat formatter = new SimpleDateFormat(dateformat);
		long result = 0;
		try {
			Date date = formatter.parse(dateString);
			result = date.getTime();

		} catch (ParseException e) {

		}
		return result;
	}

	/**
	 * Formats the millisecond value in the device's default time zone, using the same default
	 * pattern as dateStringToLong.
	 */
	public static String dateStringFromLong(long date, String format) {

		String dateformat = format;
		if (isNullOrEmpty(format)) {
			dateformat = "yyyy-MM-dd HH:mm:ss";
		}
		DateFormat formatter = new SimpleDateFormat(dateformat);
		String result = formatter.format(new Date(date));

		return result;
	}

	/**
	 * Lowercase hex digits used by getMD5Hash.
	 */
	private static char[] hexDigits = "0123456789abcdef".toCharArray();

	/**
	 * Closes the file stream it opens, even when hashing fails.
	 */
	public static String getMD5Hash(File input) throws IOException {

		InputStream inF1 = new FileInputStream(input);
		try {
			return getMD5Hash(inF1);
		} finally {
			inF1.close();
		}
	}

	/**
	 * When the stream supports mark, it is rewound after hashing so the caller can read it again.
	 * Any exception is printed and "" returned; on success the result is 32 lowercase hex
	 * characters.
	 */
	public static String getMD5Hash(InputStream inF1) throws IOException {
		String res = "";
		try {
			if (inF1.markSupported()) {
				inF1.mark(Integer.MAX_VALUE);
			}
			byte[] bytes = new byte[4096];
			int read;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			while ((read = inF1.read(bytes)) != -1) {
				digest.update(bytes, 0, read);
			}
			if (inF1.markSupported()) {
				inF1.reset();
			}
			byte[] messageDigest = digest.digest();
			StringBuilder sb = new StringBuilder(32);
			for (byte b : messageDigest) {
				// High nibble first, then low; masking with 0x0f undoes sign extension, so byte -1
				// becomes "ff" and byte 10 becomes "0a".
				sb.append(hexDigits[(b >> 4) & 0x0f]);
				sb.append(hexDigits[b & 0x0f]);
			}
			res = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Neither stream is closed here; the int count wraps past Integer.MAX_VALUE bytes.
	 */
	public static int copyAllBytes(InputStream in, OutputStream out) throws IOException {
		int byteCount = 0;
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
			byteCount += bytesRead;
		}
		return byteCount;
	}

	public static byte[] readAllBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyAllBytes(in, out);
		return out.toByteArray();
	}

	/**
	 * Decodes the whole stream as UTF-8 and always closes it.
	 */
	public static String toString(InputStream in) throws IOException {
		Log.d(TAG, "");
		try {
			byte[] bytes = readAllBytes(in);
			return new String(bytes, "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Only null or "" count as empty; whitespace-only strings do not.
	 */
	public static boolean isNullOrEmpty(String str) {
		return (str == null) || str.equalsIgnoreCase("");
	}

	/**
	 * A count of zero or less gives "".
	 */
	public static String repeatString(String pStr, int pCount) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < pCount; i++) {
			buf.append(pStr);
		}
		return buf.toString();
	}

	/**
	 * Replaces each "?" in order with the next value in single quotes: "a=? and b=?" with [1, 2]
	 * gives "a='1' and b='2'". Extra values are ignored, and if replaceFirst throws on a value
	 * containing $ or \, the unchanged SQL is returned.
	 */
	public static String getSqlForLogging(String sqlStr,
			ArrayList<String> values) {
		int limit = values.size();
		String helper = sqlStr;
		try {
			for (int i = 0; i < limit; i++) {
				helper = helper.replaceFirst("\\?", "\'" + values.get(i) + "\'");
			}
			sqlStr = helper;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return sqlStr;
	}

}
