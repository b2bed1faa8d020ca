/*
 * Talks to the server at MYAPPS_URL over HTTP POST. Each public check builds an XML request from
 * the account constants, the device GUID, the framework version and per-project data read through
 * ProjectDAO. It form-encodes that XML as the single parameter "request", sends it with a Basic
 * Authorization header and turns the XML reply into a list of beans. getError screens the raw
 * reply body before any parsing, and getPostDataString does the form encoding. Both checks share
 * the same connection setup, timeouts and exception handling.
 */
package hu.jalmetra.EContentViewer.db;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Contributor;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Bean.Organizer;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.MessageParser;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Util.XMLHelper;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conn {

	private static final String CATEGORIES = "categories";
	private static final String CITIES = "cities";
	private static final String CONTRIBUTORS = "contributors";
	private static final String EMAILS = "emails";
	private static final String FILES = "files";
	private static final String IMAGE_GALLERY = "image_gallery";
	private static final String LOCATIONS = "locations";
	private static final String LOCATION = "location";
	private static final String ORGANIZERS = "organizers";
	private static final String PARENTS = "parents";
	private static final String PHONENUMBERS = "phonenumbers";
	private static final String PROGRAMS = "programs";
	private static final String SIGHT_CATEGORIES = "sight_categories";
	private static final String SIGHTS_CATEGORIES = "sight-categories";
	private static final String SIGHTS = "sights";
	private static final String YOUTUBE_URLS = "youtube_urls";
	private static final String ADDITIONAL_URLS = "additional_urls";
	private static final String PARAMS = "params";
	private static final String LANG = "language";
	private static final String URL = "url";
	private static final String ID = "id";
	private static final String LID = "lid";
	private static final String CATEGORY_ID = "category_id";
	private static final String TYPE_ID = "type_id";
	private static final String TYPE = "type";
	private static final String CONTRIBUTOR_NAME = "contributor_name";
	private static final String CONTRIBUTOR_ID = "contributor_id";
	private static final String CONTRIBUTOR = "contributor";
	private static final String LOCATION_NAME = "location_name";
	private static final String LOCATION_ID = "location_id";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String POSTCODE = "postcode";
	private static final String SINCE = "since";
	private static final String SIGHT_CATEGORY_ID = "sight_category_id";
	private static final String DATE_FROM = "date_from";
	private static final String DATE_TO = "date_to";
	private static final String VALID_FROM = "validFrom";
	private static final String VALID_TO = "validTo";
	private static final String TIME_FROM = "time_from";
	private static final String TIME_TO = "time_to";
	private static final String HOMEPAGE_URL = "homepage_url";
	private static final String TICKET_URL = "ticket_url";
	private static final String LONG_DESCRIPTION = "long_description";
	private static final String GPS_FID = "gps_fid";
	private static final String TWITTER_URL = "twitter_url";
	private static final String INSTAGRAM_URL = "instagram_url";
	private static final String FACEBOOK_URL = "facebook_url";
	private static final String FACEBOOK_EVENT_URL = "facebook_event_url";
	private static final String YOUTUBE_URL = "youtube_url";
	private static final String GOOGLEPLUS_URL = "googleplus_url";
	private static final String GOOGLE_MAPS_URL = "google_maps_url";
	private static final String GOOGLE_MAPS_PLACE_ID = "google_maps_api_place_id";
	private static final String PINTEREST_URL = "pinterest_url";
	private static final String ADDRESS = "address";
	private static final String CITY = "city";
	private static final String SLUG = "slug";
	private static final String THUMBNAIL = "thumbnail";
	private static final String LABEL = "label";
	private static final String PATH = "path";
	private static final String FILTER = "filter";
	private static final String DETAILED = "detailed";
	private static final String CAT_ID = "cat";
	private static final String LINKS = "_links";
	private static final String HREF = "href";
	private static final String NAME = "name";
	private static final String GROUP_ID = "group_id";
	private static final String GROUP = "group";
	private static final String DATETIMES = "datetimes";
	private static final String DATE = "date";
	private static final String LOCATION_DESCRIPTION = "location_description";
	private static final String ORGANIZER_NAME = "organizer_name";
	private static final String ORGANIZER_ID = "organizer_id";
	private static final String PHONENUMBER = "phonenumber";
	private static final String EMAIL = "email";
	private static final String HIGHLIGHTED = "highlighted";
	private static final String CONTEST = "contest";
	private static final String DELETED = "deleted";
	private static final String DESCRIPTION = "description";
	private static final String DATE_DESCRIPTION = "date_description";
	private static final String SHORT_DESCRIPTION = "short_description";
	private static final String DISTANCE = "distance";
	private static final String OWN = "own";
	private static final String HU = "hu";
	private static final String EN = "en";

	private static final String CHECK_EVENT_UPDATE = "check-update";
	private static final String PARENT_ID = "parent_id";
	private static final String PARENT_NAME = "parent_name";
	private static final String UPDATED_AFTER = "updated_after";
	private static final String UPDATED_AT = "updated_at";
	private static final String ACTIVE = "active";
	private static final String ALL_ACTIVE = "all-active";
	private static final String ALL_ACTIVE_REDUCED = "all-active-reduced";
	private static final String API_KEY = "api_key";

	private static final String TAG = "Conn";

	/**
	 * Read once from ApplicationContext when the class is initialised; both fields are non-final,
	 * so later assignments change the target and password for every subsequent request.
	 */
	public static String MYAPPS_URL = ApplicationContext.getUrl();
	public static String MYAPPS_PASSWORD = ApplicationContext.getPassword();
	public static final String MYAPPS_USERNAME = "appuser";
	public static final String MYAPPS_PLATFORM = "android";
	public static final String EVENTS_SERVER = ApplicationContext.getAppContext().getString(hu.jalmetra.BudakesziVadaspark.R.string.events_server_url);
	public static final String JALMETRA_API_KEY = "<api-key>";
	public static final String JALMETRA_GROUP_ID = "3";
	/**
	 * Passed to setConnectTimeout, so 30000 means 30 seconds to establish the connection.
	 */
	public static final int CONNECTION_TIMEOUT = 30000;
	/**
	 * Passed to setReadTimeout, so 60000 means 60 seconds of waiting on each read of the reply.
	 */
	public static final int SOCKET_TIMEOUT = 60000;
	public static final String VERSION = "v1/";

	/**
	 * This pair is joined as "user:password", Base64-encoded and sent in the Authorization header
	 * of every request, separate from the MYAPPS_USERNAME and MYAPPS_PASSWORD embedded in the XML
	 * body.
	 */
	public static final String CONNECTION_USERNAME = "admin";
	public static final String CONNECTION_PASSWORD = "<connection-password>";

	// constants
	private static final int CHUNK_SIZE = 32 * 1024; // 32k

	/**
	 * One static array of CHUNK_SIZE (32 * 1024 = 32768) bytes, shared by every user of the class
	 * rather than allocated per call.
	 */
	public static byte[] _fileIOBuffer = new byte[CHUNK_SIZE];

	/**
	 * Classifies a whole reply body by exact string comparison. An empty body gives 0, and the
	 * exact texts "1001" to "1010" give that same number. Any other text, including a real XML
	 * document or a code with surrounding whitespace, gives 1, which the callers treat as a
	 * payload to parse. For example "1004" yields 1004, while "<response>…" yields 1.
	 */
	public static int getError(String result) {
		int error = 1;

		if (result.equals(""))
			error = 0;
		else if (result.equals("1001"))
			error = 1001;
		else if (result.equals("1002"))
			error = 1002;
		else if (result.equals("1003"))
			error = 1003;
		else if (result.equals("1004"))
			error = 1004;
		else if (result.equals("1005"))
			error = 1005;
		else if (result.equals("1006"))
			error = 1006;
		else if (result.equals("1007"))
			error = 1007;
		else if (result.equals("1008"))
			error = 1008;
		else if (result.equals("1009"))
			error = 1009;
		else if (result.equals("1010"))
			error = 1010;

		return error;
	}

	private static int progress = 0;

	/**
	 * Builds an application/x-www-form-urlencoded body by joining URL-encoded key=value pairs with
	 * "&". Pair order follows HashMap iteration, and an empty map gives an empty string. With the
	 * single "request" entry used here the result is "request=" followed by the encoded XML.
	 */
	protected static String getPostDataString(HashMap<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The flag suppresses the separator before the first pair only, so {a=1, b=2} becomes
			// "a=1&b=2" without a leading or trailing "&".
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Asks the server which audio packages exist for the given project ids and returns one
	 * AudioPackage per file element in the reply. An empty list comes back on a non-200 status, an
	 * error code, or an IO or URL failure.
	 */
	public static ArrayList<AudioPackage> checkAudioFiles(
			ArrayList<Integer> projid) throws Exceptions.ApplicationException {
		try {

			Log.d(TAG, "checkAudioFiles");

			ArrayList<AudioPackage> result = new ArrayList<AudioPackage>();

			// Placeholders fill in order: username, password, platform, application GUID,
			// framework version. The #PROJECTS# marker is replaced afterwards because the project
			// list has variable length.
			String template = "<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application><framework>%s</framework><action>checkAudioFiles</action><projects>#PROJECTS#</projects></request>";

			// package file
			String msgXML = String.format(template, MYAPPS_USERNAME,
					MYAPPS_PASSWORD, MYAPPS_PLATFORM,
					ApplicationContext.getGuid(),
					ApplicationContext.getFWVersion());

			// create project part
			String projectpart = "";
			// %d is needed for date_from and date_till because both are long values.
			template = "<project><id>%s</id><version>%s</version><date_from>%d</date_from><date_till>%d</date_till></project>";
			for (int pid : projid) {

				// Starts at Long.MAX_VALUE so that Math.min over the language rows leaves the
				// earliest media publish date. If selectAllById returns no rows, Long.MAX_VALUE
				// itself is sent.
				long media_publish_date = Long.MAX_VALUE;

				ArrayList<Project> projs = ProjectDAO.getInstance(
						ApplicationContext.getAppContext()).selectAllById(pid);
				for (Project p : projs)
					media_publish_date = Math.min(media_publish_date,
							p.getMedia_publish_date());

				// Version and publish_date come from a language-independent row, while date_from
				// comes from the minimum over all language rows computed above.
				Project project = ProjectDAO.getInstance(
						ApplicationContext.getAppContext()).selectByIdNoLang(pid);

				projectpart += String.format(template, pid, project == null ? 0 : project.getVersion(),
						media_publish_date, project == null ? 0L : project.getPublish_date());
			}

			msgXML = msgXML.replace("#PROJECTS#", projectpart);

			HttpURLConnection con = null;

			try {
				URL url = new URL(MYAPPS_URL);
				con = (HttpURLConnection) url.openConnection();
				con.setReadTimeout(SOCKET_TIMEOUT /* milliseconds */);
				con.setConnectTimeout(CONNECTION_TIMEOUT /* milliseconds */);
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);

				// NO_WRAP keeps the encoded credentials on one line; the default Android Base64
				// flags append a newline, which would corrupt the header value.
				con.setRequestProperty("Authorization",
						"Basic "
								+ Base64.encodeToString(
										(CONNECTION_USERNAME + ":" + CONNECTION_PASSWORD)
												.getBytes(), Base64.NO_WRAP));

				// write message
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("request", msgXML);

				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
						os, "UTF-8"));
				writer.write(getPostDataString(params));

				// The body must be fully written and the streams closed before getResponseCode.
				// getOutputStream has already opened the connection, so the later connect() call
				// has no further effect.
				writer.flush();
				writer.close();
				os.close();

				con.connect();

				int responseCode = con.getResponseCode();

				// Any status other than 200 falls through silently and returns the still-empty
				// list.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String sp = Toolkit.toString(new BufferedInputStream(con
							.getInputStream()));

					// Only a body that getError classifies as 1 is parsed as XML; any other value
					// is logged with its code.
					if (getError(sp) == 1) {

						VTDGen vg = new VTDGen();
						vg.setDoc(sp.getBytes());
						// Parsing with namespace awareness off lets the plain element names used
						// below match.
						vg.parse(false);

						VTDNav vn = vg.getNav();
						AutoPilot ap = new AutoPilot(vn);

						ap.selectXPath("/response/projects");

						// For each projects element the cursor moves down to its first project
						// child. If there is none, it is moved back to the parent so that
						// evalXPath continues from the element it selected.
						while ((ap.evalXPath()) != -1) {
							if (vn.toElement(VTDNav.FC, "project") == false) {
								vn.toElement(VTDNav.P);
								continue;
							}
							do {

								// The project id is an attribute of the project element, while
								// lang on each file element selects which localized project row
								// supplies the name.
								int projectid = XMLHelper.getIntAttrValue(vn, "id");

								VTDNav vn_files = XMLHelper
										.getChildNamed("files", vn);
								if (vn_files == null)
									continue;

								VTDNav vn_file = XMLHelper.getChildNamed("file",
										vn_files);
								if (vn_file == null)
									continue;

								while (vn_file != null) {

									AudioPackage ap1 = new AudioPackage();

									ap1.setLang(XMLHelper.getAttrValue(vn_file,
											"lang"));
									ap1.setSize(XMLHelper.getLongValue(vn_file,
											"size"));
									ap1.setFiles(XMLHelper.getIntValue(vn_file,
											"count"));

									ap1.setProjectId(projectid);

									// The lookup uses both id and language; when no row matches,
									// the package keeps no project name but is still added.
									Project project1 = ProjectDAO.getInstance(
											ApplicationContext.getAppContext())
											.selectByPriKey(projectid,
													ap1.getLang());

									if (project1 != null)
										ap1.setProjectName(project1.getName());

									result.add(ap1);

									// next file
									vn_file = XMLHelper.getNextSiblingNamed(
											"file", vn_file);
								} // files / file

							} while (vn.toElement(VTDNav.NS, "project"));
							// Returns the cursor from the last project to its projects parent,
							// restoring the position the XPath evaluation expects for the next
							// match.
							vn.toElement(VTDNav.P);
						} // projects / project

					} else
						Log.e(TAG,
								"Response error: " + String.valueOf(getError(sp)));
				}

			} catch (MalformedURLException e) {
				// Malformed URL and IO failures are only printed, so the caller receives whatever
				// packages were collected before the failure. Any other exception is wrapped in
				// ApplicationException.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				throw new Exceptions.ApplicationException("Exception", e);
			} finally {
				if (con != null) {
					// Runs on every path, including errors, so the connection is always released.
					con.disconnect();
				}
			}

			return result;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Sends the locally stored version and publish date of each requested project and returns the
	 * update records that MessageParser extracts from the reply. The list is empty on a non-200
	 * status, an error code, or an IO or URL failure.
	 */
	public static ArrayList<ProjectUpdateData> checkProjectsUpdate(
			ArrayList<Integer> projectIds) throws Exceptions.ApplicationException {
		try {

			Log.d(TAG, "checkProjectsUpdate");

			ArrayList<ProjectUpdateData> result = new ArrayList<ProjectUpdateData>();

			String template = "<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application><framework>%s</framework><action>checkProjectsUpdate</action><project_published>%s</project_published><projects>#PROJECTS#</projects></request>";

			// default project published date.

			Project p = ProjectDAO.getInstance(ApplicationContext.getAppContext())
					.selectById(ApplicationContext.getDefaultProject());

			// package file
			String msgXML = String.format(template, MYAPPS_USERNAME,
					MYAPPS_PASSWORD, MYAPPS_PLATFORM,
					ApplicationContext.getGuid(),
					ApplicationContext.getFWVersion(), (p == null ? 0 : p.getPublish_date()));

			// create project part
			String projectpart = "";
			template = "<project><id>%s</id><version>%s</version><publish_date>%s</publish_date></project>";
			for (int pid : projectIds) {

				Project project = ProjectDAO.getInstance(
						ApplicationContext.getAppContext()).selectByIdNoLang(pid);

				// An id with no local row is still reported, with version 0 and publish date 0.
				// The previous publish date is also reset, but it is not part of the request.
				if (project == null) { // not exists

					project = new Project();
					project.setId(pid);
					project.setVersion(0);
					project.setPublish_date(0);
					project.setPrev_Publish_date(0);
				}

				projectpart += String.format(template, pid, project.getVersion(),
						project.getPublish_date());
			}

			msgXML = msgXML.replace("#PROJECTS#", projectpart);

			HttpURLConnection con = null;

			try {
				URL url = new URL(MYAPPS_URL);
				con = (HttpURLConnection) url.openConnection();
				con.setReadTimeout(SOCKET_TIMEOUT /* milliseconds */);
				con.setConnectTimeout(CONNECTION_TIMEOUT /* milliseconds */);
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);

				con.setRequestProperty("Authorization",
						"Basic "
								+ Base64.encodeToString(
										(CONNECTION_USERNAME + ":" + CONNECTION_PASSWORD)
												.getBytes(), Base64.NO_WRAP));

				// write message
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("request", msgXML);

				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
						os, "UTF-8"));
				writer.write(getPostDataString(params));

				writer.flush();
				writer.close();
				os.close();

				con.connect();

				int responseCode = con.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					String sp = Toolkit.toString(new BufferedInputStream(con
							.getInputStream()));

					// On a payload body the initially empty result list is replaced wholesale by
					// the parser's list, and each entry is logged at debug level.
					if (getError(sp) == 1) {

						result = MessageParser.getProjectUpdateDataFromXml(sp);
						for (ProjectUpdateData pud : result)
							Log.d(TAG, "" + pud.toString());

					} else
						Log.e(TAG,
								"Response error: " + String.valueOf(getError(sp)));
				}

			} catch (MalformedURLException e) {
				// As in checkAudioFiles, network and URL failures are printed and the empty list
				// is returned, while other exceptions become ApplicationException.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				throw new Exceptions.ApplicationException("Exception", e);
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}

			return result;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

/*
 * Talks to one content server: each request is an XML message sent as the form field "request" in
 * an HTTP POST with a Basic Authorization header. The methods fetch the project id list, stream
 * the content zip or an audio zip to storage, ask for the content size, and download any URL into
 * app storage. Both zip downloads share a static read buffer, and the audio download also uses a
 * static progress counter; progress goes out through sendMax, sendShow and sendProgress.
 * Malformed-URL and I/O failures are only printed, so callers get an empty list, null, 0 or ""
 * instead.
 */
/**
 * Stateless static helpers. Every POST method repeats the same sequence: build XML, open the
 * connection, write the encoded body, close the writer, then read the response code, which has to
 * come after the body is written.
 */
    /**
     * Asks for the application's project list and hands a successful text response to the content
     * parser. The result is an empty list when the status is not 200, when the response's error
     * value is not 1, or when an I/O failure happens.
     */
    public static ArrayList<Integer> downloadApplicationFW2() throws Exceptions.ApplicationException {
        Log.d("Conn", "downloadApplication FW 2");

        String authorization = "Basic " + Base64.encodeToString("admin:PASSWORD".getBytes(), Base64.NO_WRAP);

        ArrayList<Integer> projects = new ArrayList<>();

        // On first run the updated element carries 0 rather than the stored last-update time.
        // Locale.US keeps %d free of locale digit grouping.
        String request = String.format(Locale.US, "<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application>" +
                        "<updated>%d</updated><framework>%s</framework><action>downloadApplication</action></request>",
                "appuser", MYAPPS_PASSWORD, "android", ApplicationContext.getGuid(),
                (ApplicationContext.isFirstRun()) ? 0L : ApplicationContext.getApplicationLastUpdate(),
                ApplicationContext.getFWVersion()
        );

        HttpURLConnection conn = null;


        try {
            URL url = new URL(MYAPPS_URL);
            conn = (HttpURLConnection) url.openConnection();
            // Allows 60 s for reads and 30 s for connecting; the other POST methods use the same
            // values.
            conn.setReadTimeout(SOCKET_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authorization);

            HashMap<String, String> params = new HashMap<>();
            params.put("request", request);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // getPostDataString encodes the map into the form body. The writer has to be flushed
            // and closed before the response is read, or the body is never sent.
            writer.write(getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = new BufferedInputStream(conn.getInputStream());


                String response = Toolkit.toString(input);


                // A value of 1 from getError is treated as success. Any other value is logged and
                // the list stays empty.
                if (getError(response) == 1) {
                    projects = ApplicationContext.getContentParser().parseApplicationData(response);
                } else
                    Log.e("Conn", "Response error: " + Conn.getError(response));
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Only exceptions other than I/O ones reach the caller, wrapped in
            // ApplicationException.
            throw new Exceptions.ApplicationException("Exception", e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return projects;
    }

    /**
     * Downloads the default project's content package as a zip into external storage at
     * temp/temp.zip and returns its absolute path. Each call overwrites the earlier file. The
     * result is null for a non-200 status or a printed I/O failure.
     */
    public static String downloadApplicationFW3() throws Exceptions.ApplicationException {
        Log.d("Conn", "downloadApplication FW 3");

        String authorization = "Basic " + Base64.encodeToString("admin:PASSWORD".getBytes(), Base64.NO_WRAP);

        int projectId = ApplicationContext.getDefaultProject();

        // A missing project gives version 0 in the request.
        Project proj = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectById(projectId);


        String request = String.format(Locale.US, "<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application>" +
                        "<project_published>%d</project_published><framework>%s</framework>" +
                        "<action>downloadApplicationData</action>" +
                        "<version>%s</version>" +
                        "</request>",
                "appuser", MYAPPS_PASSWORD, "android", ApplicationContext.getGuid(),
                (ApplicationContext.isFirstRun() || proj == null) ? 0L : proj.getPublish_date(),
                ApplicationContext.getFWVersion(), (proj == null) ? 0 : proj.getVersion()
        );

        HttpURLConnection conn = null;


        try {
            URL url = new URL(MYAPPS_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(SOCKET_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authorization);

            HashMap<String, String> params = new HashMap<>();
            params.put("request", request);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int response = conn.getResponseCode();

            if (response == HttpURLConnection.HTTP_OK) {
                BufferedInputStream fin = new BufferedInputStream(conn.getInputStream());
                DataInputStream myInput = new DataInputStream(fin);

                // -1 when the server sends no length, and the progress maximum then follows that
                // value.
                int totalsize = conn.getContentLength();
                int bytesRead = 0;
                String filename = new String(Environment.getExternalStorageDirectory() +
                        File.separator + "temp" + File.separator + "temp.zip");
                File file = new File(filename);
                file.getParentFile().mkdirs();

                OutputStream myOutput = new FileOutputStream(new File(filename));

                String msg = "";

                // Only the first run shows a notice. The text depends on whether more than one
                // content language is available, and it is followed by the expected size in MB,
                // e.g. totalsize 5242880 gives "5.0".
                if (ApplicationContext.isFirstRun()) {
                    if (ApplicationContext.getAvailableContentLang().size() > 1) {
                        msg = ApplicationContext.getAppContext().getResources().getString(R.string.msg_firststart);
                        sendMessage(ApplicationContext.getAppContext().getResources().getString(R.string.msg_firststart));
                    } else
                        msg = ApplicationContext.getAppContext().getResources().getString(R.string.msg_firststart_onelang);

                    sendMessage(msg + "\n" + String.format(ApplicationContext.getAppContext().getResources().getString(R.string.msg_expected_size), String.format("%.1f", (((float) totalsize / 1024f / 1024f)))));

                }

                int len;

                sendMax(totalsize);
                sendShow();

                // Each chunk's running total is reported before it is written, so the last report
                // equals the full byte count.
                while ((len = myInput.read(_fileIOBuffer)) > 0) {
                    bytesRead += len;
                    sendProgress(bytesRead);
                    myOutput.write(_fileIOBuffer, 0, len);
                }
                myOutput.close();


                return file.getAbsolutePath();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            throw new Exceptions.ApplicationException("Exception", e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    /**
     * Sends a downloadApplicationData request without a version element and returns the response's
     * Content-Length. It returns 0 on a non-200 status, an error value other than 1, or any
     * exception; it returns -1 when the server gives no length.
     */
    public static long getApplicationSize() {
        Log.d("Conn", "getApplicationSize");

        String authorization = "Basic " + Base64.encodeToString("admin:PASSWORD".getBytes(), Base64.NO_WRAP);

        long size = 0;

        String request = String.format(Locale.US, "<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application>" +
                        "<project_published>%d</project_published><framework>%s</framework>" +
                        "<action>downloadApplicationData</action>" +
                        "</request>",
                "appuser", MYAPPS_PASSWORD, "android", ApplicationContext.getGuid(),
                ApplicationContext.getApplicationLastUpdate(),
                ApplicationContext.getFWVersion());

        HttpURLConnection conn = null;


        try {
            URL url = new URL(MYAPPS_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(SOCKET_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authorization);

            HashMap<String, String> params = new HashMap<>();
            params.put("request", request);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = new BufferedInputStream(conn.getInputStream());


                // The body is read only to check its error value; the size comes from the header,
                // not from the text.
                String response = Toolkit.toString(input);


                if (getError(response) == 1) {
                    size = conn.getContentLength();
                } else
                    Log.e("Conn", "Response error: " + Conn.getError(response));
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // any other failure leaves the size unknown
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return size;
    }

    /**
     * Requests the audio zip for one project and language and streams it to a new time-stamped
     * file under the app's tmp folder. It returns that file's path, or null when the server
     * answers with the plain status "1" or an I/O failure occurs.
     */
    public static String downloadAudioFiles(int projectId, String language) throws Exceptions.ApplicationException {
        Log.d("Conn", "downloadAudioFiles");

        String filename = null;

        String authorization = "Basic " + Base64.encodeToString("admin:PASSWORD".getBytes(), Base64.NO_WRAP);

        String request = "<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application>" +
                "<framework>%s</framework>" +
                "<action>downloadAudioFiles</action>" +
                "<projects>#PROJECTS#</projects>" +
                "</request>";

        long min_pd = Long.MAX_VALUE;

        ArrayList<Project> projects = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectAllById(projectId);

        for (Project project : projects)
            min_pd = Math.min(min_pd, project.getMedia_publish_date());


        // This format call has no Locale, and #PROJECTS# contains no % sign, so the placeholder
        // survives it and is replaced afterwards.
        request = String.format(request,
                "appuser", MYAPPS_PASSWORD, "android", ApplicationContext.getGuid(),
                ApplicationContext.getFWVersion());

        Project proj = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectById(projectId);

        String projectsXml = "";


        // The date range runs from 0 to the current time in milliseconds, so it covers every date
        // up to now. Only the one requested language is listed.
        projectsXml += String.format(Locale.US, "<project><id>%s</id><version>%s</version><date_from>%d</date_from><date_till>%d</date_till><languages><language>%s</language></languages></project>",

                projectId,
                (proj == null) ? 0 : proj.getVersion(),
                0,
                System.currentTimeMillis(),
                language
        );


        request = request.replace("#PROJECTS#", projectsXml);

        HttpURLConnection conn = null;


        try {
            URL url = new URL(MYAPPS_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(SOCKET_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authorization);

            HashMap<String, String> params = new HashMap<>();
            params.put("request", request);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            // The progress maximum is set from the header before the status is read, and the
            // shared counter starts again at 0.
            sendMax(conn.getContentLength());

            progress = 0;
            sendProgress(progress);

            conn.getResponseCode();

            InputStream in = conn.getInputStream();

            OutputStream out;

            // a very short body is a status code instead of a zip file
            if (conn.getContentLength() >= 0 && conn.getContentLength() <= 4) {

                String res = Toolkit.toString(in);

                // A short status other than 1 is logged and raised as an ApplicationException
                // rather than being saved as a file.
                if (getError(res) != 1) {
                    Log.e("Conn", "Response error: " + Conn.getError(res));
                    throw new Exceptions.ApplicationException("Response error: " + Conn.getError(res));
                }

                if (res.equals("1")) {
                    return null;
                }
            }

            // The millisecond time stamp in the name gives each call its own file. mkdirs and
            // createNewFile run only when that file does not exist yet.
            filename = Path.combine(ApplicationContext.getAppPath(), "/tmp/audiotemp_" + Long.toString(System.currentTimeMillis()) + ".zip");
            String foldername = Path.combine(ApplicationContext.getAppPath(), "/tmp/");

            File folder = new File(foldername);
            File f = new File(filename);

            if (!(f.exists())) {
                folder.mkdirs();
                f.createNewFile();
            }


            // false truncates any existing file instead of appending.
            out = new FileOutputStream(f, false);

            int len;
            while ((len = in.read(_fileIOBuffer)) > 0) {
                out.write(_fileIOBuffer, 0, len);
                progress += len;
                sendProgress(progress);
            }
            in.close();
            out.close();

            Log.d("Conn", "Audio Download complete");

            return filename;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            throw new Exceptions.ApplicationException("Exception", e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    /**
     * Downloads a URL with GET into the app's external pictures directory and returns the saved
     * file's absolute path. It returns "" after a printed malformed-URL or I/O failure, including
     * a rejected file name. When pd is given, its maximum is set to the content length and
     * progress is reported per chunk.
     */
    public static String downloadFile(String _url, ProgressDialog pd) throws Exceptions.ApplicationException {


        Log.d("Conn", "downloading file from " + _url);


        // This local shadows the static progress field, so this method never changes the audio
        // counter.
        int progress = 0;

        HttpURLConnection c = null;
        try {
            URL url = new URL(_url);
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoInput(true);
            c.connect();

            String fileName = "";
            String disposition = c.getHeaderField("Content-Disposition");
            c.getContentType();
            int fileLength = c.getContentLength();

            if (pd != null) {
                pd.setMax(fileLength);
                sendProgress(0);
                pd.setIndeterminate(false);
            }

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                // The substring skips "filename=" plus one more character and drops the last
                // character, which strips the quotes. For example, attachment; filename="a.png"
                // has the index at 12, so it becomes substring(22, 27), which is a.png. A match at
                // index 0 is ignored, and the name then stays empty.
                if (index > 0) {
                    fileName = disposition.substring(index + 10,
                            disposition.length() - 1);
                }
            } else {
                // extracts file name from URL
                fileName = _url.substring(_url.lastIndexOf("/") + 1,
                        _url.length());
            }

            // Every % is removed, so percent-escapes become bare hex digits instead of being
            // decoded.
            fileName = fileName.replaceAll("%", "");

            System.out.println("fileName = " + fileName);

            File SDCardRoot = ApplicationContext.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            // opens an output stream to save into file
            File file = new File(SDCardRoot, fileName);
            // Names such as ../x resolve outside the folder and are rejected. The IOException is
            // caught below, so the method returns "".
            if (!isInsideFolder(SDCardRoot, file)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            FileOutputStream outputStream = new FileOutputStream(file);

            // The body is read from c, the same connection that supplied the headers and the
            // length.
            InputStream is = null;
            try {
                is = c.getInputStream();

                c.getContentLength();

                byte[] buffer = new byte[1024];
                int bufferLength = 0; //used to store a temporary size of the buffer

                //now, read through the input buffer and write the contents to the file
                while ((bufferLength = is.read(buffer)) > 0) {
                    //add the data in the buffer to the file in the file output stream
                    outputStream.write(buffer, 0, bufferLength);
                    //add up the size so we know how much is downloaded
                    progress += bufferLength;
                    //report the progress
                    if (pd != null)
                        sendProgress(progress);
                }
            } finally {
                //close the streams when complete or on failure
                outputStream.close();
                if (is != null)
                    is.close();
            }
            return file.getAbsolutePath();

        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.disconnect();
        }


        return "";
    }

    /**
     * Compares canonical paths so that ".." and symbolic links are resolved first. A null folder
     * means the current working directory. The trailing separator keeps a sibling such as
     * /a/pics2/x from passing for the folder /a/pics.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = (folder == null ? new File("") : folder).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.startsWith(prefix);
    }

	public static String downloadProjects(ArrayList<Integer> projects, boolean fullReload) throws Exceptions.ApplicationException
	{
		Log.d("Conn", "downloadProjects");

		String ret_val = "";

		String xml = "<request>" +
					"<username>%s</username>" +
					"<password>%s</password>" +
					"<platform>%s</platform>" +
					"<application>%s</application>" + 
					"<framework>%s</framework>" +
					"<action>downloadProjects</action>" +
					"<device_width>%d</device_width>" +
					"<device_height>%d</device_height>" +
					"<projects>#PROJECTS#</projects>" +
					"</request>";
		
		xml = String.format(Locale.US, xml, 
                        "appuser", 
                        MYAPPS_PASSWORD,
                        "android",
                        ApplicationContext.getGuid(),
                        ApplicationContext.getFWVersion(),
                        ApplicationContext.getDeviceWidth(), 
                        ApplicationContext.getDeviceHeight());
		
		String projs = "";
		
		for (int pid : projects) {
			
			Log.d("Conn", "pid: " + Integer.toString(pid));
			
			Project p = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectByIdNoLang(pid);
			
			if (p == null)
			{
				p = new Project();
				p.setVersion(0);
				p.setId(pid);
				p.setPublish_date(0L);
			}
			
			projs += String.format("<project>" +
							"<id>%s</id>" +
							"<framework>%s</framework>" +
							"<version>%s</version>" +
							"<publish_date>%s</publish_date>" +
							"<incremental_update>%s</incremental_update>" +
							"</project>", 
							pid,
							ApplicationContext.getFWVersion(),
							p.getVersion(), 
							!ApplicationContext.isFirstRun() && !fullReload ? p.getPublish_date() : 0,
							p.getPrev_Publish_date() != 0 && !fullReload ? 1 : 0);
		}
		
		xml = xml.replace("#PROJECTS#", projs);


		HttpURLConnection conn = null;
		try {
			URL url = null;

			File outPutFile = null;

			try
			{
				url = new URL(MYAPPS_URL);
				conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(SOCKET_TIMEOUT);
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("admin:PASSWORD_PLACEHOLDER".getBytes(), Base64.NO_WRAP));

				HashMap<String, String> postDataParams = new HashMap<String, String>();
		        postDataParams.put("request", xml);

		        OutputStream os = conn.getOutputStream();
		        BufferedWriter writer = new BufferedWriter(
		                new OutputStreamWriter(os, "UTF-8"));
		        writer.write(getPostDataString(postDataParams));

		        writer.flush();
		        writer.close();
		        os.close();
				
				conn.connect();
				conn.getResponseCode();

				InputStream is = conn.getInputStream();

				sendMax(conn.getContentLength());

				// A very short body is a status code instead of a zip package
				if (conn.getContentLength() >= 0 && conn.getContentLength() <= 4)
				{
					String ret = Toolkit.toString(is);
					int err = getError(ret);
					if (err != 1)
					{
						Log.e("Conn", "Response error: " + Integer.toString(getError(ret)));
						throw new Exceptions.ApplicationException("Response error: " + Integer.toString(getError(ret)));
					}
					else if (ret.equals("1"))
					{
						ret_val = null;
						return null;
					}
				}

				String filename = Path.combine(ApplicationContext.getAppPath(), "/tmp/temp_" + Long.toString(System.currentTimeMillis()) + ".zip"); 
				String fn = Path.combine(ApplicationContext.getAppPath(), "/tmp/");

				OutputStream out = null;
				File fn_dir = new File(fn);
				outPutFile = new File(filename);

				if (!outPutFile.exists())
				{
					fn_dir.mkdirs();
					outPutFile.createNewFile();
				}
				out = new FileOutputStream(outPutFile, false);

				progress = 0;
				sendProgress(progress);

				int read = 0;
				while ((read = is.read(_fileIOBuffer)) > 0)
				{
					out.write(_fileIOBuffer, 0, read);
					progress += read;
					sendProgress(progress);
				}

				is.close();
				out.close();

				Log.d("Conn", "Download complete");
				ret_val = filename;
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				if (outPutFile != null && outPutFile.exists() && !ApplicationContext.isDebugMode())
					outPutFile.delete();
				
				throw new hu.jalmetra.EContentViewer.Exceptions.ApplicationException("Exception", e);
			}

		}
		finally
		{
			if (conn != null) conn.disconnect();
		}

		return ret_val;
	}

	// Returns 0 when offline, 2 on mobile networks, 1 on any other connection
	public static int isOnline() {
		ConnectivityManager netinfo = (ConnectivityManager) ApplicationContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		int connection_type = 0;
		if (netinfo != null)
		{
			NetworkInfo ni = netinfo.getActiveNetworkInfo();
			if(ni!=null && ni.isConnected())
			{
				switch (ni.getType())
				{
					case ConnectivityManager.TYPE_MOBILE:
					case ConnectivityManager.TYPE_MOBILE_MMS:
					case ConnectivityManager.TYPE_MOBILE_SUPL:
					case ConnectivityManager.TYPE_MOBILE_DUN:
					case ConnectivityManager.TYPE_MOBILE_HIPRI:
						connection_type = 2; 
						break;
						
					case ConnectivityManager.TYPE_WIFI:
					case ConnectivityManager.TYPE_WIMAX:
					case ConnectivityManager.TYPE_ETHERNET:
						connection_type = 1;
						break;
					default:
						connection_type = 1; 
						break;
				}
			}
		}
		
		return connection_type;
	}

	public static Boolean updateApplication() throws Exceptions.ApplicationException
	{  
		Log.d("Conn", "updateApplication");

		Boolean res = false;

		Long last_update = 0L;
		String xml = "<request>" +
                "<username>%s</username>" +
                "<password>%s</password>" +
                "<platform>%s</platform>" +
                "<application>%s</application>" +
                "<framework>%s</framework>" +
                "<updated>%d</updated>" +
                "<action>downloadApplication</action>" +
                "</request>";

		xml = String.format(Locale.US, xml, 
						"appuser", 
						MYAPPS_PASSWORD,
						"android",
						ApplicationContext.getGuid(),
						ApplicationContext.getFWVersion(),
						last_update);
		
		HttpURLConnection conn = null;
		try {
			URL url = null;

			try
			{
				url = new URL(MYAPPS_URL);
				conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(SOCKET_TIMEOUT);
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("admin:PASSWORD_PLACEHOLDER".getBytes(), Base64.NO_WRAP));

				HashMap<String, String> postDataParams = new HashMap<String, String>();
		        postDataParams.put("request", xml);

		        OutputStream os = conn.getOutputStream();
		        BufferedWriter writer = new BufferedWriter(
		                new OutputStreamWriter(os, "UTF-8"));
		        writer.write(getPostDataString(postDataParams));

		        writer.flush();
		        writer.close();
		        os.close();

				conn.connect();
				conn.getResponseCode();

				InputStream is = conn.getInputStream();

				String ret = Toolkit.toString(is);

				ArrayList<Integer> uprojects = null;

				if (getError(ret) == 1)
				{
					uprojects = ApplicationContext.getContentParser().parseApplicationData(ret);
				}

				if (uprojects != null)
				{
					if (uprojects.size() > 0)
					{
						res = ProjectDAO.getInstance(ApplicationContext.getAppContext()).updatePreviousPublishDate(uprojects);
					}
				}

			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				throw new hu.jalmetra.EContentViewer.Exceptions.ApplicationException("Exception", e);
			}

		}
		finally
		{
			if (conn != null) conn.disconnect();
		}

		return res;
	}

	public static long getApplicationUpdateSize()
	{  
		Log.d("Conn", "getApplicationUpdateSize");

		long size = 0;

		Long last_update = 0L;
		String xml = "<request>" +
                "<username>%s</username>" +
                "<password>%s</password>" +
                "<platform>%s</platform>" +
                "<application>%s</application>" +
                "<framework>%s</framework>" +
                "<updated>%d</updated>" +
                "<action>downloadApplication</action>" +
                "</request>";

		xml = String.format(Locale.US, xml, 
						"appuser", 
						MYAPPS_PASSWORD,
						"android",
						ApplicationContext.getGuid(),
						ApplicationContext.getFWVersion(),
						last_update);
		
		HttpURLConnection conn = null;
		try
		{
			URL url = null;

			try
			{
				url = new URL(MYAPPS_URL);
				conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(SOCKET_TIMEOUT);
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("admin:PASSWORD_PLACEHOLDER".getBytes(), Base64.NO_WRAP));

				HashMap<String, String> postDataParams = new HashMap<String, String>();
		        postDataParams.put("request", xml);

		        OutputStream os = conn.getOutputStream();
		        BufferedWriter writer = new BufferedWriter(
		                new OutputStreamWriter(os, "UTF-8"));
		        writer.write(getPostDataString(postDataParams));

		        writer.flush();
		        writer.close();
		        os.close();
				
				conn.connect();
				conn.getResponseCode();

				InputStream is = conn.getInputStream();

				Toolkit.toString(is);
				size = conn.getContentLength();

			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				// ignored, the size stays as read so far
			}

		}
		finally
		{
			if (conn != null) conn.disconnect();
		}
		
		Log.d("Conn", "size: " + Long.toString(size));

		return size;
	}

	public static ArrayList<EventCategory> getEventCategories() {
		ArrayList<EventCategory> cats = null;
		HttpURLConnection conn = null;
		try {
			URL url = null;

			try
			{
				url = new URL(EVENTS_SERVER + VERSION + "categories");
				conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(SOCKET_TIMEOUT);
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setRequestProperty("Content-type", "application/json");
				
				conn.connect();

				InputStream is = conn.getInputStream();
				String ret = Toolkit.toString(is);
				
				JSONArray jCats = new JSONObject(ret).getJSONArray("items");
				
				cats = new ArrayList<EventCategory>();
				
				JSONObject jCat = null;
				EventCategory cat = null;
				for (int i = 0; i < jCats.length(); i++)
				{
					jCat = jCats.getJSONObject(i);
					cat = new EventCategory();
					
					cat.setId(jCat.getString("id"));
					cat.setName(jCat.getString("name"));
					cat.setSlug(jCat.getString("slug"));
					
					cats.add(cat);
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				// ignored, the categories parsed so far are returned
			}
		}
		finally
		{
			if (conn != null) conn.disconnect();
		}

		return cats;
	}

	public static ArrayList<EventCity> getCities() {
		ArrayList<EventCity> cities = null;
		HttpURLConnection conn = null;
		try {
			URL url = null;

			try
			{
				url = new URL(EVENTS_SERVER + VERSION + "cities");
				conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setRequestProperty("Content-type", "application/json");
				
				conn.connect();

				InputStream is = conn.getInputStream();
				String ret = Toolkit.toString(is);
				
				JSONArray jCities = new JSONObject(ret).getJSONArray("items");
				
				cities = new ArrayList<EventCity>();
				
				JSONObject jCat = null;
				EventCity city = null;
				for (int i = 0; i < jCities.length(); i++)
				{
					jCat = jCities.getJSONObject(i);
					city = new EventCity();
					
					city.setName(jCat.getString("city"));
					
					double latitude = 0;
					double longitude = 0;
					
					try
					{
						latitude = jCat.getDouble("latitude");
						longitude = jCat.getDouble("longitude");
					}
					catch (JSONException ex)
					{
						// missing coordinates stay 0
					}
					
					city.setLatitude(latitude);
					city.setLongitude(longitude);
					
					cities.add(city);
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				// ignored, the cities parsed so far are returned
			}
		}
		finally
		{
			if (conn != null) conn.disconnect();
		}

		return cities;
	}

/*
 * Downloads the event list for one group as JSON from a web service and turns each element of its
 * "items" array into a NativeEvent, which getAllEvents returns in server order. A missing required
 * key stops the loop, while missing optional sections are skipped. For each gallery image with a
 * URL, a file path under the app's files directory is built and saveImage is called. Progress is
 * reported through sendStartIndeterminate, then sendStopIndeterminate and sendMax once the item
 * count is known, and sendProgress after each finished event.
 */
	public static ArrayList<NativeEvent> getAllEvents(String url, String groupId, String apiKey)
	{
		sendStartIndeterminate();
		// The list stays null until the response has been read and parsed, so a connection, read
		// or top-level JSON failure returns null rather than an empty list.
		ArrayList<NativeEvent> list = null;
		HttpURLConnection conn = null;
		try
		{
			// apiKey and groupId are appended as given, so url U, key K and group G request
			// U?api_key=K&group_id=G.
			conn = (HttpURLConnection) new URL(url + "?" + "api_key" + "=" + apiKey + "&" + "group_id" + "=" + groupId).openConnection();
			// Both timeouts are in milliseconds, so a stalled connect or read fails after ten
			// seconds with an IOException.
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET"); //$NON-NLS-1$
			conn.setDoInput(true);
			conn.setRequestProperty("Content-type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
			conn.connect();
			String s = Toolkit.toString(conn.getInputStream());
			JSONObject jObject = new JSONObject(s);
			JSONArray array = jObject.getJSONArray("items");
			// One formatter serves every date here; its pattern needs both a date and an
			// hour:minute part, and parsing uses the device's default time zone to produce epoch
			// milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //$NON-NLS-1$
			list = new ArrayList<NativeEvent>();
			sendStopIndeterminate();
			sendMax(array.length());
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject item = array.getJSONObject(i);
				NativeEvent event = new NativeEvent();

				// getInt and getString throw JSONException when a key is missing; unwrapped reads
				// like these end the whole loop through the outer catch, leaving only the events
				// already added.
				event.setId(item.getInt("id"));
				event.setName(item.getString("name"));
				event.setType(item.getInt("type"));

				event.setLanguage(item.getString("language"));
				// Keys that may be absent are wrapped in their own try so a missing value just
				// leaves the field unset.
				try
				{
					event.setParentId(item.getInt("parent_id"));
				} catch (JSONException e)
				{
				}
				event.setParentName(item.getString("parent_name"));
				try
				{
					event.setLocationId(item.getInt("location_id"));
				} catch (JSONException e)
				{
				}

				event.setLocationName(item.getString("location_name"));
				try
				{
					JSONArray arr = item.getJSONArray("categories");
					ArrayList<String> categories = new ArrayList<String>();
					for (int c = 0; c < arr.length(); c++)
					{
						JSONObject oc = arr.getJSONObject(c);
						categories.add(oc.getString("category_id"));
					}
					event.setCategories(categories);
				} catch (JSONException e)
				{
				}
				try
				{
					JSONArray arr = item.getJSONArray("contributors");
					ArrayList<Contributor> contributors = new ArrayList<Contributor>();
					for (int c = 0; c < arr.length(); c++)
					{
						JSONObject oc = arr.getJSONObject(c);
						Contributor contr = new Contributor();
						contr.setId(oc.getString("contributor_id"));
						contr.setName(oc.getString("contributor_name"));
						contributors.add(contr);
					}
					event.setContributors(contributors);
				} catch (JSONException e)
				{
				}
				try
				{
					JSONArray arr = item.getJSONArray("organizers");
					ArrayList<Organizer> organizers = new ArrayList<Organizer>();
					for (int c = 0; c < arr.length(); c++)
					{
						JSONObject oc = arr.getJSONObject(c);
						Organizer orga = new Organizer();
						orga.setId(oc.getString("organizer_id"));
						orga.setName(oc.getString("organizer_name"));
						organizers.add(orga);
					}
					event.setOrganizers(organizers);
				} catch (JSONException e)
				{
				}

				event.setShortDescription(item.getString("short_description"));
				event.setLongDescription(item.getString("long_description"));
				try
				{
					// If date_from fails to parse, date_to is skipped as well, because both share
					// one try.
					event.setDateFrom(sdf.parse(item.getString("date_from")).getTime());
					event.setDateTo(sdf.parse(item.getString("date_to")).getTime());
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
				event.setDateDescription(item.getString("date_description"));
				event.setPostcode(item.getString("postcode"));
				event.setCity(item.getString("city"));
				event.setAddress(item.getString(("address")));
				event.setLocationDescription(item.getString("location_description"));
				double latitude = 0;
				double longitude = 0;
				// Any failure keeps the zero default for the remaining coordinate, so latitude
				// "47.5" with an unparsable longitude gives 47.5 and 0.
				try
				{
					latitude = Double.parseDouble(item.getString("latitude"));
					longitude = Double.parseDouble(item.getString("longitude"));
				} catch (Exception e)
				{
				}
				event.setLatitude(latitude);
				event.setLongitude(longitude);

				event.setThumbnail(item.getString("thumbnail"));
				try
				{
					JSONArray arr = item.getJSONArray("emails");
					ArrayList<String> emails = new ArrayList<String>();
					for (int j = 0; j < arr.length(); j++)
					{
						JSONObject emailObj = arr.getJSONObject(j);
						emails.add(emailObj.getString("email"));
					}
					event.setEmails(emails);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				try
				{
					JSONArray arr = item.getJSONArray("phonenumbers");
					ArrayList<String> pnumbers = new ArrayList<String>();
					for (int j = 0; j < arr.length(); j++)
					{
						JSONObject phoneObj = arr.getJSONObject(j);
						pnumbers.add(phoneObj.getString("phonenumber"));
					}
					event.setPhoneNumbers(pnumbers);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				try
				{
					JSONArray arr = item.getJSONArray("youtube_urls");
					ArrayList<String> yurls = new ArrayList<String>();
					for (int j = 0; j < arr.length(); j++)
					{
						JSONObject youtubeObj = arr.getJSONObject(j);
						yurls.add(youtubeObj.getString("youtube_url"));
					}
					event.setYoutubeUrls(yurls);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				event.setHomepageUrl(item.getString("homepage_url"));
				event.setFacebookUrl(item.getString("facebook_url"));
				event.setGooglePlusUrl(item.getString("googleplus_url"));
				event.setTwitterUrl(item.getString("twitter_url"));
				event.setPinterestUrl(item.getString("pinterest_url"));
				event.setInstagramUrl(item.getString("instagram_url"));
				event.setFacebookEventUrl(item.getString("facebook_event_url"));
				// A missing ticket_url object throws and is logged, leaving ticket URL and label
				// unset.
				try
				{
					JSONObject to = item.getJSONObject("ticket_url");
					if (to != null)
					{
						event.setTicketUrl(to.getString("url"));
						event.setLabel(to.getString("label"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				event.setParams(item.getString("params"));
				event.setSlug(item.getString("slug"));
				try
				{
					// Each _links entry is read as a string and reparsed as an object so its href
					// can be taken, so {"self":{"href":"h"}} maps self to h.
					JSONObject linksObj = item.getJSONObject("_links");
					HashMap<String, String> links = new HashMap<String, String>();
					Iterator<String> iter = linksObj.keys();
					while (iter.hasNext())
					{
						String key1 = iter.next();
						links.put(key1, new JSONObject(linksObj.getString(key1)).getString("href"));
					}
					event.setLinks(links);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				try
				{
					JSONArray arr = item.getJSONArray("image_gallery");
					ArrayList<EventImage> images = new ArrayList<EventImage>();
					for (int j = 0; j < arr.length(); j++)
					{
						JSONObject imgObj = arr.getJSONObject(j);
						EventImage img = new EventImage();
						img.setUrl(imgObj.getString("url"));
						img.setName(imgObj.getString("name"));
						img.setDescription(imgObj.getString("description"));
						img.setEventId(event.getId() + ""); //$NON-NLS-1$
						if (img.getUrl() != null && img.getUrl().length() > 0)
						{
							// The slash is kept in the name, so a URL ending "/b.jpg" yields the
							// file name "b.jpg.png" after a doubled separator. A URL with no slash
							// makes substring(-1) throw, which is not a JSONException and so ends
							// the whole loop.
							String name = img.getUrl().substring(img.getUrl().lastIndexOf("/")); //$NON-NLS-1$
							String path = ApplicationContext.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "images" + File.separator + name
									+ ".png"; //$NON-NLS-1$
							img.setPath(path);
							try
							{
								// A failed save is only logged, and the image is still added with
								// its path set.
								saveImage(img);
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						// Images without a URL are kept too, just without a path.
						images.add(img);
					}
					event.setImages(images);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				try
				{
					// Each occasion joins the date and a time with a space, so date D and
					// time_from "10:00" are parsed as "D 10:00". An entry that fails to parse is
					// skipped and the rest are kept.
					JSONArray arr = item.getJSONArray("datetimes");
					for (int j = 0; j < arr.length(); j++)
					{
						JSONObject dtoc = arr.getJSONObject(j);
						String date = dtoc.getString("date");
						String from = dtoc.getString("time_from");
						String to = dtoc.getString("time_to");
						long dFrom = 0;
						long dTo = 0;
						try
						{
							dFrom = sdf.parse(date + " " + from).getTime(); //$NON-NLS-1$
							dTo = sdf.parse(date + " " + to).getTime(); //$NON-NLS-1$
							event.addOccasion(dFrom, dTo);
						} catch (ParseException e)
						{
							e.printStackTrace();
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				try
				{
					// params is itself a JSON string. Any failure here skips the remaining
					// settings in this block, so a missing highlighted flag also leaves validFrom
					// and validTo unset.
					JSONObject jo = new JSONObject(item.getString("params"));
					event.setHighlighted(jo.getBoolean("highlighted"));
					event.setValidFrom(sdf.parse(jo.getString("validFrom")).getTime());
					event.setValidTo(sdf.parse(jo.getString("validTo")).getTime());
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					// params is parsed again on its own, so contest and own are set only when
					// validFrom and validTo both parse, because a failure there jumps straight to
					// the catch.
					JSONObject jo = new JSONObject(item.getString("params"));
					event.setValidFrom(sdf.parse(jo.getString("validFrom")).getTime());
					event.setValidTo(sdf.parse(jo.getString("validTo")).getTime());
					String curl = jo.getString("contest");
					event.setContestUrl(curl);
					event.setOwn(jo.getBoolean("own")); //$NON-NLS-1$
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				list.add(event);
				// sendProgress is called with the zero-based index, so the last call for n items
				// passes n-1.
				sendProgress(i);
			}
		} catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			// other failures (e.g. malformed JSON) return what was collected so far
		} finally
		{
			// The connection is released on every path, including early failures, once it has been
			// opened.
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		return list;
	}

/*
 * Downloads a group's events as JSON over HTTP GET and turns each item into a NativeEvent, filling
 * scalar fields, nested lists, links, dated occasions and values parsed from the params string.
 * getAllEvents is the single entry point: it builds the query, reads the whole response into one
 * string, then walks the items array, reporting progress through the send* calls before and inside
 * the loop. Gallery images are also passed to saveImage while parsing, so the call does per-image
 * work beyond reading the response. Optional sections are parsed in their own try blocks so that
 * one bad section does not drop the event, while a missing required field ends the whole parse.
 */
    /**
     * Returns null if the URL, the connection or the top-level response parse fails before the
     * list is created. Otherwise it returns the list built so far, which is complete only when
     * every item parsed. The three parameters are appended as given to the query as api_key,
     * group_id and language.
     */
    public static ArrayList<NativeEvent> getAllEvents(String url, String groupId, String apiKey, String lang) {
        HttpURLConnection connection = null;
        ArrayList<NativeEvent> events = null;

        try {
            sendStartIndeterminate();

            URL obj = new URL(url + "?" + "api_key" + "=" + apiKey + "&" + "group_id" + "=" + groupId + "&" + "language" + "=" + lang);

            connection = (HttpURLConnection) obj.openConnection();
            // Both timeouts are 10000 ms; a timeout is an IOException, caught below while events
            // is still null, so the caller gets null.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Content-type", "application/json");
            connection.connect();

            // The whole body is read into memory before parsing; for an error status,
            // getInputStream throws an IOException.
            String response = Toolkit.toString(connection.getInputStream());
            JSONObject jo = new JSONObject(response);
            // A body without an items array throws JSONException here, which the final catch
            // absorbs, leaving events null.
            JSONArray ja = jo.getJSONArray("items");

            // Shared by every date parse below; it uses the default time zone and expects the
            // date, one space, then hours and minutes.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            events = new ArrayList<>();

            sendStopIndeterminate();
            sendMax(ja.length());
            for (int i = 0; i < ja.length(); i++) {
                JSONObject e = ja.getJSONObject(i);
                NativeEvent event = new NativeEvent();

                // These getters sit outside any inner try, so a missing required key throws
                // JSONException to the outer catch, which stops the loop and drops this item and
                // all later ones.
                event.setId(e.getInt("id"));
                event.setName(e.getString("name"));
                event.setType(e.getInt("type"));
                event.setLanguage(e.getString("language"));
                // parent_id and location_id are optional: when absent the setter is skipped and
                // the event keeps its default value.
                try {
                    event.setParentId(e.getInt("parent_id"));
                } catch (JSONException ex) {
                    // eat exception
                }

                event.setParentName(e.getString("parent_name"));
                try {
                    event.setLocationId(e.getInt("location_id"));
                } catch (JSONException ex) {
                    // eat exception
                }

                event.setLocationName(e.getString("location_name"));

                // categories
                try {
                    // setCategories runs only after the loop, so a missing array or an entry
                    // without category_id leaves categories unset rather than partly filled.
                    JSONArray categories_array = e.getJSONArray("categories");
                    ArrayList<String> categories = new ArrayList<>();

                    for (int j = 0; j < categories_array.length(); j++) {
                        JSONObject cat = categories_array.getJSONObject(j);
                        categories.add(cat.getString("category_id"));
                    }

                    event.setCategories(categories);
                } catch (JSONException ex) {
                    // eat exception
                }

                // contributors
                try {
                    // The same all-or-nothing pattern as categories, here building id and name
                    // pairs; organizers below follow it too.
                    JSONArray contributors_array = e.getJSONArray("contributors");
                    ArrayList<Contributor> contributors = new ArrayList<>();

                    for (int j = 0; j < contributors_array.length(); j++) {
                        JSONObject contributor_json = contributors_array.getJSONObject(j);
                        Contributor cont = new Contributor();
                        cont.setId(contributor_json.getString("contributor_id"));
                        cont.setName(contributor_json.getString("contributor_name"));
                        contributors.add(cont);
                    }

                    event.setContributors(contributors);
                } catch (JSONException ex) {
                    // eat JSONException
                }

                // organizers
                try {
                    JSONArray organizers_array = e.getJSONArray("organizers");
                    ArrayList<Organizer> organizers = new ArrayList<>();

                    for (int j = 0; j < organizers_array.length(); j++) {
                        JSONObject organizers_json = organizers_array.getJSONObject(j);
                        Organizer org = new Organizer();
                        org.setId(organizers_json.getString("organizer_id"));
                        org.setName(organizers_json.getString("organizer_name"));
                        organizers.add(org);
                    }

                    event.setOrganizers(organizers);
                } catch (JSONException ex) {
                    // eat JSONException
                }

                event.setShortDescription(e.getString("short_description"));
                event.setLongDescription(e.getString("long_description"));

                try {
                    // If date_from fails to parse, date_to is never tried; if only date_to fails,
                    // date_from is already set.
                    event.setDateFrom(df.parse(e.getString("date_from")).getTime());
                    event.setDateTo(df.parse(e.getString("date_to")).getTime());
                } catch (ParseException exception) {
                    exception.printStackTrace();
                }

                event.setDateDescription(e.getString("date_description"));
                event.setPostcode(e.getString("postcode"));
                event.setCity(e.getString("city"));
                event.setAddress(e.getString("address"));
                event.setLocationDescription(e.getString("location_description"));
                double lat = 0, lon = 0;

                // Coordinates arrive as strings; if latitude parses but longitude does not, lat
                // keeps its value and lon stays 0, so "47.5" and "x" give 47.5 and 0.
                try {
                    lat = Double.parseDouble(e.getString("latitude"));
                    lon = Double.parseDouble(e.getString("longitude"));
                } catch (Exception ex) {
                    // missing or invalid coordinates stay 0
                }

                event.setLatitude(lat);
                event.setLongitude(lon);

                event.setThumbnail(e.getString("thumbnail"));

                // emails
                try {
                    // Each entry is an object wrapping the address under email; phone numbers and
                    // YouTube URLs below use the same shape.
                    JSONArray emails_array = e.getJSONArray("emails");
                    ArrayList<String> emails = new ArrayList<>();

                    for (int j = 0; j < emails_array.length(); j++) {
                        emails.add(emails_array.getJSONObject(j).getString("email"));
                    }

                    event.setEmails(emails);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // phone numbers
                try {
                    JSONArray phones_array = e.getJSONArray("phonenumbers");
                    ArrayList<String> phones = new ArrayList<>();

                    for (int j = 0; j < phones_array.length(); j++) {
                        phones.add(phones_array.getJSONObject(j).getString("phonenumber"));
                    }

                    event.setPhoneNumbers(phones);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // youtube urls
                try {
                    JSONArray urls_array = e.getJSONArray("youtube_urls");
                    ArrayList<String> urls = new ArrayList<>();

                    for (int j = 0; j < urls_array.length(); j++) {
                        urls.add(urls_array.getJSONObject(j).getString("youtube_url"));
                    }

                    event.setYoutubeUrls(urls);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                event.setHomepageUrl(e.getString("homepage_url"));
                event.setFacebookUrl(e.getString("facebook_url"));
                event.setGooglePlusUrl(e.getString("googleplus_url"));
                event.setTwitterUrl(e.getString("twitter_url"));
                event.setPinterestUrl(e.getString("pinterest_url"));
                event.setInstagramUrl(e.getString("instagram_url"));
                event.setFacebookEventUrl(e.getString("facebook_event_url"));

                try {
                    // ticket_url must be an object holding url and label; if label is missing, the
                    // ticket URL is already set and only the label is skipped.
                    JSONObject ticket_json = e.getJSONObject("ticket_url");

                    if (ticket_json != null) {
                        event.setTicketUrl(ticket_json.getString("url"));
                        event.setLabel(ticket_json.getString("label"));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // params is stored raw here and parsed again by the two param blocks near the end
                // of the loop.
                event.setParams(e.getString("params"));

                event.setSlug(e.getString("slug"));

                try {
                    // links
                    JSONObject links_json = e.getJSONObject("_links");
                    HashMap<String, String> links = new HashMap<>();
                    Iterator<String> iter = links_json.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Each link value is read as a string and re-parsed as an object to take
                        // its href, so {"self":{"href":"a"}} maps self to a.
                        JSONObject value_json = new JSONObject(links_json.getString(key));
                        links.put(key, value_json.getString("href"));
                    }

                    event.setLinks(links);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // image_gallery
                try {
                    JSONArray image_gallery_array = e.getJSONArray("image_gallery");
                    ArrayList<EventImage> images = new ArrayList<>();

                    for (int j = 0; j < image_gallery_array.length(); j++) {
                        JSONObject image_json = image_gallery_array.getJSONObject(j);
                        EventImage image = new EventImage();
                        image.setUrl(image_json.getString("url"));
                        image.setName(image_json.getString("name"));
                        image.setDescription(image_json.getString("description"));
                        // The event id is stored as a string so that each image can be tied to its
                        // event.
                        image.setEventId(event.getId() + "");

                        // Image path
                        if (image.getUrl() != null && image.getUrl().length() > 0) {
                            // lastIndexOf keeps the slash, so a URL ending in /42 yields /42 and
                            // the path ends with images, a separator, then /42.png. A URL with no
                            // slash makes substring(-1) throw a non-JSON exception, which the
                            // outer catch turns into the end of the whole parse.
                            String image_number = image.getUrl().substring(image.getUrl().lastIndexOf("/"));
                            String image_path = ApplicationContext.getAppContext().getFilesDir().getAbsolutePath() + File.separator
                                    + "images" + File.separator + image_number + ".png";
                            // The path is set before saveImage, which receives only the image
                            // object, so saveImage can read it.
                            image.setPath(image_path);
                            // download and store picture
                            try {
                                // A failed save is only logged; the image still joins the list
                                // with its path set.
                                Conn.saveImage(image);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }

                        images.add(image);
                    }

                    event.setImages(images);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // datetimes
                try {
                    // Each entry combines date with time_from and time_to in the df pattern, so a
                    // date D with times 18:30 and 20:00 becomes two timestamps added as one
                    // occasion. An entry that fails to parse is skipped and later entries
                    // continue.
                    JSONArray datetimes_array = e.getJSONArray("datetimes");

                    for (int j = 0; j < datetimes_array.length(); j++) {
                        JSONObject datetimes_json = datetimes_array.getJSONObject(j);

                        String event_date = datetimes_json.getString("date");
                        String time_from = datetimes_json.getString("time_from");
                        String time_to = datetimes_json.getString("time_to");

                        try {
                            long date_from = df.parse(event_date + " " + time_from).getTime();
                            long date_to = df.parse(event_date + " " + time_to).getTime();
                            event.addOccasion(date_from, date_to);
                        } catch (ParseException exception) {
                            exception.printStackTrace();
                        }

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // params: highlighting
                try {
                    // Each param block re-parses the params string on its own, so a missing key in
                    // one block does not stop the other.
                    JSONObject params = new JSONObject(e.getString("params"));

                    // If highlighted is missing, the validity dates here are skipped, but the
                    // sweepstakes block below sets them again from the same keys.
                    event.setHighlighted(params.getBoolean("highlighted"));
                    event.setValidFrom(df.parse(params.getString("validFrom")).getTime());
                    event.setValidTo(df.parse(params.getString("validTo")).getTime());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // params: sweepstakes
                try {
                    JSONObject params = new JSONObject(e.getString("params"));

                    // Validity is set again to the same values. A missing contest key also skips
                    // own, while a missing own key leaves the contest URL already set.
                    event.setValidFrom(df.parse(params.getString("validFrom")).getTime());
                    event.setValidTo(df.parse(params.getString("validTo")).getTime());
                    String contestUrl = params.getString("contest");
                    event.setContestUrl(contestUrl);
                    event.setOwn(params.getBoolean("own"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Add to the array-list of events
                events.add(event);
                // Progress is reported with the zero-based index after the event is added, so for
                // 3 items sendMax gets 3 and progress goes 0, 1, 2.
                sendProgress(i);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            // other failures return the events read so far
        } finally {
            // connection is null if the URL was malformed or openConnection failed, hence the
            // check; disconnect runs on every exit path.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return events;
    }

/*
 * Downloads the reduced list of all active programs from a tourism data web service as JSON and
 * turns each item into a NativeEvent. A single static method opens the HTTP connection, reads the
 * whole body into a string, walks the "items" array copying fields one by one, and reports
 * progress through the send helpers as each event is finished. Optional fields sit in their own
 * try blocks, so a missing key leaves that property unset instead of dropping the event. For
 * highlighted events it also builds the image gallery and saves each image into the local event
 * image directory.
 */
	/**
	 * Returns null when the request or the top-level parse fails before the list is created; if a
	 * required key is missing inside the loop, the JSONException reaches the outer catch and the
	 * events built so far are returned.
	 */
	public static ArrayList<NativeEvent> getAllEventsReduced() {
		ArrayList<NativeEvent> events = null;

		sendStartIndeterminate();

		HttpURLConnection urlConnection = null;
		try {
			// send query

			URL url = new URL(
					"https://api.turisztikaiadatbazis.hu/v1/programs/all-active-reduced?api_key=YOUR_API_KEY&group_id=3");
			urlConnection = (HttpURLConnection) url.openConnection();
			// Both timeouts are in milliseconds, so a stalled connect or read gives up after ten
			// seconds with an IOException, and the method then returns null.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("GET");

			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-type", "application/json");

			// read from socket
			urlConnection.connect();

			String jsonString = Toolkit.toString(urlConnection.getInputStream());
			JSONObject json = new JSONObject(jsonString);
			JSONArray eventArray = json.getJSONArray("items");

			// One formatter serves every timestamp; strings must match "yyyy-MM-dd HH:mm", are
			// read in the default time zone and are stored as epoch milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			events = new ArrayList<>();

			sendStopIndeterminate();
			sendMax(eventArray.length());
			for (int i = 0; i < eventArray.length(); i++) {
				JSONObject eventJson = eventArray.getJSONObject(i);
				NativeEvent event = new NativeEvent();
				event.setId(eventJson.getInt("id"));
				event.setName(eventJson.getString("name"));
				event.setType(eventJson.getInt("type"));
				event.setLanguage(eventJson.getString("language"));
				// parent_id and location_id may be absent; the catch keeps the event with the id
				// unset, while the matching name fields below are still required.
				try {
					event.setParentId(eventJson.getInt("parent_id"));
				} catch (JSONException e) {}
				event.setParentName(eventJson.getString("parent_name"));
				try {
					event.setLocationId(eventJson.getInt("location_id"));
				} catch (JSONException e) {}
				event.setLocationName(eventJson.getString("location_name"));
				// If any category entry fails, no category list is set at all.
				try {
					JSONArray categories = eventJson.getJSONArray("categories");
					ArrayList<String> cats = new ArrayList<>();
					for (int j = 0; j < categories.length(); j++) {
						JSONObject categoryJSON = categories.getJSONObject(j);
						cats.add(categoryJSON.getString("category_id"));
					}
					event.setCategories(cats);
				} catch (JSONException e) {}
				event.setShortDescription(eventJson.getString("short_description"));
				event.setLongDescription(eventJson.getString("long_description"));
				try {
					// Both dates share one try, so if date_from fails to parse, date_to is not set
					// either.
					event.setDateFrom(sdf.parse(eventJson.getString("date_from")).getTime());
					event.setDateTo(sdf.parse(eventJson.getString("date_to")).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				event.setDateDescription(eventJson.getString("date_description"));
				event.setPostcode(eventJson.getString("postcode"));
				event.setCity(eventJson.getString("city"));
				event.setAddress(eventJson.getString("address"));
				event.setLocationDescription(eventJson.getString("location_description"));
				// Coordinates default to 0; if latitude parses but longitude does not, the event
				// keeps the real latitude and a longitude of 0.
				double lat = 0, lng = 0;
				try {
					lat = Double.parseDouble(eventJson.getString("latitude"));
					lng = Double.parseDouble(eventJson.getString("longitude"));
				} catch (Exception x) {

				}
				event.setLatitude(lat);
				event.setLongitude(lng);
				event.setThumbnail(eventJson.getString("thumbnail"));
				try {
					JSONArray emails = eventJson.getJSONArray("emails");
					ArrayList<String> emailArray = new ArrayList<>();
					for (int j = 0; j < emails.length(); j++) {
						JSONObject email = emails.getJSONObject(j);
						emailArray.add(email.getString("email"));
					}
					event.setEmails(emailArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					JSONArray phoneNumbers = eventJson.getJSONArray("phonenumbers");
					ArrayList<String> phoneArray = new ArrayList<>();
					for (int j = 0; j < phoneNumbers.length(); j++) {
						JSONObject phoneNumber = phoneNumbers.getJSONObject(j);
						phoneArray.add(phoneNumber.getString("phonenumber"));
					}
					event.setPhoneNumbers(phoneArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					JSONArray videos = eventJson.getJSONArray("youtube_urls");
					ArrayList<String> videoArray = new ArrayList<>();
					for (int j = 0; j < videos.length(); j++) {
						JSONObject video = videos.getJSONObject(j);
						videoArray.add(video.getString("youtube_url"));
					}
					event.setYoutubeUrls(videoArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				event.setHomepageUrl(eventJson.getString("homepage_url"));
				event.setFacebookUrl(eventJson.getString("facebook_url"));
				event.setGooglePlusUrl(eventJson.getString("googleplus_url"));
				event.setTwitterUrl(eventJson.getString("twitter_url"));
				event.setPinterestUrl(eventJson.getString("pinterest_url"));
				event.setInstagramUrl(eventJson.getString("instagram_url"));
				event.setFacebookEventUrl(eventJson.getString("facebook_event_url"));
				try {
					JSONObject ticket = eventJson.getJSONObject("ticket_url");
					if (ticket != null) {
						event.setTicketUrl(ticket.getString("url"));
						event.setLabel(ticket.getString("label"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				event.setParams(eventJson.getString("params"));
				event.setSlug(eventJson.getString("slug"));
				try {
					// Each entry joins its date, a space and time_from or time_to into the form
					// the shared formatter expects; an entry that fails to parse is skipped while
					// the others are still added.
					JSONArray occasions = eventJson.getJSONArray("datetimes");
					for (int j = 0; j < occasions.length(); j++) {
						JSONObject occasion = occasions.getJSONObject(j);
						String occasionDate = occasion.getString("date");
						String timeFrom = occasion.getString("time_from");
						String timeTo = occasion.getString("time_to");
						try {
							long timeFromLong = sdf.parse(occasionDate + " " + timeFrom).getTime();
							long timeToLong = sdf.parse(occasionDate + " " + timeTo).getTime();

							event.addOccasion(timeFromLong, timeToLong);
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// params is itself a JSON document held as a string; highlighted is read before
				// the validity dates, so it is set even when those dates fail to parse.
				try {
					JSONObject parameters = new JSONObject(eventJson.getString("params"));
					event.setHighlighted(parameters.getBoolean("highlighted"));
					event.setValidFrom(sdf.parse(parameters.getString("validFrom")).getTime());
					event.setValidTo(sdf.parse(parameters.getString("validTo")).getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// contest and own are read only after validFrom and validTo parse again here, so
				// an event with bad validity dates gets no contest URL or own flag.
				try {
					JSONObject parameters = new JSONObject(eventJson.getString("params"));
					event.setValidFrom(sdf.parse(parameters.getString("validFrom")).getTime());
					event.setValidTo(sdf.parse(parameters.getString("validTo")).getTime());
					String contestUrl = parameters.getString("contest");
					event.setContestUrl(contestUrl);
					event.setOwn(parameters.getBoolean("own"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The gallery is read and saved only for highlighted events; other events get no
				// images set.
				if (event.isHighlighted()) {

					try {
						JSONArray imageGallery = eventJson.getJSONArray("image_gallery");
						ArrayList<EventImage> images = new ArrayList<>();
						for (int j = 0; j < imageGallery.length(); j++) {
							JSONObject image = imageGallery.getJSONObject(j);
							EventImage tmp = new EventImage();
							tmp.setUrl(image.getString("url"));
							tmp.setName(image.getString("name"));
							tmp.setDescription(image.getString("description"));
							tmp.setEventId("" + event.getId());

							if (tmp.getUrl() != null && tmp.getUrl().length() > 0) {
								// The file name is the text after the last slash of the URL with
								// ".png" appended, so a URL ending in "/abc.jpg" is saved as
								// "abc.jpg.png"; a URL with no slash uses the whole URL, since
								// lastIndexOf returns -1.
								String imageName = tmp.getUrl().substring(
										tmp.getUrl().lastIndexOf("/") + 1);
								String path = ApplicationContext.EVENT_IMAGES_DIR + File.separator
										+ imageName + ".png";
								tmp.setPath(path);
								try {
									// A failed save is only logged, and the image is still added
									// with its path set.
									saveImage(tmp);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							images.add(tmp);
						}
						event.setImages(images);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				events.add(event);
				// Progress is the zero-based index of the finished item, so the last report is one
				// less than the maximum sent before the loop.
				sendProgress(i);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		} finally {
			// Runs on every exit path, including early failures, whenever a connection object was
			// created.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return events;
	}

/*
 * Downloads the reduced list of active programs for one language from a remote JSON web service
 * and turns each item into a NativeEvent, reporting progress through the send calls as it works.
 * The single public method opens an HttpURLConnection, reads the whole body as a string via
 * Toolkit, then walks the items array field by field. Optional fields are read inside their own
 * try blocks, so one missing value does not drop the event, while a missing required field ends
 * the loop. For highlighted events it also builds EventImage entries, derives a local path under
 * ApplicationContext.EVENT_IMAGES_DIR and saves each image as it goes. The connection is
 * disconnected in the finally block whenever it was opened.
 */
    /*
     * Fetches the reduced list of active events from the web service and builds
     * the NativeEvent objects from it. Returns the events read so far if the
     * request or the parsing fails.
     */
    public static ArrayList<NativeEvent> getAllEventsReduced(String language) {
        try {
            // The indeterminate phase covers connecting and downloading, before the item count is
            // known.
            sendStartIndeterminate();
            // Stays null until the response has been parsed into an items array, so a failure
            // while connecting, reading or parsing the top-level object makes the method return
            // null rather than an empty list.
            ArrayList<NativeEvent> nativeEvents = null;

            HttpURLConnection urlConnection = null;

            try {
                URL u = new URL("https://api.turisztikaiadatbazis.hu/v1/programs/all-active-reduced?api_key=YOUR_API_KEY&group_id=3&language=" + language);
                urlConnection = (HttpURLConnection) u.openConnection();
                // Both timeouts are 10 seconds, and exceeding either surfaces as an IOException,
                // which is caught below.
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(10000 /* milliseconds */);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-type", "application/json");

                urlConnection.connect();

                // The whole response body is read into memory before any parsing starts.
                String json = Toolkit.toString(urlConnection.getInputStream());

                JSONObject parent = new JSONObject(json);
                JSONArray array = parent.getJSONArray("items");

                // One shared pattern parses date_from, date_to, the joined datetimes strings and
                // the validFrom and validTo params; any string not in this shape throws
                // ParseException.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                nativeEvents = new ArrayList<NativeEvent>();
                // Once the array length is known, progress switches to determinate with the item
                // count as maximum. sendProgress(i) after each event then reports the zero-based
                // index of the last finished item.
                sendStopIndeterminate();
                sendMax(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);

                    NativeEvent nativeEvent = new NativeEvent();
                    // Fields read with a bare getString or getInt are required: if any is missing,
                    // the JSONException reaches the generic catch at the end, the loop stops, and
                    // only the events already added are returned.
                    nativeEvent.setId(o.getInt("id"));
                    nativeEvent.setName(o.getString("name"));
                    nativeEvent.setType(o.getInt("type"));
                    nativeEvent.setLanguage(o.getString("language"));
                    // parent_id is optional; when it is absent or not an integer, the setter is
                    // simply not called.
                    try {
                        nativeEvent.setParentId(o.getInt("parent_id"));
                    } catch (JSONException e) {
                        // ignore
                    }
                    nativeEvent.setParentName(o.getString("parent_name"));
                    try {
                        nativeEvent.setLocationId(o.getInt("location_id"));
                    } catch (JSONException e) {
                        // ignore
                    }
                    nativeEvent.setLocationName(o.getString("location_name"));

                    // Only the category_id of each entry is kept; if the array or any entry's key
                    // is missing, setCategories is not called, so a partially collected list is
                    // discarded.
                    try {
                        // categories
                        JSONArray categoriesArray = o.getJSONArray("categories");
                        ArrayList<String> categories = new ArrayList<String>();
                        for (int j = 0; j < categoriesArray.length(); j++) {
                            JSONObject category = categoriesArray.getJSONObject(j);
                            categories.add(category.getString("category_id"));
                        }
                        nativeEvent.setCategories(categories);
                    } catch (JSONException e) {
                    }

                    nativeEvent.setShortDescription(o.getString("short_description"));
                    nativeEvent.setLongDescription(o.getString("long_description"));
                    try {
                        // Both dates share one try block, so if date_from fails to parse, date_to
                        // is not attempted either.
                        nativeEvent.setDateFrom(format.parse(o.getString("date_from")).getTime());
                        nativeEvent.setDateTo(format.parse(o.getString("date_to")).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    nativeEvent.setDateDescription(o.getString("date_description"));
                    nativeEvent.setPostcode(o.getString("postcode"));
                    nativeEvent.setCity(o.getString("city"));
                    nativeEvent.setAddress(o.getString("address"));
                    nativeEvent.setLocationDescription(o.getString("location_description"));
                    // Coordinates arrive as strings, for example "47.5" and "19.04" become 47.5
                    // and 19.04. A missing or non-numeric latitude leaves both at 0.0, while a bad
                    // longitude after a good latitude keeps the latitude and leaves only the
                    // longitude at 0.0.
                    double latitude = 0.0;
                    double longitude = 0.0;
                    try {
                        latitude = Double.parseDouble(o.getString("latitude"));
                        longitude = Double.parseDouble(o.getString("longitude"));
                    } catch (Exception e) {
                        // ignore
                    }
                    nativeEvent.setLatitude(latitude);
                    nativeEvent.setLongitude(longitude);
                    nativeEvent.setThumbnail(o.getString("thumbnail"));
                    // Emails, phone numbers and YouTube URLs follow the same pattern: each list is
                    // set only when every entry has its key, and a failure here is logged without
                    // dropping the event.
                    try {
                        JSONArray emailArray = o.getJSONArray("emails");
                        ArrayList<String> emails = new ArrayList<String>();

                        for (int j = 0; j < emailArray.length(); j++) {
                            JSONObject email = emailArray.getJSONObject(j);
                            emails.add(email.getString("email"));
                        }
                        nativeEvent.setEmails(emails);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray phoneArray = o.getJSONArray("phonenumbers");
                        ArrayList<String> numbers = new ArrayList<String>();

                        for (int j = 0; j < phoneArray.length(); j++) {
                            JSONObject number = phoneArray.getJSONObject(j);
                            numbers.add(number.getString("phonenumber"));
                        }
                        nativeEvent.setPhoneNumbers(numbers);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray urlsArray = o.getJSONArray("youtube_urls");
                        ArrayList<String> urls = new ArrayList<String>();
                        for (int j = 0; j < urlsArray.length(); j++) {
                            JSONObject url = urlsArray.getJSONObject(j);
                            urls.add(url.getString("youtube_url"));
                        }
                        nativeEvent.setYoutubeUrls(urls);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    nativeEvent.setHomepageUrl(o.getString("homepage_url"));
                    nativeEvent.setFacebookUrl(o.getString("facebook_url"));
                    nativeEvent.setGooglePlusUrl(o.getString("googleplus_url"));
                    nativeEvent.setTwitterUrl(o.getString("twitter_url"));
                    nativeEvent.setPinterestUrl(o.getString("pinterest_url"));
                    nativeEvent.setInstagramUrl(o.getString("instagram_url"));
                    nativeEvent.setFacebookEventUrl(o.getString("facebook_event_url"));

                    try {
                        // getJSONObject throws when ticket_url is absent or not an object, and in
                        // that case neither the ticket URL nor the label is set. The label is also
                        // skipped if url is missing.
                        JSONObject ticketURLObject = o.getJSONObject("ticket_url");
                        if (ticketURLObject != null) {
                            nativeEvent.setTicketUrl(ticketURLObject.getString(URL));
                            nativeEvent.setLabel(ticketURLObject.getString("label"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // params is stored as the raw string and also reparsed below as a nested JSON
                    // object.
                    nativeEvent.setParams(o.getString("params"));
                    nativeEvent.setSlug(o.getString("slug"));

                    try {
                        // Each datetimes entry becomes one occasion by joining its date with its
                        // start and end times to fit the shared pattern. An entry whose times do
                        // not parse is skipped alone, while a missing key stops the remaining
                        // entries.
                        JSONArray datetimesArray = o.getJSONArray("datetimes");
                        for (int j = 0; j < datetimesArray.length(); j++) {
                            JSONObject datetime = datetimesArray.getJSONObject(j);
                            String date = datetime.getString("date");
                            String time_from = datetime.getString("time_from");
                            String time_to = datetime.getString("time_to");

                            try {
                                long from = format.parse(date + " " + time_from).getTime();
                                long to = format.parse(date + " " + time_to).getTime();
                                nativeEvent.addOccasion(from, to);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Any failure here, including params not being JSON or lacking
                        // highlighted, leaves the highlighted flag unset, and that flag later
                        // decides whether the gallery is read.
                        JSONObject paramsObject = new JSONObject(o.getString("params"));
                        nativeEvent.setHighlighted(paramsObject.getBoolean("highlighted"));
                        nativeEvent.setValidFrom(format.parse(paramsObject.getString("validFrom")).getTime());
                        nativeEvent.setValidTo(format.parse(paramsObject.getString("validTo")).getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // This block reads params a second time, so contest and own are set
                        // whether or not highlighted was present; a missing contest key also skips
                        // own.
                        JSONObject paramsObject = new JSONObject(o.getString("params"));
                        nativeEvent.setValidFrom(format.parse(paramsObject.getString("validFrom")).getTime());
                        nativeEvent.setValidTo(format.parse(paramsObject.getString("validTo")).getTime());
                        String contestUrl = paramsObject.getString("contest");
                        nativeEvent.setContestUrl(contestUrl);
                        nativeEvent.setOwn(paramsObject.getBoolean("own"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // gallery
                    if (nativeEvent.isHighlighted()) {
                        try {
                            JSONArray galleryArray = o.getJSONArray("image_gallery");
                            ArrayList<EventImage> images = new ArrayList<EventImage>();
                            for (int j = 0; j < galleryArray.length(); j++) {
                                JSONObject galleryObject = galleryArray.getJSONObject(j);
                                EventImage image = new EventImage();
                                image.setUrl(galleryObject.getString(URL));
                                image.setName(galleryObject.getString("name"));
                                image.setDescription(galleryObject.getString("description"));
                                image.setEventId(nativeEvent.getId() + "");
                                if (image.getUrl() != null && image.getUrl().length() > 0) {
                                    // The file name is everything after the last slash, with
                                    // ".png" appended. For example, a URL ending in "/pics/a1.jpg"
                                    // gives EVENT_IMAGES_DIR + separator + "a1.jpg.png". A URL
                                    // without a slash uses the whole URL, since lastIndexOf
                                    // returns -1 and the substring starts at 0.
                                    String fileName = image.getUrl().substring(image.getUrl().lastIndexOf(
                                            "/") + 1);
                                    String path = ApplicationContext.EVENT_IMAGES_DIR + File.separator + fileName + ".png";
                                    image.setPath(path);
                                    try {
                                        // The image is saved synchronously inside the parsing
                                        // loop; an IOException is logged and the image is still
                                        // added with its path set.
                                        saveImage(image);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Images with an empty URL are kept as well, just without a path
                                // and without being saved.
                                images.add(image);
                            }
                            nativeEvent.setImages(images);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    nativeEvents.add(nativeEvent);
                    sendProgress(i);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // return the events read so far
            } finally {
                // Runs on every path, including exits through the catches, so the connection is
                // released whether or not parsing finished.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Events are in response order. An event that failed part-way is never included,
            // because it is added only after all its fields are read.
            return nativeEvents;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

/*
 * Downloads every active program for a group and language from a remote JSON service and turns
 * each item into a NativeEvent. The single static method opens a GET connection, reads the whole
 * body, then walks the "items" array, filling one event per item, including its occasions and, for
 * highlighted events, its gallery images, which it also saves to disk. Progress calls bracket the
 * work: an indeterminate phase covers the download and parse, then a maximum equal to the item
 * count is set, and the index is reported after each event is added.
 */
	/**
	 * Returns null if anything fails before the list is created; if a required field is missing
	 * mid-loop, the catch-all ends the loop and returns the events added so far.
	 */
	public static ArrayList<NativeEvent> getAllEventsReduced(String url, String groupId, String apiKey, String lang) {
		int index=0;
		NativeEvent event=null;
		HttpURLConnection connection = null;
		ArrayList<NativeEvent> events=null;
		
		try {
			sendStartIndeterminate();
			
			// Only apiKey, groupId and lang are put into the query; the host and path are fixed in
			// this string.
			URL requestUrl = new URL("http://api.turisztikaiadatbazis.hu/v1/programs/all-active-reduced?api_key="+apiKey+"&group_id="+groupId+"&language="+lang);

			connection = (HttpURLConnection) requestUrl.openConnection();
			// Both the read and connect timeouts are ten seconds, so a stalled server surfaces as
			// an IOException caught below.
			connection.setReadTimeout(10000 /* milliseconds */);
			connection.setConnectTimeout(10000 /* milliseconds */);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setRequestProperty("Content-type", "application/json");

			connection.connect();

			String response = Toolkit.toString(connection.getInputStream());
			JSONObject result = new JSONObject(response);
			JSONArray array = result.getJSONArray("items");
			JSONObject jsonEvent;
			// One formatter serves every date in the loop, so date_from, params dates and each
			// occasion must all match this minute-precision pattern, read in the default time
			// zone.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			events = new ArrayList<NativeEvent>();
			
			sendStopIndeterminate();
			sendMax(array.length());

			for (index = 0; index < array.length(); index++) {
				jsonEvent = array.getJSONObject(index);
				event = new NativeEvent();
				event.setId(jsonEvent.getInt("id"));
				event.setName(jsonEvent.getString("name"));
				event.setType(jsonEvent.getInt("type"));
				event.setLanguage(jsonEvent.getString("language"));
				
				// A missing or non-integer parent_id only leaves the id unset, but parent_name on
				// the next line is still required.
				try{
					event.setParentId(jsonEvent.getInt("parent_id"));
				} catch (JSONException jsone) {
				}				
				event.setParentName(jsonEvent.getString("parent_name"));
				
				try{
					event.setLocationId(jsonEvent.getInt("location_id"));
				} catch (JSONException jsone) {
				}
				event.setLocationName(jsonEvent.getString("location_name"));
				
				// Categories are optional; any failure drops the whole list rather than keeping
				// the entries read before it.
				try{
					JSONArray categories=jsonEvent.getJSONArray("categories");
					ArrayList<String> categList=new ArrayList<String>();
					for(int cindex=0; cindex<categories.length(); cindex++)
					{
						JSONObject categObj=categories.getJSONObject(cindex);
						categList.add(categObj.getString("category_id"));
					}
					event.setCategories(categList);
				} catch (JSONException jsone) {
				}
				
				event.setShortDescription(jsonEvent.getString("short_description"));
				event.setLongDescription(jsonEvent.getString("long_description"));
				
				// If date_from fails to parse, date_to is never attempted, since both share one
				// try.
				try {
					event.setDateFrom(sdf.parse(jsonEvent.getString("date_from")).getTime());
					event.setDateTo(sdf.parse(jsonEvent.getString("date_to")).getTime());
				} catch (ParseException pe) {
					pe.printStackTrace();
				}
				event.setDateDescription(jsonEvent.getString("date_description"));
				
				event.setPostcode(jsonEvent.getString("postcode"));
				event.setCity(jsonEvent.getString("city"));
				event.setAddress(jsonEvent.getString("address"));
				event.setLocationDescription(jsonEvent.getString("location_description"));
				
				double latitude=0.0d;
				double longitude=0.0d;				
				// Coordinates default to 0.0. If latitude parses but longitude does not, latitude
				// keeps its value and longitude stays 0.0.
				try
				{
					latitude=Double.parseDouble(jsonEvent.getString("latitude"));
					longitude=Double.parseDouble(jsonEvent.getString("longitude"));
				} catch (Exception e) {
				}
				event.setLatitude(latitude);
				event.setLongitude(longitude);
				event.setThumbnail(jsonEvent.getString("thumbnail"));

				try {
					JSONArray emails = jsonEvent.getJSONArray("emails");
					ArrayList<String> emailsArray = new ArrayList<String>();
					for (int i = 0; i < emails.length(); i++) {
						JSONObject mail = emails.getJSONObject(i);
						emailsArray.add(mail.getString("email"));
					}
					event.setEmails(emailsArray);
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
				try {
					JSONArray phones = jsonEvent.getJSONArray("phonenumbers");
					ArrayList<String> phonesArray = new ArrayList<String>();
					for (int i = 0; i < phones.length(); i++) {
						JSONObject phone = phones.getJSONObject(i);
						phonesArray.add(phone.getString("phonenumber"));
					}
					event.setPhoneNumbers(phonesArray);
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
				try {
					JSONArray youtube = jsonEvent.getJSONArray("youtube_urls");
					ArrayList<String> youtubeArray = new ArrayList<String>();
					for (int i = 0; i < youtube.length(); i++) {
						JSONObject y = youtube.getJSONObject(i);
						youtubeArray.add(y.getString("youtube_url"));
					}
					event.setYoutubeUrls(youtubeArray);
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
				
				event.setHomepageUrl(jsonEvent.getString("homepage_url"));
				event.setFacebookUrl(jsonEvent.getString("facebook_url"));
				event.setGooglePlusUrl(jsonEvent.getString("googleplus_url"));
				event.setTwitterUrl(jsonEvent.getString("twitter_url"));
				event.setPinterestUrl(jsonEvent.getString("pinterest_url"));
				event.setInstagramUrl(jsonEvent.getString("instagram_url"));
				event.setFacebookEventUrl(jsonEvent.getString("facebook_event_url"));
				
				// getJSONObject throws when ticket_url is absent or not an object, so the ticket
				// URL and label stay unset in that case.
				try{
					JSONObject ticket=jsonEvent.getJSONObject("ticket_url");
					if(ticket!=null)
					{
						event.setTicketUrl(ticket.getString("url"));
						event.setLabel(ticket.getString("label"));						
					}
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
				
				// params holds a JSON string that is parsed twice below.
				String params=jsonEvent.getString("params");
				event.setParams(params);
				
				event.setSlug(jsonEvent.getString("slug"));
								
				try{
					// Each occasion joins its date and times with a space, for example a date plus
					// "18:30", to form "date 18:30" for the pattern; an unparseable pair is
					// skipped and the rest still load.
					JSONArray dates=jsonEvent.getJSONArray("datetimes");
					for(int i=0; i<dates.length(); i++)
					{
						JSONObject d=dates.getJSONObject(i);
						String sDate=d.getString("date");
						String sFrom=d.getString("time_from");
						String sTo=d.getString("time_to");
						
						try
						{
							long from=sdf.parse(sDate+" "+sFrom).getTime();
							long to=sdf.parse(sDate+" "+sTo).getTime();
							event.addOccasion(from, to);
						} catch (ParseException ps) {
							ps.printStackTrace();
						}
					}
				} catch (JSONException jsone) {
					jsone.printStackTrace();
				}
				
				// The highlighted flag and validity come from the params string; a missing key
				// stops this block at that point.
				try{
					JSONObject p=new JSONObject(params);
					event.setHighlighted(p.getBoolean("highlighted"));
					event.setValidFrom(sdf.parse(p.getString("validFrom")).getTime());
					event.setValidTo(sdf.parse(p.getString("validTo")).getTime());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// This block sets validity again independently, so contest and own are still read
				// even when the previous block stopped at "highlighted".
				try{
					JSONObject p=new JSONObject(params);
					event.setValidFrom(sdf.parse(p.getString("validFrom")).getTime());
					event.setValidTo(sdf.parse(p.getString("validTo")).getTime());
					String contestUrl=p.getString("contest");
					event.setContestUrl(contestUrl);
					event.setOwn(p.getBoolean("own"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
								
				// Gallery images are read, and downloaded, only for highlighted events.
				if(event.isHighlighted())
				{
					try {
						JSONArray gallery = jsonEvent.getJSONArray("image_gallery");
						ArrayList<EventImage> imageArray = new ArrayList<EventImage>();
						for (int i = 0; i < gallery.length(); i++) {
							JSONObject image = gallery.getJSONObject(i);
							EventImage image_obj=new EventImage();
							image_obj.setUrl(image.getString("url"));
							image_obj.setName(image.getString("name"));
							image_obj.setDescription(image.getString("description"));
							image_obj.setEventId(""+event.getId());
							
							if(image_obj.getUrl()!=null && image_obj.getUrl().length()>0)
							{
								// The image id is the text after the last slash; a URL ending in
								// "/photo.jpg" gives "photo.jpg", saved as "photo.jpg.png" under
								// the event images directory. With no slash, lastIndexOf gives -1,
								// so the whole URL is used.
								String imageId=image_obj.getUrl().substring(image_obj.getUrl().lastIndexOf("/")+1);
								String dir=ApplicationContext.EVENT_IMAGES_DIR+File.separator+imageId+".png";
								image_obj.setPath(dir);
								
								try
								{
									// A failed save is logged and the image is still added with
									// its path set.
									saveImage(image_obj);
								} catch (IOException ie) {
									ie.printStackTrace();
								}
							}
							
							imageArray.add(image_obj);
						}
						event.setImages(imageArray);
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}					
				}
				events.add(event);
				
				// Progress is reported after the event is added, with its zero-based index.
				sendProgress(index);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
		} finally {
			// The connection is released on every path, including the early failures.
			if (connection != null)
				connection.disconnect();
		}
		
		return(events);
	}

    /**
     * Check if there are pending updates listed for events
     *
     * @param ts Time stamp of last update as a number of milliseconds since
     *           January 1, 1970, midnight GMT.
     * @param apiKey apiKey provided by turisztikaiadatbazis
     * @param groupId groupId provided by turisztikaiadatbazis
     * @return returns true if there is an update listed for events, false otherwise
     */
    public static boolean checkEventsUpdate(long ts, String apiKey, String groupId){
        boolean isAvailable = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%20HH:mm");
        try {
            URL url = new URL("http://api.turisztikaiadatbazis.hu/v1/programs/check-update?api_key=" + apiKey + "&group_id=" + groupId + "&date=" + sdf.format(new Date(ts)));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(SOCKET_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            connection.getResponseCode();
            String json = Toolkit.toString(connection.getInputStream());
            if (json.equals("1")){
                isAvailable = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Check if there are pending updates listed for sights
     *
     * @param ts Time stamp of last update as text; spaces in it are sent as %20
     * @param apiKey apiKey provided by turisztikaiadatbazis
     * @param groupId groupId provided by turisztikaiadatbazis
     * @return returns true if there is an update listed for sights, false otherwise
     */
    public static boolean checkSightsUpdate(String ts, String apiKey, String groupId){
        boolean isAvailable = false;
        String date = ts.replaceAll(" ", "%20");
        try {
            URL url = new URL("http://api.turisztikaiadatbazis.hu/v1/sights/check-update?api_key=" + apiKey + "&group_id=" + groupId + "&date=" + date);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(SOCKET_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            connection.getResponseCode();
            String json = Toolkit.toString(connection.getInputStream());
            if (json.equals("1")){
                isAvailable = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Get all sights from turisztikaiadatbazis that were updated after the specified time stamp
     *
     * @param apiKey apiKey provided by turisztikaiadatbazis
     * @param groupId groupId provided by turisztikaiadatbazis
     * @param lang Language of the returned items; null is sent as empty
     * @param updated_after Returns entities which were modified after this time stamp; spaces in it are sent as %20
     * @param gzip Whether to request gzip-compressed json data
     * @return Returns a List containing all the sights that match the specified criteria
     */
    public static List<Sight> getAllSights(String apiKey, String groupId, String lang, String updated_after, boolean gzip){
        sendStartIndeterminate();
        if (lang == null) {
            lang = "";
        }
        String updated_timestamp = updated_after.replaceAll(" ", "%20");
        List<Sight> sightsList = new ArrayList<>();
        HttpURLConnection connection = null;
        String domain = "http://api.turisztikaiadatbazis.hu/v1/sights";
        try {
            String sightsUrl = domain + "?" +
                    "api_key" + "=" + apiKey + "&" +
                    "group_id" + "=" + groupId + "&" +
                    "language" + "=" + lang + "&" +
                    "updated_after" + "=" + updated_timestamp + "&" +
                    "type" + "=" + "detailed";
            URL url = new URL(sightsUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(SOCKET_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Content-type", "application/json");
            if (gzip){
                connection.addRequestProperty("Accept-Encoding","gzip");
            }
            connection.connect();
            JsonReader reader;
            if (gzip){
                GZIPInputStream gis = new GZIPInputStream(connection.getInputStream());
                reader = new JsonReader(new InputStreamReader(gis, "UTF-8"));
            } else {
                reader = new JsonReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            }
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("items")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Sight sight = new Sight();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            if (name.equals("id")){
                                sight.setId(reader.nextInt());
                            } else if (name.equals("lid")){
                                sight.setLid(reader.nextInt());
                            } else if (name.equals("name")){
                                sight.setName(reader.nextString());
                            } else if (name.equals("language")){
                                sight.setLang(reader.nextString());
                            } else if (name.equals("location_id")){
                                try {
                                    sight.setLocationId(reader.nextInt());
                                } catch (IllegalStateException e){
                                    reader.skipValue();
                                }
                            } else if (name.equals("location_name")){
                                sight.setLocationName(reader.nextString());
                            } else if (name.equals("short_description")){
                                sight.setShortDescription(reader.nextString());
                            } else if (name.equals("long_description")){
                                sight.setLongDescription(reader.nextString());
                            } else if (name.equals("postcode")){
                                try {
                                    sight.setPostcode(reader.nextString());
                                } catch (IllegalStateException e){
                                    reader.skipValue();
                                }
                            } else if (name.equals("city")){
                                sight.setCity(reader.nextString());
                            } else if (name.equals("address")){
                                sight.setAddress(reader.nextString());
                            } else if (name.equals("location_description")){
                                sight.setLocationDescription(reader.nextString());
                            } else if (name.equals("latitude")){
                                sight.setLatitude((float) reader.nextDouble());
                            } else if (name.equals("longitude")){
                                sight.setLongitude((float) reader.nextDouble());
                            } else if (name.equals("thumbnail")){
                                try {
                                    sight.setThumbnail(reader.nextString());
                                } catch (IllegalStateException e){
                                    reader.skipValue();
                                }
                            } else if (name.equals("emails")){
                                List<String> mails = new ArrayList<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("email")){
                                            mails.add(reader.nextString());
                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endArray();
                                sight.setEmails(mails);
                            } else if (name.equals("phonenumbers")){
                                List<String> phones = new ArrayList<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("phonenumber")){
                                            phones.add(reader.nextString());
                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endArray();
                                sight.setPhones(phones);
                            } else if (name.equals("youtube_urls")){
                                List<String> youtubes = new ArrayList<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("youtube_url")){
                                            youtubes.add(reader.nextString());
                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endArray();
                                sight.setYoutubes(youtubes);
                            } else if (name.equals("homepage_url")){
                                sight.setHomepage(reader.nextString());
                            } else if (name.equals("facebook_url")){
                                sight.setFacebook(reader.nextString());
                            } else if (name.equals("googleplus_url")){
                                sight.setGooglePlus(reader.nextString());
                            } else if (name.equals("twitter_url")){
                                sight.setTwitter(reader.nextString());
                            } else if (name.equals("pinterest_url")){
                                sight.setPinterest(reader.nextString());
                            } else if (name.equals("instagram_url")){
                                sight.setInstagram(reader.nextString());
                            } else if (name.equals("ticket_url")){
                                try {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals(URL)){
                                            sight.setTicketUrl(reader.nextString());
                                        } else if (name.equals("label")) {
                                            sight.setTicketLabel(reader.nextString());
                                        }
                                    }
                                    reader.endObject();
                                } catch (IllegalStateException e){
                                    reader.skipValue();
                                }
                            } else if (name.equals("additional_urls")){
                                Map<String, String> mapUrls = new HashMap<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    String key = null;
                                    String value = null;
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("label")){
                                            key = reader.nextString();
                                        } else if (name.equals(URL)) {
                                            value = reader.nextString();
                                        }
                                    }
                                    reader.endObject();
                                    // an entry without a url is left out
                                    if (value != null)
                                        mapUrls.put(key, value);
                                }
                                reader.endArray();
                                sight.setAdditionalUrls(mapUrls);
                            } else if (name.equals("google_maps_api_place_id")){
                                sight.setGoogleMapsPlaceId(reader.nextString());
                            } else if (name.equals("google_maps_url")){
                                try {
                                    sight.setGoogleMapsUrl(reader.nextString());
                                } catch (IllegalStateException e){
                                    reader.skipValue();
                                }
                            } else if (name.equals("sight_categories")){
                                List<Integer> categoryIds = new ArrayList<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("sight_category_id")){
                                            categoryIds.add(reader.nextInt());
                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endArray();
                                sight.setCategories(categoryIds);
                            } else if (name.equals("params")){
                                Map<String, String> params = new HashMap<>();
                                try {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("cat")){
                                            params.put("cat", reader.nextString());
                                        }
                                    }
                                    reader.endObject();
                                } catch (IllegalStateException e){
                                    reader.skipValue();
                                }
                                sight.setParams(params);
                            } else if (name.equals("group")){
                                sight.setGroup(reader.nextString());
                            } else if (name.equals("updated_at")){
                                sight.setUpdated(reader.nextString());
                            } else if (name.equals("_links")){
                                String key = null;
                                String value = null;
                                Map<String, String> links = new HashMap<>();
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    key = reader.nextName();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("href")){
                                            value = reader.nextString();
                                            links.put(key, value);
                                            break;
                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endObject();
                                sight.setLinks(links);
                            } else if (name.equals("image_gallery")){
                                List<SightImage> sightImageList = new ArrayList<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    SightImage image = new SightImage();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("id")){
                                            image.setId(reader.nextInt());
                                        } else if (name.equals(URL)){
                                            image.setUrl(reader.nextString());
                                        } else if (name.equals("name")){
                                            image.setName(reader.nextString());
                                        } else if (name.equals("description")){
                                            image.setDescription(reader.nextString());
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                    image.setSightId(sight.getId() + "");
                                    sightImageList.add(image);
                                }
                                reader.endArray();
                                sight.setImageGallery(sightImageList);
                            } else {
                                reader.skipValue();
                            }

                        }
                        reader.endObject();
                        sightsList.add(sight);
                        sendProgress2(sightsList.size());
                    }
                    reader.endArray();
                }
            }
            reader.endObject();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            // other failures are ignored; the sights read so far are returned
        } finally {
            if (connection != null){
                connection.disconnect();
            }
        }
        sendStopIndeterminate();
        return sightsList;
    }
    /**
     * Get list of all sight categories from turisztikaiadatbazis
     *
     * @param apiKey apiKey provided by turisztikaiadatbazis
     * @param groupId groupId provided by turisztikaiadatbazis
     * @param lang Language of the content; left out of the request when null or empty
     * @return returns a List containing all sight categories
     */
    public static List<SightCategory> getSightCategories(String apiKey, String groupId, String lang){
        List<SightCategory> categoryList = new ArrayList<>();
        if (lang == null) {
            lang = "";
        }
        sendStartIndeterminate();
        HttpURLConnection connection = null;
        try {
            String url = "http://api.turisztikaiadatbazis.hu/v1/sight-categories" + "?" +
                    "api_key=" + apiKey + "&" +
                    "group_id" + "=" + groupId +
                    (TextUtils.isEmpty(lang) ? "" : "&language="+lang);
            URL url1 = new URL(url);
            connection = (HttpURLConnection) url1.openConnection();
            connection.setReadTimeout(SOCKET_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Content-type", "application/json");
            connection.connect();
            String json = Toolkit.toString(connection.getInputStream());
            JSONObject object = new JSONObject(json);
            JSONArray items = object.getJSONArray("items");
            sendStopIndeterminate();
            sendMax(items.length());
            for (int i = 0; i < items.length(); i++) {
                JSONObject category = items.getJSONObject(i);
                SightCategory category1 = new SightCategory();
                category1.setId(category.getInt("id"));
                category1.setName(category.getString("name"));
                category1.setLang(category.getString("language"));
                categoryList.add(category1);
                sendProgress(i);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            // other failures are ignored; the categories read so far are returned
        } finally {
            if (connection != null){
                connection.disconnect();
            }
        }
        return categoryList;
    }

/*
 * Fetches sight data from a remote JSON API and reports progress to listeners through broadcasts.
 * getSightCities shows an indeterminate indicator while the request runs, then sends the item
 * count as a maximum and each parsed index as progress. getDeletedSights returns the IDs of sights
 * removed since a given time and sends no progress. Every send method builds an Intent with action
 * "receiver" and a single extra. Both fetch methods swallow failures and return whatever they have
 * collected.
 */
/**
 * Fetches sight city and deleted sight data over HTTP, saves event images to disk,
 * and sends progress and status broadcasts to the receiver.
 */
	/**
	 * Returns one EventCity per element of "items", in order; on any failure the list holds only
	 * the cities parsed before it, possibly none.
	 */
	public static List<EventCity> getSightCities(String sApiKey,
			String sGroupId, String sLang) {

		EventCity oEventCity;
		List<EventCity> arEventCity = new ArrayList<EventCity>();

		// A null language becomes empty, so the URL carries "language=" rather than
		// "language=null".
		if (sLang == null)
			sLang = "";

		sendStartIndeterminate();

		// Parameters are appended as given, without URL encoding.
		String sUrl = "https://api.turisztikaiadatbazis.hu/v1/sights/cities?api_key="
				+ sApiKey + "&group_id=" + sGroupId + "&language=" + sLang;

		String sResponse;
		JSONObject jResponse;
		JSONArray jArray;

		URL url = null;
		HttpURLConnection connection = null;
		try {

			url = new URL(sUrl);

			connection = (HttpURLConnection) url.openConnection();

			connection.setReadTimeout(SOCKET_TIMEOUT);
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setRequestProperty("Content-type", "application/json");
			connection.connect();

			sResponse = Toolkit.toString(connection.getInputStream());

			jResponse = new JSONObject(sResponse);
			jArray = jResponse.getJSONArray("items");
			
			// Reached only after the response has parsed, so the item count is known and can be
			// sent as the maximum.
			sendStopIndeterminate();
			sendMax(jArray.length());
			
			for (int i = 0; i < jArray.length(); i++) {

				jResponse = jArray.getJSONObject(i);

				oEventCity = new EventCity();

				oEventCity.setName(jResponse.getString("city"));

				// coordinates are optional; a city without them is still kept
				try {

					oEventCity.setLatitude(jResponse.getDouble("latitude"));
					oEventCity.setLongitude(jResponse.getDouble("longitude"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

				arEventCity.add(oEventCity);
				
				// Progress is the zero-based index, so with 5 items the last value sent is 4
				// against a max of 5.
				sendProgress(i);

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return arEventCity;
		} catch (IOException e) {
			e.printStackTrace();
			return arEventCity;
		} catch (Exception e) {
			// Any other failure, such as a JSONException for a missing "items" key, also returns
			// the partial list, but prints no trace.
			return arEventCity;
		} finally {
			// Runs on every exit path, including the early returns in the catch blocks.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return arEventCity;

	}

	/**
	 * Returns the integer IDs listed in "items"; sSince must be non-null because replaceAll is
	 * called on it.
	 */
	public static List<Integer> getDeletedSights(String sApiKey,
			String sGroupId, String sLang, String sSince) {

		List<Integer> arSightID = new ArrayList<Integer>();

		if (sLang == null)
			sLang = "";

		// Only spaces are escaped, so "A B" becomes "A%20B".
		sSince = sSince.replaceAll(" ", "%20");

		String sUrl = "https://api.turisztikaiadatbazis.hu/v1/sights/deleted?api_key="
				+ sApiKey + "&group_id=" + sGroupId + "&language=" + sLang
				+ "&since=" + sSince;

		String sResponse;
		JSONObject jResponse;

		URL url = null;
		HttpURLConnection connection = null;
		try {

			url = new URL(sUrl);

			connection = (HttpURLConnection) url.openConnection();

			connection.setReadTimeout(SOCKET_TIMEOUT);
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setRequestProperty("Content-type", "application/json");
			connection.connect();

			sResponse = Toolkit.toString(connection.getInputStream());

			jResponse = new JSONObject(sResponse);
			JSONArray jArray = jResponse.getJSONArray("items");

			for (int i = 0; i < jArray.length(); i++) {
				// getInt throws on a non-numeric element, which ends the loop and returns the IDs
				// gathered so far.
				arSightID.add(jArray.getInt(i));
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return arSightID;
		} catch (IOException e) {
			e.printStackTrace();
			return arSightID;
		} catch (Exception e) {
			return arSightID;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}

		}

		return arSightID;

	}

	/**
	 * Errors while opening or reading the URL propagate to the caller, but failures while writing
	 * the file are printed and swallowed.
	 */
	private static void saveImage(EventImage oEventImage) throws IOException {

		URL url = new URL(oEventImage.getUrl());
		InputStream is = url.openConnection().getInputStream();
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(oEventImage.getPath());
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Setting the package limits delivery to receivers inside this application.
	 */
	private static void broadcast(Intent intent){
		intent.setPackage(ApplicationContext.getAppContext().getPackageName());
		ApplicationContext.getAppContext().sendBroadcast(intent);
	}
	
	public static void sendMax(int max){
		Intent intent = new Intent("receiver");
        intent.putExtra("max", max);
        broadcast(intent);
	}
	
	public static void sendProgress(int actualProgress){
		Intent intent = new Intent("receiver");
        intent.putExtra("progress", actualProgress);
        broadcast(intent);
	}
	
	/**
	 * Uses a separate "progress2" extra so a receiver can track a second value alongside
	 * "progress".
	 */
	public static void sendProgress2(int actualProgress2){
		Intent intent = new Intent("receiver");
        intent.putExtra("progress2", actualProgress2);
        broadcast(intent);
	}
	
	public static void sendShow(){
		Intent intent = new Intent("receiver");
        intent.putExtra("show", true);
        broadcast(intent);
	}
	
	public static void sendClose(){
		Intent intent = new Intent("receiver");
        intent.putExtra("close", true);
        broadcast(intent);
	}
	
	public static void sendMessage(String message){
		Intent intent = new Intent("receiver");
        intent.putExtra("message", message);
        broadcast(intent);
	}
	
	public static void sendTitle(String title){
		Intent intent = new Intent("receiver");
        intent.putExtra("title", title);
        broadcast(intent);
	}
	
	public static void sendStartIndeterminate(){
		Intent intent = new Intent("receiver");
        intent.putExtra("startIndeterminate", true);
        broadcast(intent);
	}
	
	public static void sendStopIndeterminate(){
		Intent intent = new Intent("receiver");
        intent.putExtra("stopIndeterminate", true);
        broadcast(intent);
	}

	// Rethrows t unchanged, checked or not, for the catch (Throwable) wrappers above.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
