package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/* > projektfüggő változat */
/**
 * Push-channel calls to the content server, sent like Conn's requests: an XML message as the form
 * field "request" of a POST with Basic authorization. Network work, so never on the UI thread.
 */
public class MyConn extends Conn {

	private static final String TAG = "MyConn";

	/**
	 * The server's channel list as XML, or "" when the request fails.
	 */
	public static String getAllPushChannels() {
		try {
			return post("getAllPushChannels", "");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Subscribes this device's push token to the channel. Returns "1" on success, otherwise the
	 * server's answer or the failure's text.
	 */
	public static String registerToChannel(Context ctx, PushChannel channel, String lang) {
		return subscribe(ctx, channel, lang, "registerToChannel", true);
	}

	public static String unRegisterToChannel(Context ctx, PushChannel channel, String lang) {
		return subscribe(ctx, channel, lang, "unRegisterToChannel", false);
	}

	/**
	 * On success the channel, and its copy in the saved channel list, get the new registered
	 * state.
	 */
	private static String subscribe(Context ctx, PushChannel channel, String lang, String action, boolean register) {
		String response;
		try {
			response = post(action, String.format("<channel>%s</channel><token>%s</token><lang>%s</lang>",
					channel.getId(), MyPreferences.getGCMToken(ctx), lang));
		} catch (IOException e) {
			e.printStackTrace();
			return e.toString();
		}
		if (response.equals("1")) {
			channel.setRegistered(register);
			ArrayList<PushChannel> saved = MyPreferences.getPushChannels(ctx);
			if (saved != null) {
				for (PushChannel c : saved) {
					if (String.valueOf(c.getId()).equals(String.valueOf(channel.getId()))) {
						c.setRegistered(register);
					}
				}
				MyPreferences.savePushChannels(ctx, saved);
			}
		}
		return response;
	}

	private static String post(String action, String params) throws IOException {
		String msgXML = String.format("<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application><framework>%s</framework><action>%s</action>%s</request>",
				MYAPPS_USERNAME, MYAPPS_PASSWORD, MYAPPS_PLATFORM, ApplicationContext.getGuid(), ApplicationContext.getFWVersion(), action, params);
		Log.d(TAG, action);

		HttpURLConnection con = (HttpURLConnection) new URL(MYAPPS_URL).openConnection();
		try {
			con.setReadTimeout(SOCKET_TIMEOUT);
			con.setConnectTimeout(CONNECTION_TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString((CONNECTION_USERNAME + ":" + CONNECTION_PASSWORD).getBytes(), Base64.NO_WRAP));

			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("request", msgXML);
			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(getPostDataString(postParams));
			writer.close();

			int responseCode = con.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return "HTTP " + responseCode;
			}
			return Toolkit.toString(new BufferedInputStream(con.getInputStream())).trim();
		} finally {
			con.disconnect();
		}
	}
}
