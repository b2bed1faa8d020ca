package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.Callable;

import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MySettings;
import hu.jalmetra.EContentViewer.Activity.RSSFeedItemListActivity;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;

import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewerLib.R;

/**
 * The library's Application: process-wide settings (kept in the SharedPreferences file
 * "application"), the content server's address and the start of the shared singletons.
 * The app's own Application (MyApplicationContext) extends it and installs the project's parser.
 */
public class ApplicationContext extends Application {

	private static final String PREFS = "application";
	private static final String FW_VERSION = "3";

	private static ApplicationContext instance = null;

	/** List page id -> ids of the next pages of its children. */
	public static final SparseArray<ArrayList<Integer>> parentNextPages = new SparseArray<ArrayList<Integer>>();
	public static Activity splashActivity = null;
	public static String EVENT_IMAGES_DIR = null;

	private static Locale currentLocale = null;
	private static boolean ready = true;

	private Activity mActiveActivity = null;
	protected PageFactory mPageFactory = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		EVENT_IMAGES_DIR = getFilesDir().getAbsolutePath() + File.separator + "images";
		new File(EVENT_IMAGES_DIR).mkdirs();
		new File(getAppPath()).mkdirs();
		currentLocale = new Locale(getAppLang());
	}

	public static ApplicationContext getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	private static SharedPreferences prefs() {
		return instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Starts the shared singletons and the database; safe to call at every start.
	 */
	public static void initialize() throws Exception {
		SharedContext.initInstance();
		instance.initComponents();
		DatabaseHandler.getInstance(getAppContext());
		updateLanguage();
	}

	/** Creates the content parser and the page factory; the app's subclass installs its own. */
	protected void initComponents() {
		ContentParser.initInstance(this);
		PageFactory.initInstance(this);
		mPageFactory = PageFactory.getInstance();
	}

	public static PageFactory getPageFactory() {
		if (instance.mPageFactory == null) {
			instance.initComponents();
		}
		return instance.mPageFactory;
	}

	public static Class<? extends Activity> getContentViewActivityClass() {
		return MyContentViewActivity.class;
	}

	public static Class<? extends Activity> getSettingsActivityClass() {
		return MySettings.class;
	}

	public static ContentParser getContentParser() {
		if (ContentParser.getInstance() == null) {
			instance.initComponents();
		}
		return ContentParser.getInstance();
	}

	// --- content server ---

	public static String getUrl() {
		return getAppContext().getString(hu.jalmetra.BudakesziVadaspark.R.string.content_server_url);
	}

	public static String getPassword() {
		return getAppContext().getString(hu.jalmetra.BudakesziVadaspark.R.string.content_server_password);
	}

	public static String getGuid() {
		return getAppContext().getString(hu.jalmetra.BudakesziVadaspark.R.string.application_guid);
	}

	public static String getFWVersion() {
		return FW_VERSION;
	}

	// --- settings ---

	public static String getAppPath() {
		return instance.getFilesDir().getAbsolutePath() + File.separator + "content";
	}

	public static String getContentLang() {
		return prefs().getString("content_lang", getAppLang());
	}

	public static void setContentLang(String lang) {
		prefs().edit().putString("content_lang", lang).apply();
	}

	public static String getAppLang() {
		return prefs().getString("app_lang", "hu");
	}

	public static void setAppLang(String lang) {
		prefs().edit().putString("app_lang", lang).apply();
	}

	public static String getRssLang() {
		return getContentLang();
	}

	public static Locale getCurrentLocale() {
		if (currentLocale == null) {
			currentLocale = new Locale(getAppLang());
		}
		return currentLocale;
	}

	public static void setCurrentLocale(Locale locale) {
		currentLocale = locale;
	}

	/**
	 * Applies the current locale to the application's resources, so getString answers in the
	 * app's language. Touches no view, so it may run off the UI thread.
	 */
	public static void updateLanguage() {
		Locale locale = getCurrentLocale();
		Locale.setDefault(locale);
		Resources res = getAppContext().getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** Code -> display name of every language the installed content offers. */
	public static Hashtable<String, String> getAvailableContentLang() {
		Hashtable<String, String> langs = new Hashtable<String, String>();
		ArrayList<Project> projects = ProjectDAO.getInstance(getAppContext()).getAllProjects();
		for (Project p : projects != null ? projects : new ArrayList<Project>()) {
			if (p.getLang() != null) {
				langs.put(p.getLang(), hu.jalmetra.EContentViewer.Util.Toolkit.convertLangCodeToString(getAppContext(), p.getLang()));
			}
		}
		if (langs.isEmpty()) {
			langs.put(getContentLang(), hu.jalmetra.EContentViewer.Util.Toolkit.convertLangCodeToString(getAppContext(), getContentLang()));
		}
		return langs;
	}

	public static int getDefaultProject() {
		return ProjectDAO.getInstance(getAppContext()).getDefaultProject();
	}

	public static void setDefaultProject(int projectId) {
		ProjectDAO.getInstance(getAppContext()).setDefaultProject(projectId);
	}

	/** The default project's row in the given language, or in any language when it has none. */
	protected static Project getDefaultProject(String lang) {
		ProjectDAO dao = ProjectDAO.getInstance(getAppContext());
		int id = dao.getDefaultProject();
		Project p = dao.selectByPriKey(id, lang);
		return p != null ? p : dao.selectById(id);
	}

	public static int getFirstPageId(String lang) {
		Project p = getDefaultProject(lang);
		return p == null ? 0 : p.getStart_page();
	}

	public static int getEventListPageId(String lang) {
		Project p = getDefaultProject(lang);
		return p == null ? 0 : p.getEvent_list_page();
	}

	public static int getFavouritePageId(String lang) {
		Project p = getDefaultProject(lang);
		return p == null ? 0 : p.getFavorite_page();
	}

	public static void setDefaultHelp(int helpPage) {
		prefs().edit().putInt("default_help", helpPage).apply();
	}

	public static boolean isFirstRun() {
		return prefs().getBoolean("first_run", true);
	}

	public static void setFirstRun(boolean firstRun) {
		prefs().edit().putBoolean("first_run", firstRun).apply();
	}

	public static boolean isDatabaseUpToDate() {
		return prefs().getBoolean("database_up_to_date", false);
	}

	public static void setDatabaseUpToDate(boolean upToDate) {
		prefs().edit().putBoolean("database_up_to_date", upToDate).apply();
	}

	public static long getApplicationLastUpdate() {
		return prefs().getLong("application_last_update", 0L);
	}

	public static void setApplicationLastUpdate(long lastUpdate) {
		prefs().edit().putLong("application_last_update", lastUpdate).apply();
	}

	public static void setLastUpdateInfo() {
		prefs().edit().putLong("last_update_info", System.currentTimeMillis()).apply();
	}

	public static boolean isUseMobileData() {
		return prefs().getBoolean("use_mobile_data", false);
	}

	public static void setUseMobileData(boolean use) {
		prefs().edit().putBoolean("use_mobile_data", use).apply();
	}

	public static boolean getAutoUpdateCheck() {
		return prefs().getBoolean("auto_update_check", true);
	}

	public static void setAutoUpdateCheck(boolean check) {
		prefs().edit().putBoolean("auto_update_check", check).apply();
	}

	public static void setReady(boolean isReady) {
		ready = isReady;
	}

	public static boolean getAutoRemoveOldEvents() {
		return true;
	}

	public static boolean isShowRss() {
		return true;
	}

	public static boolean hasQRCodeNavigation() {
		return true;
	}

	public static boolean useBuiltInZoom() {
		return false;
	}

	public static int getScreenOrientation() {
		return getAppContext().getResources().getConfiguration().orientation;
	}

	/** The database needs a check when its file is not a valid copy of the shipped one. */
	public static boolean isNeedToCheckDb() {
		try {
			return !DatabaseHandler.getInstance(getAppContext()).isValid();
		} catch (Exception e) {
			return true;
		}
	}

	public static boolean isDebugMode() {
		return false;
	}

	public static int getDeviceWidth() {
		return getAppContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight() {
		return getAppContext().getResources().getDisplayMetrics().heightPixels;
	}

	// --- network ---

	/** Runs the task on the UI thread when there is a network, otherwise says that one is needed. */
	public static void doWithNetOnly(final Activity activity, final Runnable task) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Conn.isOnline() != 0) {
					task.run();
				} else {
					android.widget.Toast.makeText(activity, R.string.msg_internet_need, android.widget.Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static <P> void doWithNetOnly(Activity activity, final AsyncTask<P, ?, ?> task, final P[] params) {
		doWithNetOnly(activity, new Runnable() {
			@Override
			public void run() {
				task.execute(params);
			}
		});
	}

	public static <P> void doWithCheckNetDialog(Activity activity, AsyncTask<P, ?, ?> task, P[] params) {
		doWithCheckNetDialog(activity, task, params, null, null);
	}

	/**
	 * Runs the task on Wi-Fi, or on mobile data when that is allowed; otherwise asks first. onExit
	 * runs when the user gives up, onRetry when he asks to try again. The dialog stays open while
	 * the network settings are shown, so the user comes back to it.
	 */
	public static <P> void doWithCheckNetDialog(final Activity activity, final AsyncTask<P, ?, ?> task, final P[] params,
			final Callable<Void> onExit, final Callable<Void> onRetry) {
		int net = Conn.isOnline();
		if (net == 1 || (net == 2 && isUseMobileData())) {
			task.execute(params);
		} else if (net == 2) {
			new NetCheckDialog2(activity) {
				@Override
				public void onDownload() {
					task.execute(params);
				}

				@Override
				public void onSettings() {
					activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}

				@Override
				public void onExit() {
					call(onExit);
				}
			}.show();
		} else {
			new NetCheckDialog3(activity) {
				@Override
				public void onAgain() {
					call(onRetry);
				}

				@Override
				public void onSettings() {
					activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}.show();
		}
	}

	private static void call(Callable<Void> callback) {
		try {
			if (callback != null) {
				callback.call();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads every RSS feed of the content language into the rss_feed_items table. */
	public static void downloadRssFeedItems() throws Exception {
		RssFeedItemsDAO itemsDao = RssFeedItemsDAO.getInstance(getAppContext());
		for (Rss_feeds feed : RSSFeedDAO.getInstance(getAppContext()).getRssFeedsByLang()) {
			for (RssFeedItems item : RSSFeedItemListActivity.download(getAppContext(), feed.getUrl())) {
				item.setRssFeedId(feed.getRss_feed_id());
				DatabaseHandler.getInstance(getAppContext()).execInsertUpdateSql(RssFeedItemsDAO.TABLE_NAME, itemsDao.getContentValues(item));
			}
		}
	}

	// --- instance members ---

	public void setActiveActivity(Activity activity) {
		mActiveActivity = activity;
	}

	public Activity getActiveActivity() {
		return mActiveActivity;
	}

	/**
	 * Downloads the application's content package from the content server, unpacks it into the
	 * app path and parses it into the database. Runs on a background thread.
	 */
	public void downloadApplicationData(boolean update) throws Exceptions.ApplicationException {
		String zip = Conn.downloadApplicationFW3();
		if (zip == null) {
			throw new Exceptions.ApplicationException(getString(R.string.err_download_content));
		}
		getContentParser().parsePackageInZip(zip);
		getContentParser().parseXml();
		FileDAO.getInstance(this).updateFiles();
		setFirstRun(false);
		setLastUpdateInfo();
		setDatabaseUpToDate(true);
	}

	/** Paths of the content packages shipped in the assets' preinstall folder, once copied to the app path. */
	public ArrayList<String> checkPreinstallPackage() throws Exception {
		ArrayList<String> result = new ArrayList<String>();
		String[] names = getAssets().list("preinstall");
		for (String name : names == null ? new String[0] : names) {
			if (name.toLowerCase(Locale.US).endsWith(".zip")) {
				result.add(getAppPath() + File.separator + name);
			}
		}
		return result;
	}

	/** Nothing runs after a content update in this app. */
	public Runnable getRunAfterContentUpdate() {
		return null;
	}

	public float getDeviceDensity() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.density;
	}

	public int getFontSize() {
		return MyPreferences.getFontSize(this);
	}
}
