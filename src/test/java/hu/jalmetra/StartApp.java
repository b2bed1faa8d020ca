package hu.jalmetra;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hu.jalmetra.EContentViewer.Activity.MySplashActivity;
import hu.jalmetra.EContentViewer.FreshProcess;
import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.cordova.CordovaActivity;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;
import events.EventsServer;
import server.ContentServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: starts the content server stand-in, launches MySplashActivity as the launcher
 * does, follows each Activity the app starts and prints what each screen shows. The app's data
 * folder is kept between runs, so a second run is a later start.
 * mvn -q test -Dtest=StartApp [-Dcontent=stubs/content] [-Ddata=~/.BudakesziVadaspark] [-Dfresh]
 * [-Dnet=wifi|mobile|off] [-Dpress=button text,...]
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

	@Test
	public void start() throws Exception {
		File data = new File(System.getProperty("data", System.getProperty("user.home") + "/.BudakesziVadaspark"));
		if (System.getProperty("fresh") != null) delete(data);
		List<String> press = new ArrayList<>(Arrays.asList(System.getProperty("press", "").split(",")));
		press.remove("");
		PrintStream out = System.out, log = new PrintStream(new FileOutputStream(data.getPath() + ".log"), true);
		System.setOut(log);
		System.setErr(log);
		ShadowLog.stream = log;
		try {
			Application app = install(data, System.getProperty("net", "wifi"));
			serve(new File(System.getProperty("content", "stubs/content")), new File(System.getProperty("events", "stubs/events-content")));
			launch(app, press, out);
		} finally {
			stopServers();
			System.setOut(out);
			System.setErr(out);
			out.println("(the app's log: " + data.getPath() + ".log)");
		}
	}

	/** The app's process on the data folder, its permissions granted and the network on (wifi, mobile) or off. */
	static Application install(File data, String net) throws Exception {
		data.mkdirs();
		Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("hu.jalmetra.BudakesziVadaspark-dataDir");
		Files.delete(dir);
		Files.createSymbolicLink(dir, data.getAbsoluteFile().toPath());
		Application app = RuntimeEnvironment.getApplication();
		FreshProcess.reset();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		network(app, net);
		return app;
	}

	static void network(Application app, String net) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(net.equals("off") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				net.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Starts the launcher Activity, presses the given buttons when they show, follows the app; returns the last screen. */
	public static ActivityController<? extends Activity> launch(Application app, List<String> press, PrintStream out) throws Exception {
		ShadowDialog.reset();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MySplashActivity.class);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(MySplashActivity.class, intent).setup();
		Set<View> seen = new HashSet<>();
		Set<Object> printed = new HashSet<>();
		while (true) {
			settle();
			if (finishLoads(screen.get().getWindow().getDecorView(), seen)) continue;
			Intent next = shadowOf(app).getNextStartedActivity();
			print(screen.get(), next, printed, out);
			View b = press.isEmpty() ? null : find(press.get(0), screen.get());
			if (b != null) {
				out.println("  press [" + press.remove(0) + "]");
				b.performClick();
			} else if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				screen.pause().stop();
				if (screen.get().isFinishing()) screen.destroy();
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			} else {
				return screen;
			}
		}
	}

	/**
	 * A user's first start on a new data folder, the content server stand-in serving content (and
	 * the events server stand-in events, when given; else it can't be reached): the screen the
	 * program then shows (the start page).
	 */
	public static Activity start(File data, File content, File events) throws Exception {
		Application app = install(data, "wifi");
		serve(content, events);
		return launch(app, new ArrayList<>(), new PrintStream(OutputStream.nullOutputStream())).get();
	}

	/** The stand-ins on the addresses of the app's own settings (res/values/settings.xml); a null folder serves nothing. */
	public static void serve(File content, File events) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (content != null) ContentServer.start(Uri.parse(app.getString(R.string.content_server_url)).getPort(), content);
		if (events != null) EventsServer.start(Uri.parse(app.getString(R.string.events_server_url)).getPort(), events);
	}

	public static void stopServers() {
		ContentServer.stop();
		EventsServer.stop();
	}

	/** A copy of the sample content (stubs/content) in the given folder, for a test that changes it. */
	public static Path content(File to) throws Exception {
		Path from = new File("stubs/content").toPath();
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			if (!Files.isDirectory(p)) Files.copy(p, Files.createDirectories(to.toPath().resolve(from.relativize(p)).getParent()).resolve(p.getFileName()));
		}
		return to.toPath();
	}

	/** Replaces a text in the file. */
	public static void edit(Path file, String from, String to) throws Exception {
		Files.write(file, new String(Files.readAllBytes(file), UTF_8).replace(from, to).getBytes(UTF_8));
	}

	/** The screen that the given one started last, shown as launch shows it; null when it started none or another program. */
	public static Activity next(Activity from) throws Exception {
		settle();
		Intent i = shadowOf(from).peekNextStartedActivity();
		return i == null || i.getComponent() == null ? null : open(shadowOf(from).getNextStartedActivity());
	}

	/** The app's screen that the intent starts, as launch shows it. */
	public static Activity open(Intent i) throws Exception {
		Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		settle();
		finishLoads(a.getWindow().getDecorView(), new HashSet<>());
		return a;
	}

	/**
	 * What a page's button does: its script calls the Navigation plugin (MyPlugin.action(args),
	 * assets/cordova.js). Returns the app's screen then shown; an intent for another program stays
	 * for the test to read.
	 */
	public static Activity press(Activity a, String action, Object... args) throws Exception {
		return call(a, action, new JSONArray(Arrays.asList(args)).toString());
	}

	/** Taps the page element (a jsoup selector): calls what its onclick "MyPlugin.action(args)" calls. */
	public static Activity tap(Activity a, String element) throws Exception {
		Matcher m = Pattern.compile("MyPlugin\\.(\\w+)\\((.*)\\)").matcher(Jsoup.parse(page(a)).selectFirst(element).attr("onclick"));
		assertTrue(element, m.find());
		return call(a, m.group(1), "[" + m.group(2).replace('\'', '"') + "]");
	}

	private static Activity call(Activity a, String action, String args) throws Exception {
		((CordovaPlugin) shadowOf(web(a)).getJavascriptInterface("Navigation")).exec(action, args, "Navigation0");
		return shown(a);
	}

	/** The screen shown after the user's step on a: the app's screen a started then, else a itself. */
	public static Activity shown(Activity a) throws Exception {
		Activity next = next(a);
		return next != null ? next : a;
	}

	/** Taps the view of the dialog shown last. */
	public static void tap(int view) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(view).performClick();
		settle();
	}

	/** The WebView's part: each page given to a WebView finishes loading (its scripts don't run here). */
	static boolean finishLoads(View v, Set<View> seen) {
		if (v instanceof WebView && seen.add(v)) {
			ShadowWebView w = shadowOf((WebView) v);
			w.performSuccessfulPageLoadClientCallbacks();
			ShadowWebView.LoadDataWithBaseURL page = w.getLastLoadDataWithBaseURL();
			String url = page != null ? page.baseUrl : w.getLastLoadedUrl();
			if (w.getWebViewClient() != null && url != null) w.getWebViewClient().onPageFinished((WebView) v, url);
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (finishLoads(((ViewGroup) v).getChildAt(i), seen)) return true;
		}
		return false;
	}

	/** Runs the main looper and waits for the background tasks until nothing is left to do. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0; quiet < 3; ) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(20);
		}
	}

	static void print(Activity a, Intent next, Set<Object> seen, PrintStream out) {
		out.println("== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
		walk(a.getWindow().getDecorView(), "  ", out);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() || seen.add(d)) {
				out.println("  dialog " + d.getClass().getName() + (d.isShowing() ? "" : " (closed)"));
				walk(d.getWindow().getDecorView(), "    ", out);
			}
		}
		PopupWindow p = shadowOf(a.getApplication()).getLatestPopupWindow();
		if (p != null && p.isShowing()) {
			out.println("  dropdown");
			walk(p.getContentView(), "    ", out);
		}
		if (next != null) out.println("  starts " + next);
	}

	static void walk(View v, String in, PrintStream out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof WebView) {
			ShadowWebView w = shadowOf((WebView) v);
			ShadowWebView.LoadDataWithBaseURL page = w.getLastLoadDataWithBaseURL();
			out.println(in + "web " + (page != null ? page.baseUrl + " " + Jsoup.parse(page.data).text() : w.getLastLoadedUrl()));
		} else if (v instanceof Button || v.hasOnClickListeners()) {
			String t = text(v);
			out.println(in + "[" + (!t.isEmpty() ? t : v.getId() >>> 24 != 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName()) + "]");
			return;
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.println(in + ((TextView) v).getText().toString().replace("\n", "\n" + in));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			walk(((ViewGroup) v).getChildAt(i), in, out);
		}
	}

	/** The page's web view of a content screen (CordovaActivity.appView); null until the page has loaded. */
	public static WebView web(Activity a) {
		try {
			java.lang.reflect.Field f = CordovaActivity.class.getDeclaredField("appView");
			f.setAccessible(true);
			return (WebView) f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The HTML the screen's web view was given last. */
	public static String page(Activity a) {
		return shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
	}

	public static String text(View v) {
		String t = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			t += (t.isEmpty() ? "" : " ") + text(((ViewGroup) v).getChildAt(i));
		}
		return t.trim();
	}

	/** The shown view that the user can press, by its text or id name, in a dialog, the dropdown or the screen. */
	public static View find(String name, Activity a) {
		List<View> roots = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) roots.add(d.getWindow().getDecorView());
		PopupWindow p = shadowOf(a.getApplication()).getLatestPopupWindow();
		if (p != null && p.isShowing()) roots.add(p.getContentView());
		roots.add(a.getWindow().getDecorView());
		for (View root : roots) {
			View v = find(name, root);
			if (v != null) return v;
		}
		return null;
	}

	static View find(String name, View v) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v.hasOnClickListeners() && (text(v).equals(name)
				|| v.getId() > 0xffffff && v.getResources().getResourceEntryName(v.getId()).equals(name))) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = find(name, ((ViewGroup) v).getChildAt(i));
			if (b != null) return b;
		}
		return null;
	}

	static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
		f.delete();
	}
}
