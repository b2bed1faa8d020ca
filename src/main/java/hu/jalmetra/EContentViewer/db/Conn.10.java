/*
 * Fetches sight data from a remote JSON API and reports progress to listeners through broadcasts.
 * getSightCities shows an indeterminate indicator while the request runs, then sends the item
 * count as a maximum and each parsed index as progress. getDeletedSights returns the IDs of sights
 * removed since a given time and sends no progress. Every send method builds an Intent with action
 * "receiver" and a single extra. Both fetch methods swallow failures and return whatever they have
 * collected.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches sight city and deleted sight data over HTTP, saves event images to disk,
 * and sends progress and status broadcasts to the receiver.
 */
public class Conn {

	private static final String URL = "url";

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

			connection.setReadTimeout(60000);
			connection.setConnectTimeout(30000);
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

			connection.setReadTimeout(60000);
			connection.setConnectTimeout(30000);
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
		Bitmap bmp = BitmapFactory
				.decodeStream(url.openConnection().getInputStream());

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
	
}
