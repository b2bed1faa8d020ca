/*
 * Keeps per-user app state in the private SharedPreferences file "preferences": quiz state, last
 * viewed pages, favourite and rated pages, font size, push token, push channels and named
 * booleans. Lists and objects are stored as Gson JSON strings. Each list change reads the whole
 * list, changes it in memory and writes it back with commit(), which writes synchronously. The two
 * list-item methods turn stored page ids into list item ids through MyContentDAO.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.bean.QuizState;
import hu.jalmetra.EContentViewer.dao.MyContentDAO;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;

import java.lang.reflect.Type;
import java.util.ArrayList;

/* > projektfüggő változat */
public class MyPreferences {

	/**
	 * Prefs uses the same file name, so both classes read and write one shared store.
	 */
	private static final String PREFS_NAME = "preferences";
	public static final String KEY_QUIZ_STATE = "quiz_state";
	private static final String KEY_LAST_PAGES = "last_pages";
	private static final String KEY_FAVOURITE_PAGES = "favourite_pages";
	private static final String KEY_RATED_PAGES = "rated_pages";
	private static final String KEY_INTERESTED_CATEGORIES = "interested_categories";
	private static final String KEY_FAVOURITE_CATEGORIES = "favourite_categories";
	private static final String KEY_FONT_SIZE = "font_size";
	public static final String KEY_GCM_TOKEN = "gcm_token";
	public static final String KEY_PUSH_CHANNELS = "push_channels";
	public static final String KEY_LOGIN = "login";
	public static final String KEY_BEACONS = "beacons";
	/**
	 * "last_update" and "auto_update" are the same strings Prefs uses, where they hold a long and
	 * a boolean.
	 */
	public static final String KEY_LAST_UPDATE = "last_update";
	public static final String KEY_AUTO_UPDATE = "auto_update";
	

	
	public static QuizState getQuizState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 		Gson gson = new Gson();

 		// With nothing stored, json is null and Gson returns null. A parse error is swallowed and
 		// also gives null, so callers must handle a null QuizState.
 		String json = sp.getString(KEY_QUIZ_STATE, null) ;
		QuizState quizState = null;
		try {
			quizState = gson.fromJson(json, QuizState.class);

 		} catch (Exception e) {
		}
		return quizState;
	}

	public static void saveQuizState(Context context, QuizState quizState) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
 		Gson gson = new Gson();

 		// A null quizState is saved as the text "null", which getQuizState reads back as null.
 		String json = gson.toJson(quizState) ;
 		editor.putString(KEY_QUIZ_STATE, json);
 		
 		editor.commit();
	}

	// az utoljára nézett tartalom azonosítók
	public static ArrayList<Integer> getLastPages(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 		Gson gson = new Gson();

 		String json = sp.getString(KEY_LAST_PAGES, null) ;

 		ArrayList<Integer> lastPages = new ArrayList<Integer>();
		if (json != null) {
			// A TypeToken carries the element type past erasure; without it Gson would fill the
			// list with non-Integer values. A missing key gives a new empty list.
			Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
			lastPages = gson.fromJson(json, type);
		}
		return lastPages;
	}
	
	private static void saveLastPages(Context context, ArrayList<Integer> lastPages) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
 		Gson gson = new Gson();

 		String json = gson.toJson(lastPages) ;
 		editor.putString(KEY_LAST_PAGES, json);
 		editor.commit();
	}

	public static void addLastPage(Context context, int pageId) {
		ArrayList<Integer> lastPages = MyPreferences.getLastPages(context);
		// The list keeps first-view order with no size limit. For example, stored [3,7]: adding 7
		// saves [3,7] again, and adding 9 saves [3,7,9].
		if (lastPages.contains(pageId) == false) {
			lastPages.add(pageId);
		}
		saveLastPages(context, lastPages);
	}

	// ----------------------- kedvencek kezelése -------------------------------
	// kedvenc oldalak
	public static ArrayList<Integer> getFavouritePages(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 		Gson gson = new Gson();

 		String json = sp.getString(KEY_FAVOURITE_PAGES, null) ;

 		ArrayList<Integer> favouritePages = new ArrayList<Integer>();
		if (json != null) {
			Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
			favouritePages = gson.fromJson(json, type);
		}
		return favouritePages;
	}

	private static void saveFavouritePages(Context context, ArrayList<Integer> favouritePages) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
 		Gson gson = new Gson();

 		String json = gson.toJson(favouritePages) ;
 		editor.putString(KEY_FAVOURITE_PAGES, json);
 		editor.commit();
	}

	public static void addFavouritePage(Context context, int pageId) {
		ArrayList<Integer> favoritePages = MyPreferences.getFavouritePages(context);
		if (favoritePages.contains(pageId) == false) {
			favoritePages.add(pageId);
		}
		saveFavouritePages(context, favoritePages);
	}

	public static void removeFavouritePage(Context context, int pageId) {
		ArrayList<Integer> favoritePages = MyPreferences.getFavouritePages(context);
		// Integer.valueOf selects remove(Object) rather than remove(int index). For example, with
		// [5,2], removing page 2 leaves [5]; removing by index would take out position 2 instead.
		favoritePages.remove(Integer.valueOf(pageId));
		saveFavouritePages(context, favoritePages);
	}

	public static boolean isFavouritePage(Context context, int pageId) {
		ArrayList<Integer> favoritePages = MyPreferences.getFavouritePages(context);
		if (favoritePages.contains(pageId)) {
			return true;
		}
		return false;
	}

	// értékelt oldalak
	public static ArrayList<Integer> getRatedPages(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 		Gson gson = new Gson();

 		String json = sp.getString(KEY_RATED_PAGES, null) ;

 		ArrayList<Integer> ratedPages = new ArrayList<Integer>();
		if (json != null) {
			Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
			ratedPages = gson.fromJson(json, type);
		}
		return ratedPages;
	}

	public static boolean isRatedPage(Context context, int pageId) {
		ArrayList<Integer> ratedPages = MyPreferences.getRatedPages(context);
		if (ratedPages.contains(pageId)) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the favourite page ids, while the rated variant below uses a different DAO query. Both
	 * query through the application context; the context argument is used only to read the stored
	 * ids.
	 */
	public static ArrayList<Integer> getFavouriteListItems(Context context, String locale) {

		// kedvenc oldalak azonosítói
		ArrayList<Integer> nextPageIds = getFavouritePages(context);

		// a listaelemek közül az ezen oldalakhoz tartozó azonosítók kiválasztása
		ArrayList<Integer> listItemIds = MyContentDAO
				.getInstance(ApplicationContext.getAppContext())
				.selectFavouriteItemIdsByContentIds(nextPageIds, locale);

		return listItemIds;
	}

	public static ArrayList<Integer> getRatedListItems(Context context, String locale) {

		// értékelt oldalak azonosítói
		ArrayList<Integer> nextPageIds = getRatedPages(context);

		// a listaelemek közül az ezen oldalakhoz tartozó azonosítók kiválasztása
		ArrayList<Integer> listItemIds = MyContentDAO
				.getInstance(ApplicationContext.getAppContext())
				.selectListItemIdsByNextPageIds(nextPageIds, locale);

		return listItemIds;
	}

	public static void saveFontSize(Context context, int fontSize) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
 		try {
 			editor.putInt(KEY_FONT_SIZE, fontSize);
 			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getFontSize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 		// The font size is 100 until one is saved.
 		return sp.getInt(KEY_FONT_SIZE, 100);
	}

	public static void saveGCMToken(Context context, String gcmToken) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
 		try {
 			editor.putString(KEY_GCM_TOKEN, gcmToken);
 			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getGCMToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 		// An unsaved token reads as an empty string, not null.
 		return sp.getString(KEY_GCM_TOKEN, "");
	}

	public static void savePushChannels(Context context, ArrayList<PushChannel> channels) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
 		Gson gson = new Gson();

 		String json = gson.toJson(channels) ;
 		
 		editor.putString(KEY_PUSH_CHANNELS, json);
 		editor.commit();
		
	}

	public static ArrayList<PushChannel> getPushChannels(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

 		Gson gson = new Gson();

 		// The default is an empty string, so json is never null here. Gson parses an empty string
 		// to null, so with nothing saved this returns null rather than an empty list.
 		String json = sp.getString(KEY_PUSH_CHANNELS, "") ;
 		ArrayList<PushChannel> channels = null;
		if (json != null) {
			Type type = new TypeToken<ArrayList<PushChannel>>() {}.getType();
			channels = gson.fromJson(json, type);
		}

		return channels;
	}
	
	public static void saveBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public static boolean getBoolean(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A key never saved reads false. Through this method "auto_update" therefore reads false,
		// while Prefs.isAutoUpdate reads true for the same missing key.
		return prefs.getBoolean(key, false);
	}
}
