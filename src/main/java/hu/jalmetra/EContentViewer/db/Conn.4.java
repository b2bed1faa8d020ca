/*
 * Downloads the event list for one group as JSON from a web service and turns each element of its
 * "items" array into a NativeEvent, which getAllEvents returns in server order. A missing required
 * key stops the loop, while missing optional sections are skipped. For each gallery image with a
 * URL, a file path under the app's files directory is built and saveImage is called. Progress is
 * reported through sendStartIndeterminate, then sendStopIndeterminate and sendMax once the item
 * count is known, and sendProgress after each finished event.
 */
package hu.jalmetra.EContentViewer.db;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Contributor;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Bean.Organizer;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conn
{

	private static final String URL = "url"; //$NON-NLS-1$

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
						// The cast is needed because keys() yields untyped elements in this
						// library.
						String key1 = (String) iter.next();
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

}
