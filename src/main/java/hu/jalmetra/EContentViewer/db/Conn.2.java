/*
 * Talks to one content server: each request is an XML message sent as the form field "request" in
 * an HTTP POST with a Basic Authorization header. The methods fetch the project id list, stream
 * the content zip or an audio zip to storage, ask for the content size, and download any URL into
 * app storage. Both zip downloads share a static read buffer, and the audio download also uses a
 * static progress counter; progress goes out through sendMax, sendShow and sendProgress.
 * Malformed-URL and I/O failures are only printed, so callers get an empty list, null, 0 or ""
 * instead.
 */
package hu.jalmetra.EContentViewer.db;

import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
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

/**
 * Stateless static helpers. Every POST method repeats the same sequence: build XML, open the
 * connection, write the encoded body, close the writer, then read the response code, which has to
 * come after the body is written.
 */
public class Conn {

    /**
     * Read once, when the class loads, so a later change to the URL in ApplicationContext does not
     * reach requests.
     */
    public static String MYAPPS_URL = ApplicationContext.getUrl();
    /**
     * Sent inside every XML request body; the HTTP Basic header uses a separate fixed pair.
     */
    public static String MYAPPS_PASSWORD = ApplicationContext.getPassword();
    private static final String URL = "url";

    /**
     * A single 32 KiB buffer, reused by downloadApplicationFW3 and downloadAudioFiles instead of
     * allocating a new one per call.
     */
    public static byte[] _fileIOBuffer = new byte[32 * 1024];
    /**
     * Running byte count for downloadAudioFiles; it is reset to 0 at the start of each audio
     * transfer.
     */
    private static int progress = 0;

    /**
     * Asks for the application's project list and hands a successful text response to the content
     * parser. The result is an empty list when the status is not 200, when the response's error
     * value is not 1, or when an I/O failure happens.
     */
    public static ArrayList<Integer> downloadApplicationFW2() throws Exceptions.ApplicationException {
        Log.d("Conn", "downloadApplication FW 2");

        String authorization = "Basic " + Base64.encodeToString("admin:PASSWORD".getBytes(), Base64.NO_WRAP);

        ArrayList<Integer> projects = new ArrayList<>();

        // On first run the updated element carries 0 rather than the stored last-update time.
        // Locale.US keeps %d free of locale digit grouping.
        String Mess = String.format(Locale.US, "<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application>" +
                        "<updated>%d</updated><framework>%s</framework><action>downloadApplication</action></request>",
                "appuser", MYAPPS_PASSWORD, "android", ApplicationContext.getGuid(),
                (ApplicationContext.isFirstRun()) ? 0L : ApplicationContext.getApplicationLastUpdate(),
                ApplicationContext.getFWVersion()
        );

        HttpURLConnection conn = null;


        try {
            URL url = new URL(MYAPPS_URL);
            conn = (HttpURLConnection) url.openConnection();
            // Allows 60 s for reads and 30 s for connecting; the other POST methods use the same
            // values.
            conn.setReadTimeout(1000 * 60);
            conn.setConnectTimeout(1000 * 30);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authorization);

            HashMap<String, String> params = new HashMap<>();
            params.put("request", Mess);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // getPostDataString encodes the map into the form body. The writer has to be flushed
            // and closed before the response is read, or the body is never sent.
            writer.write(getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = new BufferedInputStream(conn.getInputStream());


                String response = Toolkit.toString(input);


                // A value of 1 from getError is treated as success. Any other value is logged and
                // the list stays empty.
                if (getError(response) == 1) {
                    projects = ApplicationContext.getContentParser().parseApplicationData(response);
                } else
                    Log.e("Conn", "Response error: " + Conn.getError(response));
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Only exceptions other than I/O ones reach the caller, wrapped in
            // ApplicationException.
            throw new Exceptions.ApplicationException("Exception", e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return projects;
    }

    /**
     * Downloads the default project's content package as a zip into external storage at
     * temp/temp.zip and returns its absolute path. Each call overwrites the earlier file. The
     * result is null for a non-200 status or a printed I/O failure.
     */
    public static String downloadApplicationFW3() throws Exceptions.ApplicationException {
        Log.d("Conn", "downloadApplication FW 3");

        String authorization = "Basic " + Base64.encodeToString("admin:PASSWORD".getBytes(), Base64.NO_WRAP);

        int projectId = ApplicationContext.getDefaultProject();

        // A missing project gives version 0 in the request.
        Project proj = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectById(projectId);


        String Mess = String.format(Locale.US, "<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application>" +
                        "<project_published>%d</project_published><framework>%s</framework>" +
                        "<action>downloadApplicationData</action>" +
                        "<version>%s</version>" +
                        "</request>",
                "appuser", MYAPPS_PASSWORD, "android", ApplicationContext.getGuid(),
                (ApplicationContext.isFirstRun()) ? 0L : ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectById(ApplicationContext.getDefaultProject()).getPublish_date(),
                ApplicationContext.getFWVersion(), (proj == null) ? 0 : proj.getVersion()
        );

        HttpURLConnection conn = null;


        try {
            URL url = new URL(MYAPPS_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(1000 * 60);
            conn.setConnectTimeout(1000 * 30);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authorization);

            HashMap<String, String> params = new HashMap<>();
            params.put("request", Mess);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            int response = conn.getResponseCode();

            if (response == HttpURLConnection.HTTP_OK) {
                BufferedInputStream fin = new BufferedInputStream(conn.getInputStream());
                DataInputStream myInput = new DataInputStream(fin);

                // -1 when the server sends no length, and the progress maximum then follows that
                // value.
                int totalsize = conn.getContentLength();
                int bytesRead = 0;
                String filename = new String(Environment.getExternalStorageDirectory() +
                        File.separator + "temp" + File.separator + "temp.zip");
                File file = new File(filename);
                file.getParentFile().mkdirs();

                OutputStream myOutput = new FileOutputStream(new File(filename));

                String msg = "";

                // Only the first run shows a notice. The text depends on whether more than one
                // content language is available, and it is followed by the expected size in MB,
                // e.g. totalsize 5242880 gives "5.0".
                if (ApplicationContext.isFirstRun()) {
                    if (ApplicationContext.getAvailableContentLang().size() > 1) {
                        msg = ApplicationContext.getAppContext().getResources().getString(R.string.msg_firststart);
                        sendMessage(ApplicationContext.getAppContext().getResources().getString(R.string.msg_firststart));
                    } else
                        msg = ApplicationContext.getAppContext().getResources().getString(R.string.msg_firststart_onelang);

                    sendMessage(msg + "\n" + String.format(ApplicationContext.getAppContext().getResources().getString(R.string.msg_expected_size), String.format("%.1f", (((float) totalsize / 1024f / 1024f)))));

                }

                int len;

                sendMax(totalsize);
                sendShow();

                // Each chunk's running total is reported before it is written, so the last report
                // equals the full byte count.
                while ((len = myInput.read(_fileIOBuffer)) > 0) {
                    bytesRead += len;
                    sendProgress(bytesRead);
                    myOutput.write(_fileIOBuffer, 0, len);
                }
                myOutput.close();


                return file.getAbsolutePath();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            throw new Exceptions.ApplicationException("Exception", e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    /**
     * Sends a downloadApplicationData request without a version element and returns the response's
     * Content-Length. It returns 0 on a non-200 status, an error value other than 1, or any
     * exception; it returns -1 when the server gives no length.
     */
    public static long getApplicationSize() {
        Log.d("Conn", "getApplicationSize");

        String authorization = "Basic " + Base64.encodeToString("admin:PASSWORD".getBytes(), Base64.NO_WRAP);

        long size = 0;

        String Mess = String.format(Locale.US, "<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application>" +
                        "<project_published>%d</project_published><framework>%s</framework>" +
                        "<action>downloadApplicationData</action>" +
                        "</request>",
                "appuser", MYAPPS_PASSWORD, "android", ApplicationContext.getGuid(),
                ApplicationContext.getApplicationLastUpdate(),
                ApplicationContext.getFWVersion());

        HttpURLConnection conn = null;


        try {
            URL url = new URL(MYAPPS_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(1000 * 60);
            conn.setConnectTimeout(1000 * 30);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authorization);

            HashMap<String, String> params = new HashMap<>();
            params.put("request", Mess);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = new BufferedInputStream(conn.getInputStream());


                // The body is read only to check its error value; the size comes from the header,
                // not from the text.
                String response = Toolkit.toString(input);


                if (getError(response) == 1) {
                    size = conn.getContentLength();
                } else
                    Log.e("Conn", "Response error: " + Conn.getError(response));
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // any other failure leaves the size unknown
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return size;
    }

    /**
     * Requests the audio zip for one project and language and streams it to a new time-stamped
     * file under the app's tmp folder. It returns that file's path, or null when the server
     * answers with the plain status "1" or an I/O failure occurs.
     */
    public static String downloadAudioFiles(int projectId, String language) throws Exceptions.ApplicationException {
        Log.d("Conn", "downloadAudioFiles");

        String filename = null;

        String authorization = "Basic " + Base64.encodeToString("admin:PASSWORD".getBytes(), Base64.NO_WRAP);

        String Mess = "<request><username>%s</username><password>%s</password><platform>%s</platform><application>%s</application>" +
                "<framework>%s</framework>" +
                "<action>downloadAudioFiles</action>" +
                "<projects>#PROJECTS#</projects>" +
                "</request>";

        long min_pd = Long.MAX_VALUE;

        ArrayList<Project> projects = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectAllById(projectId);

        for (Project project : projects)
            min_pd = Math.min(min_pd, project.getMedia_publish_date());


        // This format call has no Locale, and #PROJECTS# contains no % sign, so the placeholder
        // survives it and is replaced afterwards.
        Mess = String.format(Mess,
                "appuser", MYAPPS_PASSWORD, "android", ApplicationContext.getGuid(),
                ApplicationContext.getFWVersion());

        Project proj = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectById(projectId);

        String projectsXml = "";


        // The date range runs from 0 to the current time in milliseconds, so it covers every date
        // up to now. Only the one requested language is listed.
        projectsXml += String.format(Locale.US, "<project><id>%s</id><version>%s</version><date_from>%d</date_from><date_till>%d</date_till><languages><language>%s</language></languages></project>",

                projectId,
                proj.getVersion(),
                0,
                System.currentTimeMillis(),
                language
        );


        Mess = Mess.replace("#PROJECTS#", projectsXml);

        HttpURLConnection conn = null;


        try {
            URL url = new URL(MYAPPS_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(1000 * 60);
            conn.setConnectTimeout(1000 * 30);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authorization);

            HashMap<String, String> params = new HashMap<>();
            params.put("request", Mess);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            // The progress maximum is set from the header before the status is read, and the
            // shared counter starts again at 0.
            sendMax(conn.getContentLength());

            progress = 0;
            sendProgress(progress);

            conn.getResponseCode();

            InputStream in = conn.getInputStream();

            OutputStream out;

            // a very short body is a status code instead of a zip file
            if (conn.getContentLength() <= 4) {

                String res = Toolkit.toString(in);

                // A short status other than 1 is logged and raised as an ApplicationException
                // rather than being saved as a file.
                if (getError(res) != 1) {
                    Log.e("Conn", "Response error: " + Conn.getError(res));
                    throw new Exceptions.ApplicationException("Response error: " + Conn.getError(res));
                }

                if (res.equals("1")) {
                    return null;
                }
            }

            // The millisecond time stamp in the name gives each call its own file. mkdirs and
            // createNewFile run only when that file does not exist yet.
            filename = Path.combine(ApplicationContext.getAppPath(), "/tmp/audiotemp_" + Long.toString(System.currentTimeMillis()) + ".zip");
            String foldername = Path.combine(ApplicationContext.getAppPath(), "/tmp/");

            File folder = new File(foldername);
            File f = new File(filename);

            if (!(f.exists())) {
                folder.mkdirs();
                f.createNewFile();
            }


            // false truncates any existing file instead of appending.
            out = new FileOutputStream(f, false);

            int len;
            while ((len = in.read(_fileIOBuffer)) > 0) {
                out.write(_fileIOBuffer, 0, len);
                progress += len;
                sendProgress(progress);
            }
            in.close();
            out.close();

            Log.d("Conn", "Audio Download complete");

            return filename;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            throw new Exceptions.ApplicationException("Exception", e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    /**
     * Downloads a URL with GET into the app's external pictures directory and returns the saved
     * file's absolute path. It returns "" after a printed malformed-URL or I/O failure, including
     * a rejected file name. When pd is given, its maximum is set to the content length and
     * progress is reported per chunk.
     */
    public static String downloadFile(String _url, ProgressDialog pd) throws Exceptions.ApplicationException {


        Log.d("Conn", "downloading file from " + _url);


        // This local shadows the static progress field, so this method never changes the audio
        // counter.
        int progress = 0;

        try {
            URL url = new URL(_url);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(true);
            c.connect();

            String fileName = "";
            String disposition = c.getHeaderField("Content-Disposition");
            c.getContentType();
            int fileLength = c.getContentLength();

            if (pd != null) {
                pd.setMax(fileLength);
                sendProgress(0);
                pd.setIndeterminate(false);
            }

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                // The substring skips "filename=" plus one more character and drops the last
                // character, which strips the quotes. For example, attachment; filename="a.png"
                // has the index at 12, so it becomes substring(22, 27), which is a.png. A match at
                // index 0 is ignored, and the name then stays empty.
                if (index > 0) {
                    fileName = disposition.substring(index + 10,
                            disposition.length() - 1);
                }
            } else {
                // extracts file name from URL
                fileName = _url.substring(_url.lastIndexOf("/") + 1,
                        _url.length());
            }

            // Every % is removed, so percent-escapes become bare hex digits instead of being
            // decoded.
            fileName = fileName.replaceAll("%", "");

            System.out.println("fileName = " + fileName);

            File SDCardRoot = ApplicationContext.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            // opens an output stream to save into file
            File file = new File(SDCardRoot, fileName);
            // Names such as ../x resolve outside the folder and are rejected. The IOException is
            // caught below, so the method returns "".
            if (!isInsideFolder(SDCardRoot, file)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            FileOutputStream outputStream = new FileOutputStream(file);

            // The body is read through a second connection opened by openStream, while c supplies
            // only the headers and the length.
            InputStream is = url.openStream();

            c.getContentLength();

            byte[] buffer = new byte[1024];
            int bufferLength = 0; //used to store a temporary size of the buffer

            //now, read through the input buffer and write the contents to the file
            while ((bufferLength = is.read(buffer)) > 0) {
                //add the data in the buffer to the file in the file output stream
                outputStream.write(buffer, 0, bufferLength);
                //add up the size so we know how much is downloaded
                progress += bufferLength;
                //report the progress
                if (pd != null)
                    sendProgress(progress);
            }
            //close the output stream when complete

            outputStream.close();
            return file.getAbsolutePath();

        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }


        return "";
    }

    /**
     * Compares canonical paths so that ".." and symbolic links are resolved first. A null folder
     * means the current working directory. The trailing separator keeps a sibling such as
     * /a/pics2/x from passing for the folder /a/pics.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = (folder == null ? new File("") : folder).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.startsWith(prefix);
    }
}
