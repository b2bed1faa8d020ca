package hu.jalmetra.EContentViewer.db;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conn {
	
	private static final String URL = "url";
	
	public static String MYAPPS_URL = ApplicationContext.getUrl();
    public static String MYAPPS_PASSWORD = ApplicationContext.getPassword();
    
	public static byte[] _fileIOBuffer = new byte[32*1024];
	private static int progress = 0;
	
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
				conn.setReadTimeout(60000);
				conn.setConnectTimeout(30000);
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
				if (conn.getContentLength() <= 4)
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
				conn.setReadTimeout(60000);
				conn.setConnectTimeout(30000);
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
				conn.setReadTimeout(60000);
				conn.setConnectTimeout(30000);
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
				url = new URL("http://api.turisztikaiadatbazis.hu/v1/categories");
				conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(60000);
				conn.setConnectTimeout(30000);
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
				url = new URL("http://api.turisztikaiadatbazis.hu/v1/cities");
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
}
