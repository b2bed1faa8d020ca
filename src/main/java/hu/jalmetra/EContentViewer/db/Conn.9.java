package hu.jalmetra.EContentViewer.db;

import android.text.TextUtils;
import android.util.JsonReader;
import hu.jalmetra.EContentViewer.Bean.Sight;
import hu.jalmetra.EContentViewer.Bean.SightCategory;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Conn {
    private static final String URL = "url";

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
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(30000);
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
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(30000);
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
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(30000);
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
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("label")){
                                            key = reader.nextString();
                                        } else if (name.equals(URL)) {
                                            // an entry without a url keeps the last url read (initially the endpoint)
                                            domain = reader.nextString();
                                        }
                                    }
                                    reader.endObject();
                                    mapUrls.put(key, domain);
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
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(30000);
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
}
