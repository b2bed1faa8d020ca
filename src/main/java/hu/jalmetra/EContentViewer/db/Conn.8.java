/*
 * Downloads every active program for a group and language from a remote JSON service and turns
 * each item into a NativeEvent. The single static method opens a GET connection, reads the whole
 * body, then walks the "items" array, filling one event per item, including its occasions and, for
 * highlighted events, its gallery images, which it also saves to disk. Progress calls bracket the
 * work: an indeterminate phase covers the download and parse, then a maximum equal to the item
 * count is set, and the index is reported after each event is added.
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
	
}
