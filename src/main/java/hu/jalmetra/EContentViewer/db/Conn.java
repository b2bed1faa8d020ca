/*
 * Talks to the server at MYAPPS_URL over HTTP POST. Each public check builds an XML request from
 * the account constants, the device GUID, the framework version and per-project data read through
 * ProjectDAO. It form-encodes that XML as the single parameter "request", sends it with a Basic
 * Authorization header and turns the XML reply into a list of beans. getError screens the raw
 * reply body before any parsing, and getPostDataString does the form encoding. Both checks share
 * the same connection setup, timeouts and exception handling.
 */
package hu.jalmetra.EContentViewer.db;
import android.util.Base64;
import android.util.Log;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.MessageParser;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Util.XMLHelper;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
	public static final String EVENTS_SERVER = "http://api.turisztikaiadatbazis.hu/";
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

				projectpart += String.format(template, pid, project.getVersion(),
						media_publish_date, project.getPublish_date());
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
			throw rethrow$(thrown);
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
			throw rethrow$(thrown);
		}
	}
}
