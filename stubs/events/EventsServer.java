/*
 * Stand-in for the events API (res/values/settings.xml events_server_url: Conn.getAllEvents*,
 * getEventCategories, getCities, checkEventsUpdate and the event images they save), which can't be
 * had. Plain JDK only (com.sun.net.httpserver); see stubs/events/README.md for the API and the
 * events folder. Every reply is computed from the events folder on each request.
 *
 * Alone:    java -cp target/classes events.EventsServer [port, default 8766] [folder, default stubs/events-content]
 * In tests: StartApp.serve(null, folder), on the port of the app's events_server_url; StartApp.stopServers();
 */
package events;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class EventsServer implements HttpHandler {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static HttpServer server;
	private final File root;

	private EventsServer(File root) {
		this.root = root;
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 1 ? args[1] : "stubs/events-content");
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8766, folder);
		System.out.println("Events server stand-in on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
	}

	/** Starts serving folder on 127.0.0.1:port (0 takes a free port) and returns the port; a running server is stopped first. */
	public static synchronized int start(int port, File folder) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new EventsServer(folder));
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String host = ex.getRequestHeaders().getFirst("Host");
			String serverUrl = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
			Properties settings = load(new File(root, "server.properties"));
			String key = settings.getProperty("api_key", "");
			File image = new File(root, path);
			if (path.startsWith("/images/") && image.isFile() && image.getCanonicalPath().startsWith(new File(root, "images").getCanonicalPath() + File.separator)) {
				body = Files.readAllBytes(image.toPath());
				type = URLConnection.guessContentTypeFromName(image.getName());
			} else if (path.equals("/v1/categories")) {
				body = json(categories()).getBytes(UTF8);
			} else if (path.equals("/v1/cities")) {
				body = json(cities()).getBytes(UTF8);
			} else if (!path.startsWith("/v1/programs/")) {
				status = 404;
				body = "{\"error\":\"not found\"}".getBytes(UTF8);
			} else if (!settings.getProperty("group_id", "").equals(q.get("group_id"))
					|| !(key.isEmpty() ? q.containsKey("api_key") && !q.get("api_key").isEmpty() : key.equals(q.get("api_key")))) {
				status = 403;
				body = "{\"error\":\"unknown group_id or api_key\"}".getBytes(UTF8);
			} else if (path.equals("/v1/programs/check-update")) {
				body = (changedSince(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(q.get("date")).getTime()) ? "1" : "0").getBytes(UTF8);
				type = "text/plain; charset=UTF-8";
			} else if (path.equals("/v1/programs/all-active") || path.equals("/v1/programs/all-active-reduced")) {
				body = json(programs(serverUrl, q.get("language"))).getBytes(UTF8);
			} else {
				status = 404;
				body = "{\"error\":\"not found\"}".getBytes(UTF8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = "{\"error\":\"server error\"}".getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** {"items":[{id, name, slug}]} from categories.properties (id=name), by id */
	private Map<String, Object> categories() throws IOException {
		TreeMap<Integer, Object> sorted = new TreeMap<Integer, Object>();
		for (Map.Entry<Object, Object> c : load(new File(root, "categories.properties")).entrySet())
			sorted.put(Integer.valueOf((String) c.getKey()), map("id", Integer.valueOf((String) c.getKey()), "name", c.getValue(), "slug", slug((String) c.getValue())));
		return map("items", new ArrayList<Object>(sorted.values()));
	}

	/** {"items":[{city, latitude, longitude}]}: each city of the events once, at its first event's coordinates */
	private Map<String, Object> cities() throws IOException {
		TreeMap<String, Object> sorted = new TreeMap<String, Object>();
		for (Properties p : events().values())
			if (!p.getProperty("city", "").isEmpty() && !sorted.containsKey(p.getProperty("city")))
				sorted.put(p.getProperty("city"), map("city", p.getProperty("city"), "latitude", Double.valueOf(p.getProperty("latitude", "0")),
						"longitude", Double.valueOf(p.getProperty("longitude", "0"))));
		return map("items", new ArrayList<Object>(sorted.values()));
	}

	/** {"items":[event…]}: the events that have not ended yet, of one language when one is asked */
	private Map<String, Object> programs(String serverUrl, String language) throws IOException {
		TreeMap<Integer, Properties> events = events();
		List<Object> items = new ArrayList<Object>();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis());
		for (Map.Entry<Integer, Properties> en : events.entrySet()) {
			Properties p = en.getValue();
			List<Object> datetimes = new ArrayList<Object>();
			String from = null, to = null;
			for (String d : list(p.getProperty("datetimes"), ",")) {
				// "<yyyy-MM-dd or +days from today> <HH:mm from> <HH:mm to>"
				String[] part = d.trim().split("\\s+");
				String date = part[0].startsWith("+") ? LocalDate.now().plusDays(Integer.parseInt(part[0].substring(1))).toString() : part[0];
				datetimes.add(map("date", date, "time_from", part[1], "time_to", part[2]));
				from = from == null || (date + " " + part[1]).compareTo(from) < 0 ? date + " " + part[1] : from;
				to = to == null || (date + " " + part[2]).compareTo(to) > 0 ? date + " " + part[2] : to;
			}
			if (to == null || to.compareTo(now) < 0 || language != null && !language.equals(p.getProperty("language")))
				continue;
			List<Object> gallery = new ArrayList<Object>();
			for (String img : list(p.getProperty("images"), ","))
				gallery.add(map("url", serverUrl + "images/" + img.trim(), "name", img.trim(), "description", p.getProperty("name")));
			Properties parent = events.get(Integer.valueOf(p.getProperty("parent", "0")));
			Map<String, Object> e = map("id", en.getKey(), "name", p.getProperty("name"), "type", Integer.valueOf(p.getProperty("type", "1")),
					"language", p.getProperty("language", "hu"), "parent_name", parent == null ? "" : parent.getProperty("name"),
					"categories", objects("category_id", p.getProperty("categories")), "date_from", from, "date_to", to,
					"thumbnail", gallery.isEmpty() ? "" : ((Map<?, ?>) gallery.get(0)).get("url"),
					"emails", objects("email", p.getProperty("emails")), "phonenumbers", objects("phonenumber", p.getProperty("phonenumbers")),
					"youtube_urls", objects("youtube_url", p.getProperty("youtube_urls")), "slug", slug(p.getProperty("name")),
					"params", json(map("highlighted", Boolean.valueOf(p.getProperty("highlighted")), "validFrom", from, "validTo", to,
							"contest", p.getProperty("contest", ""), "own", Boolean.valueOf(p.getProperty("own")))),
					"image_gallery", gallery, "datetimes", datetimes);
			if (parent != null)
				e.put("parent_id", Integer.valueOf(p.getProperty("parent")));
			if (p.getProperty("location_id") != null)
				e.put("location_id", Integer.valueOf(p.getProperty("location_id")));
			if (p.getProperty("ticket_url") != null)
				e.put("ticket_url", map("url", p.getProperty("ticket_url"), "label", p.getProperty("ticket_label", "")));
			for (String k : "location_name location_description short_description long_description date_description postcode city address latitude longitude homepage_url facebook_url googleplus_url twitter_url pinterest_url instagram_url facebook_event_url".split(" "))
				e.put(k, p.getProperty(k, ""));
			items.add(e);
		}
		return map("items", items);
	}

	/** true when a file of the folder changed after the given time */
	private boolean changedSince(long time) {
		List<File> files = new ArrayList<File>(Arrays.asList(list(new File(root, "events"))));
		files.addAll(Arrays.asList(list(new File(root, "images"))));
		files.add(new File(root, "categories.properties"));
		for (File f : files)
			if (f.lastModified() > time)
				return true;
		return false;
	}

	/** events/<id>.properties by id */
	private TreeMap<Integer, Properties> events() throws IOException {
		TreeMap<Integer, Properties> result = new TreeMap<Integer, Properties>();
		for (File f : list(new File(root, "events")))
			if (f.getName().matches("\\d+\\.properties"))
				result.put(Integer.valueOf(f.getName().replace(".properties", "")), load(f));
		return result;
	}

	/** [{name: value}] for each comma separated value */
	private static List<Object> objects(String name, String values) {
		List<Object> result = new ArrayList<Object>();
		for (String v : list(values, ","))
			result.add(map(name, v.trim()));
		return result;
	}

	private static List<String> list(String values, String separator) {
		return values == null || values.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(values.split(separator));
	}

	/** "Őszi vásár!" -> "oszi-vasar" */
	private static String slug(String name) {
		return Normalizer.normalize(name.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	/** JSON text of maps, lists, strings, numbers and booleans */
	private static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder sb = new StringBuilder();
			for (Object e : (List<?>) o)
				sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		if (o instanceof Number || o instanceof Boolean)
			return o.toString();
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
			if (pair.indexOf('=') > 0)
				result.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return result;
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		InputStreamReader in = new InputStreamReader(new FileInputStream(f), UTF8);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	/** the entries of dir sorted by name, none when it is missing */
	private static File[] list(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}
}
