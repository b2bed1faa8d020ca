/*
 * Downloads a group's events as JSON over HTTP GET and turns each item into a NativeEvent, filling
 * scalar fields, nested lists, links, dated occasions and values parsed from the params string.
 * getAllEvents is the single entry point: it builds the query, reads the whole response into one
 * string, then walks the items array, reporting progress through the send* calls before and inside
 * the loop. Gallery images are also passed to saveImage while parsing, so the call does per-image
 * work beyond reading the response. Optional sections are parsed in their own try blocks so that
 * one bad section does not drop the event, while a missing required field ends the whole parse.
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

public class Conn {
    private static final String URL = "url";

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
}
