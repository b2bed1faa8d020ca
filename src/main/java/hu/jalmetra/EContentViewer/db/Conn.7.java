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

    /**
     * Key read from both the ticket_url object and each image_gallery entry. Where a type is
     * expected, as in the request setup below, the simple name URL still resolves to java.net.URL.
     */
    private static final String URL = "url";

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
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
