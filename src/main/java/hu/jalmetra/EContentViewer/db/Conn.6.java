/*
 * Downloads the reduced list of all active programs from a tourism data web service as JSON and
 * turns each item into a NativeEvent. A single static method opens the HTTP connection, reads the
 * whole body into a string, walks the "items" array copying fields one by one, and reports
 * progress through the send helpers as each event is finished. Optional fields sit in their own
 * try blocks, so a missing key leaves that property unset instead of dropping the event. For
 * highlighted events it also builds the image gallery and saves each image into the local event
 * image directory.
 */
package hu.jalmetra.EContentViewer.db;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conn {
	private static final String URL = "url";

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

}
