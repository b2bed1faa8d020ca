package hu.jalmetra.EContentViewer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;

/**
 * Robolectric makes a new Application for every test, as a new process would have; this clears
 * the app's own static singletons (DAOs, database handler, parser, page factory...) so that no
 * test sees another test's process, nor its location. The content server's address and password,
 * which Conn reads once per process, are set back to the app's settings.
 */
public final class FreshProcess {

	private static final String[] PACKAGES = {"db", "db/DAO", "dao", "Pages"};
	private static final String[] CLASSES = {"ContentParser", "SharedContext"};

	public static void reset() throws Exception {
		ClassLoader cl = FreshProcess.class.getClassLoader();
		for (String pkg : PACKAGES) {
			URL url = cl.getResource("hu/jalmetra/EContentViewer/" + pkg);
			File[] files = url == null ? null : new File(url.toURI()).listFiles();
			for (File f : files == null ? new File[0] : files) {
				if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
					clear(Class.forName("hu.jalmetra.EContentViewer." + pkg.replace('/', '.') + "." + f.getName().replace(".class", ""), false, cl));
				}
			}
		}
		for (String c : CLASSES) {
			clear(Class.forName("hu.jalmetra.EContentViewer." + c, false, cl));
		}
		hu.jalmetra.EContentViewer.Util.MyLocation.myLocation = null;
		hu.jalmetra.EContentViewer.db.Conn.MYAPPS_URL = ApplicationContext.getUrl();
		hu.jalmetra.EContentViewer.db.Conn.MYAPPS_PASSWORD = ApplicationContext.getPassword();
	}

	private static void clear(Class<?> c) throws Exception {
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
					&& f.getType().isAssignableFrom(c)) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}
}
