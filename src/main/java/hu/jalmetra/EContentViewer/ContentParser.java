/*
 * Imports packaged content into the local database and extracts zip archives into the app
 * directory. parseXml reads package.xml from the app path and hands each project element to
 * parseProject. parseProject runs one transaction per project and writes the project rows,
 * contents with their nested rows, files, events, GPS categories, RSS items and the extras hook,
 * then applies the deletion lists. After the projects, application.xml, if present, goes to
 * parseApplicationData. processAudioZip extracts every archive entry through copyFile and marks
 * matching file rows as downloaded. The static parseStartTimestamp and mInsertOnly are shared by
 * all of these, and progress goes out as broadcasts with the action "receiver".
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import hu.jalmetra.EContentViewer.Util.Decompress;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.Util.XMLHelper;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentMeta;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shared through the static instance field: initInstance creates it once and getInstance hands it
 * out. The parse methods are protected, so a subclass can override them or fill the
 * parseProjectExtras hook.
 */
public class ContentParser {
    /**
     * Log tag for every Log call in this class.
     */
    private static final String TAG = "ContentParser";

    /**
     * Wall-clock milliseconds, reset at the start of parseXml, parsePackageInZip and
     * processAudioZip. copyFile treats a destination modified at or after this moment as already
     * written in the current run. While it is still 0, every existing file counts as fresh and is
     * not copied again.
     */
    protected static long parseStartTimestamp = 0;
    /**
     * Set from ApplicationContext.isFirstRun() in parseXml. When true, parseFiles skips looking up
     * an existing file row, and parseContent keeps existing child links instead of deleting them
     * first. It defaults to false.
     */
    protected static boolean mInsertOnly;
    /**
     * Static, so one parser is shared by the whole process; it stays null until initInstance runs.
     */
    protected static ContentParser instance = null;
    /**
     * Context handed to the DAO getInstance calls and DatabaseHandler; some methods use
     * ApplicationContext.getAppContext() instead.
     */
    private Context mCtx = null;
    public ContentParser(Context ctx) {
        mCtx = ctx;
    }


    /**
     * Creates the instance only if none exists, so the context from the first call is kept and
     * later contexts are ignored.
     */
    public static void initInstance(Context ctx) {
        if (instance == null) {
            instance = new ContentParser(ctx);
        }
    }

    /**
     * Extracts one named zip entry to the same relative path under the app path. It returns true
     * when a file was written, when a directory exists or was made, or when the destination was
     * already written during this run. It returns false when the entry is missing, when the
     * destination would fall outside the app path, or on any exception. Example: "audio/a.mp3"
     * gives destDirectory appPath/audio and fileName "a.mp3".
     */
    protected boolean copyFile(ZipFile thisZip,String file) {
        InputStream is = null;
        FileOutputStream fos = null;
        boolean result = false;
        // Fixed 1024-byte copy buffer; each read fills up to that many bytes.
        byte[] buf = new byte[1024];
        int read;
        ZipEntry zipEntry;

        // A trailing slash is removed before the name is split. So "img/" becomes "img", is
        // looked up as "img/" and is created as a directory named "img" under the app path.
        boolean isDirectory = file.endsWith("/");
        if (isDirectory) {
            file = file.replaceAll("/$", "");
        }

        try {
            // With no slash in the name, lastIndexOf gives -1: fileName is the whole name, and
            // substring(0, -1) on the next line throws, which the outer catch turns into false.
            String fileName = file.substring(file.lastIndexOf("/") + 1);
            File destDirectory = new File(Path.combine(ApplicationContext.getAppPath(), file.substring(0, file.lastIndexOf("/"))));
            File destination = new File(destDirectory, fileName);
            // Compares canonical paths, so names with ".." or paths through symbolic links that
            // resolve outside the app directory are refused before any file or directory is
            // written.
            if (!isInsideDirectory(new File(ApplicationContext.getAppPath()), destination)) {
                return false;
            }
            // already extracted during the current parse run
            if (destination.exists() && (destination.lastModified() >= ContentParser.parseStartTimestamp)) {
                return true;
            }

            if (!destination.exists() || (destination.lastModified() < ContentParser.parseStartTimestamp)) {
                try {
                    // Directory entries are stored in a zip with a trailing slash, so the slash
                    // removed above is added back for the lookup.
                    zipEntry = thisZip.getEntry(isDirectory ? file + "/" : file);

                    // When no entry has this name, nothing is written and result stays false.
                    if (zipEntry != null) {
                        if (zipEntry.isDirectory()) {
                            // A directory entry opens no stream; it succeeds if the directory
                            // already exists or mkdirs creates it.
                            return destination.isDirectory() || destination.mkdirs();
                        }
                        is = thisZip.getInputStream(zipEntry);

                        // Parent directories must exist before FileOutputStream is opened, or
                        // opening it fails with FileNotFoundException.
                        if (destDirectory.exists() == false) {
                            destDirectory.mkdirs();
                        }

                        fos = new FileOutputStream(destination);
                        // Copies in chunks until read returns -1 at end of stream; each write uses
                        // the actual count, so a short final chunk is not padded.
                        while ((read = is.read(buf)) > 0) {
                            fos.write(buf, 0, read);
                        }

                        result = true;
                    }
                } finally {
                        // Both streams are closed even when the copy throws; an IOException from
                        // close reaches the outer catch and turns the result into false.
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                }
            }
        } catch (Exception e) {
            // Any failure, including a bad entry name or a failed close, is only printed; the
            // caller sees false.
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Both paths are made canonical first, so "." and ".." segments and links are resolved. The
     * separator appended to the base keeps a sibling from matching: with base "/data/app", the
     * path "/data/appX/f" does not start with "/data/app/". A target equal to the base itself also
     * returns false.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Returns null until initInstance has run.
     */
    public static ContentParser getInstance() {
        return instance;
    }

    /**
     * Applies application.xml text and returns the project ids listed in it, in document order.
     * The input "1" returns an empty list without touching the database. A null input throws
     * before the try block and reaches the caller. All writes share one transaction. An exception
     * inside it is logged, not rethrown, and the ids collected so far are still returned, but
     * setTransactionSuccessful is skipped.
     */
    public ArrayList<Integer> parseApplicationData(String xmlData) throws Exception {

        ArrayList<Integer> projectIDs = new ArrayList<Integer>();
        if (xmlData.equals("1") == true) {
            return projectIDs;
        }

        DatabaseHandler dbHandler = DatabaseHandler.getInstance(mCtx);

        try {
            dbHandler.beginTransaction();
            VTDGen vg = new VTDGen();
            // getBytes uses the platform default charset.
            vg.setDoc(xmlData.getBytes());
            // VTD-XML parse with namespace awareness switched off.
            vg.parse(false);
            VTDNav vn = vg.getNav();  

            AutoPilot ap = new AutoPilot(vn);

            // Selects the root application element whose id attribute equals this app's GUID. Only
            // then is anything written; another id only logs "Invalid application ID".
            ap.selectXPath(String.format("/application[@id='%s']", ApplicationContext.getGuid()));
            Log.d(TAG, ApplicationContext.getGuid());
            if (ap.evalXPath() != -1) {

                XMLHelper.getIntAttrValue(vn, "application_project");
                // The default project comes from the text of application_project; the attribute
                // read on the line above is not used.
                ProjectDAO.getInstance(ApplicationContext.getAppContext()).setDefaultProject(XMLHelper.getIntValue(vn,"application_project") );
                ApplicationContext.setApplicationLastUpdate(XMLHelper.getLongValue(vn,"updated"));
                VTDNav pvn = XMLHelper.getChildNamed("projects", vn);

                // Walks the project children by name. Every project id is added to the result,
                // even when the database has no row for it.
                if (pvn.toElement(VTDNav.FIRST_CHILD, "project") == true) {
                    do {
                        int id = XMLHelper.getIntAttrValue(pvn, "id");
                        projectIDs.add(id);
                        VTDNav weightElement = XMLHelper.getChildNamed("weight", pvn);
                        VTDNav startpageElement = XMLHelper.getChildNamed("entry_page", pvn);
                        // selectAllById returns one row per language. Weight and start page are
                        // written to every language row, so all variants share them. A missing
                        // element leaves the stored value.
                        ArrayList<Project> projects  = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectAllById(id);
                        for( Project p: projects){
                            if (weightElement != null) {
                                p.setWeight(XMLHelper.getIntValue(weightElement));
                            }
                            if (startpageElement != null) {
                                p.setStart_page(XMLHelper.getIntValue(startpageElement));
                            }
                            ProjectDAO.getInstance(ApplicationContext.getAppContext()).insertOrUpdate(p);
                        }

                    } while (pvn.toElement(VTDNav.NEXT_SIBLING, "project") == true);

                    }
                vn.toElement(VTDNav.PARENT);
                }
                else {
                    Log.d(TAG, "Invalid application ID");
                }
                // Also reached when the GUID did not match, so that case ends as a successful
                // transaction with no writes.
                dbHandler.setTransactionSuccessful();
            }
        catch(Exception e){
                    // Errors here are swallowed; parseXml does not learn that the application data
                    // failed.
                    e.printStackTrace();
                    Log.e(TAG, "Error: "  + e.toString());
                }
        finally {
                    dbHandler.endTransaction();
        }

        return projectIDs;

    }

    /**
     * Upserts one content element keyed by id and lang, together with its meta, events, child
     * links, GPS coordinates and schematic map links. An existing row is always updated. A new row
     * is created only when translated is 1; otherwise, if there is no row, nothing for this
     * content or its nested elements is written. Fields whose elements are absent keep their
     * stored values.
     */
    public void parseContent(VTDNav vn, int projectID) {
        // Works on a clone, so the helper navigation below never moves the caller's cursor, which
        // the caller uses to step to the next sibling.
        VTDNav currentDocumentNode = vn.cloneNav();

        int id = XMLHelper.getIntAttrValue(currentDocumentNode, "id");
        String lang = XMLHelper.getAttrValue(currentDocumentNode, "lang");
        int translated = XMLHelper.getIntAttrValue(currentDocumentNode, "translated");

        Log.d(TAG, String.format("decoding content %d", id));
        VTDNav typeElement = XMLHelper.getChildNamed("type", currentDocumentNode);
        VTDNav templateIDElement = XMLHelper.getChildNamed("template_id", currentDocumentNode);
        VTDNav favoriteIDElement = XMLHelper.getChildNamed("favorite", currentDocumentNode);
        VTDNav contentStartElement = XMLHelper.getChildNamed("content_start", currentDocumentNode);
        VTDNav contentEndElement = XMLHelper.getChildNamed("content_end", currentDocumentNode);
        VTDNav helpIDElement = XMLHelper.getChildNamed("help_id", currentDocumentNode);
        VTDNav nextPageIdElement = XMLHelper.getChildNamed("next_page", currentDocumentNode);
        VTDNav orientationElement = XMLHelper.getChildNamed("orientation", currentDocumentNode);
        VTDNav audioIDElement = XMLHelper.getChildNamed("audio_file", currentDocumentNode);
        VTDNav searchElement = XMLHelper.getChildNamed("search", currentDocumentNode);
        VTDNav metaElement = XMLHelper.getChildNamed("meta", currentDocumentNode);
        VTDNav shareNameElement = XMLHelper.getChildNamed("share_name", currentDocumentNode);
        VTDNav shareLinkElement = XMLHelper.getChildNamed("share_link", currentDocumentNode);
        VTDNav currentElement;

        // The existing row decides, together with the translated flag, whether anything is
        // written.
        Content content = ContentDAO.getInstance(mCtx).selectByPriKey(id,lang);

        if ((content == null) && (translated == 1)){
            content = new Content();
        }
        if (content != null){
            content.setId(id);
            content.setLang(lang);
            content.setProject(projectID);
            // Stored as 1 whatever the translated attribute said.
            content.setTranslated(1);
            if (typeElement != null)
                content.setType(XMLHelper.getIntValue(typeElement));
            if (templateIDElement != null)
                content.setTemplate_id(XMLHelper.getIntValue(templateIDElement));
            if (contentStartElement != null)
                content.setContent_start(XMLHelper.getTextValue(contentStartElement).replaceAll("file://@ANDROID_PACKAGE_PATH@/www/res/", ""));
            if (contentEndElement != null)
                content.setContent_end(XMLHelper.getTextValue(contentEndElement).replaceAll("file://@ANDROID_PACKAGE_PATH@/www/res/", ""));
            if (helpIDElement != null)
                content.setHelp_id(XMLHelper.getIntValue(helpIDElement));
            if (nextPageIdElement != null)
                content.setNext_page_id(XMLHelper.getIntValue(nextPageIdElement));
            if (favoriteIDElement != null)
                content.setFavoriteItemId(XMLHelper.getIntValue(favoriteIDElement));
            if (orientationElement != null)
                content.setOrientation(XMLHelper.getTextValue(orientationElement));
            if (audioIDElement != null)
                content.setAudioId(XMLHelper.getIntValue(audioIDElement));
            if (searchElement != null)
                content.setSearch(XMLHelper.getTextValue(searchElement));
            if (metaElement != null)
                content.setMeta(XMLHelper.getTextValue(metaElement));
            if (shareNameElement != null)
                content.setShareName(XMLHelper.getTextValue(shareNameElement));
            if (shareLinkElement != null)
                content.setShareLink(XMLHelper.getTextValue(shareLinkElement));

            // Meta entries sit under meta_data, unlike the plain meta text read above. Each is
            // upserted with this content's id and lang.
            currentElement = XMLHelper.getChildNamed("meta_data", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("meta", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("meta", currentElement)) {
                    parseMeta(currentElement, id, lang);
                }
            }

            // Events nested in a content are linked to this content id; events directly under the
            // project get content id 0 from parseProject.
            currentElement = XMLHelper.getChildNamed("events", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("event", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("event", currentElement)) {
                    parseEvent(currentElement, projectID, id, lang);
                }
            }

            currentElement = XMLHelper.getChildNamed("children", currentDocumentNode);
            if (currentElement != null) {
                // Unless in insert-only mode, every stored link for this parent, project and
                // language is removed first, so the listed children replace the old set. An empty
                // <children> element clears them all. A missing <children> element leaves existing
                // links untouched.
                if (!ContentParser.mInsertOnly) {
                    ContentToContentDAO.getInstance(mCtx).deleteById(id, projectID, lang);
                }

                for (currentElement = XMLHelper.getChildNamed("child", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("child", currentElement)) {
                    int childID = XMLHelper.getIntAttrValue(currentElement, "id");
                    VTDNav weightElement = XMLHelper.getChildNamed("weight", currentElement);

                    // An existing row is reused only if its language matches; otherwise a fresh
                    // object is filled for this language.
                    ContentToContent ctc = ContentToContentDAO.getInstance(mCtx).selectByPriKey(id, childID, lang);

                    if (ctc == null) {
                        ctc = new ContentToContent();
                    } else if (!TextUtils.equals(ctc.getLang(), lang)) {
                        ctc = new ContentToContent();
                    }

                    ctc.setParentId(id);
                    ctc.setChildId(childID);
                    ctc.setWeight(XMLHelper.getIntValue(weightElement));
                    ctc.setLang(lang);
                    ctc.setProjectId(projectID);

                    // A failed link is logged and the loop goes on with the next child.
                    if (!ContentToContentDAO.getInstance(mCtx).insertOrUpdate(ctc)) {
                        Log.d(TAG, String.format("failed to insert content_to_content with parent_id %d and child_id %d to database", id, childID));
                    }

                }
            }

            // Arguments go in the order parseGpsCoordinate expects: content id, then project id.
            currentElement = XMLHelper.getChildNamed("gps_coordinates", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("gps_coordinate", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("gps_coordinate", currentElement)) {
                    parseGpsCoordinate(currentElement, id, projectID);
                }
            }

            // Each link is upserted, and the content keeps the id returned for the last one. With
            // links 5 and 7 it ends at 7. A failed last link sets it to 0.
            currentElement = XMLHelper.getChildNamed("schematic_map_links", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("schematic_map_link", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("schematic_map_link", currentElement)) {
                    int sam_id = parseSchematicMapLink(currentElement, id, lang);
                    content.setSchematic_map_link_id(sam_id);
                }
            }

            // The content row is written only after all nested rows. A failure is only logged and
            // does not undo the nested rows.
            if (!ContentDAO.getInstance(mCtx).insertOrUpdate(content)) {
                Log.d(TAG, String.format("failed to insert content with id %d to database", content.getId()));
            }
        }
    }

    /**
     * Upserts one meta key and value for a content. The lookup passes only the content id and the
     * key; the language is set afterwards. A missing key element gives the key "". A missing value
     * element keeps the stored value.
     */
    protected void parseMeta(VTDNav vn, int contentId, String lang) {

        // Cloned, so the caller's cursor stays on this meta element for its sibling step.
        VTDNav currentDocumentNode = vn.cloneNav();

        VTDNav keyElement = XMLHelper.getChildNamed("key", currentDocumentNode);
        VTDNav valueElement = XMLHelper.getChildNamed("value", currentDocumentNode);

        String key = "";
        if (keyElement != null) {
            key = XMLHelper.getTextValue(keyElement);
        }

        ContentMeta meta = ContentMetaDAO.getInstance(mCtx).selectByPriKey(contentId,key);


        if (meta == null) {
            meta = new ContentMeta();
        }

        meta.setContent_id(contentId);
        meta.setKey(key);
        meta.setLang(lang);
        if (valueElement != null) {
            meta.setValue(XMLHelper.getTextValue(valueElement));
        }

        if (!ContentMetaDAO.getInstance(mCtx).insertOrUpdate(meta)) {
            Log.d(TAG, String.format("failed to insert content meta with content_id %d and key %s into database.", meta.getContent_id(), meta.getKey()));
        }
    }

    /**
     * Upserts an event keyed by id and language, then a GPS coordinate built from its lat and lng,
     * then one instance per date. The event's own lang attribute wins; the caller's language is
     * the fallback. Each step returns early on a failed write, so later rows are not attempted.
     */
    protected void parseEvent(VTDNav vn, int projectID, int contentID, String lang) {
        VTDNav currentDocumentNode = vn.cloneNav();

        int id = XMLHelper.getIntAttrValue(currentDocumentNode, "id");
        String eventLang = XMLHelper.getAttrValue(currentDocumentNode, "lang");
        if (eventLang == null)
            eventLang = lang;

        Log.d(TAG, String.format("decoding event %d", id));

        VTDNav nameElement = XMLHelper.getChildNamed("title", currentDocumentNode);
        VTDNav description = XMLHelper.getChildNamed("description", currentDocumentNode);
        VTDNav locationElement = XMLHelper.getChildNamed("location", currentDocumentNode);
        VTDNav timezoneElement = XMLHelper.getChildNamed("timezone", currentDocumentNode);
        VTDNav gps_latElement = XMLHelper.getChildNamed("lat", currentDocumentNode);
        VTDNav gps_lngElement = XMLHelper.getChildNamed("lng", currentDocumentNode);
        VTDNav listImageElement = XMLHelper.getChildNamed("list_image", currentDocumentNode);
        VTDNav pageImageElement = XMLHelper.getChildNamed("page_image", currentDocumentNode);
        VTDNav currentElement;

        Event event = EventDAO.getInstance(mCtx).selectByPriKey(id, eventLang);

        if (event == null) {
            event = new Event();
        }

        event.setEventId(id);
        event.setProjectId(projectID);
        event.setContentId(contentID);
        event.setLang(eventLang);
        // The URL is reset to an empty string on every parse.
        event.setUrl("");
        if (nameElement != null)
            event.setTitle(XMLHelper.getTextValue(nameElement));
        if (description != null)
            event.setDescription(XMLHelper.getTextValue(description));
        if (locationElement != null)
            event.setLocation(XMLHelper.getTextValue(locationElement));
        if (timezoneElement != null)
            event.setTimezone(XMLHelper.getTextValue(timezoneElement));
        if (listImageElement != null)
            event.setListimageId(XMLHelper.getIntValue(listImageElement));
        if (pageImageElement != null)
            event.setPageimageId(XMLHelper.getIntValue(pageImageElement));

        GpsCoordinates gpscoord = null;

        // The event's stored coordinate id is used for the lookup, with the caller's language
        // rather than eventLang. When the id is not positive or no row is found, a new coordinate
        // is made for this project and content.
        if (event.getGpsCoordinateId() > 0) {
            gpscoord = GpsCoordinatesDAO.getInstance(mCtx).selectByPriKey(event.getGpsCoordinateId(), lang);
        }

        if (gpscoord == null) {
            gpscoord = new GpsCoordinates();
            gpscoord.setProjectId(projectID);
            gpscoord.setContentId(contentID);
        }

        gpscoord.setLang(lang);
        // Lat and lng are read on every parse. The title is copied from the event and the
        // description is cleared.
        gpscoord.setGpsLat(XMLHelper.getDoubleValue(gps_latElement));
        gpscoord.setGpsLng(XMLHelper.getDoubleValue(gps_lngElement));
        gpscoord.setTitle(event.getTitle());
        gpscoord.setDescription("");

        // The coordinate is saved before the event; if that fails, neither the event nor its
        // instances are written.
        if ( !GpsCoordinatesDAO.getInstance(mCtx).insertOrUpdate(gpscoord)) {
            Log.d(TAG, String.format("failed to insert event item with id %d to database: could not insert gps coordinate with id %d", event.getEventId(), gpscoord.getGpsCoordinateId()));
            return;
        }

        // If the event write fails, its instances are not written.
        if (!EventDAO.getInstance(mCtx).insertOrUpdate(event)) {
            Log.d(TAG, String.format("failed to insert event item with id %d to database", event.getEventId()));
            return;
        }

        currentElement = XMLHelper.getChildNamed("dates", currentDocumentNode);
        if (currentElement != null) {
            for (currentElement = XMLHelper.getChildNamed("date", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("date", currentElement)) {
                VTDNav start = XMLHelper.getChildNamed("start", currentElement);
                VTDNav end = XMLHelper.getChildNamed("end", currentElement);

                // Dates without <start> are skipped. Start is parsed as "yyyy-MM-dd HH:mm" and
                // stored as the event queries read it: milliseconds with framework version "2",
                // seconds otherwise. Together with event id and language it identifies the
                // instance, so a repeated start updates the same row.
                if (start != null) {
                    // Worked example: a start that converts to 1,700,000,000,000 ms is stored as
                    // is with framework version "2", and as 1,700,000,000 otherwise. The end below
                    // is divided by the same unit.
                    long unit = ApplicationContext.getFWVersion().equalsIgnoreCase("2") ? 1 : 1000;
                    long startDate = Toolkit.dateStringToLong(XMLHelper.getTextValue(start), "yyyy-MM-dd HH:mm") / unit;

                    EventInstance eventInstance = EventInstanceDAO.getInstance(mCtx).selectByEventID(id, eventLang, startDate);

                    if (eventInstance == null) {
                        eventInstance = new EventInstance();
                    }

                    eventInstance.setEventId(id + "");
                    eventInstance.setEventLang(eventLang);
                    eventInstance.setStart(startDate);

                    // A missing or empty end is stored as -1, and allDay below becomes 1 exactly
                    // in that case.
                    if ((end != null) && !"".equals(XMLHelper.getTextValue(end))) {
                        eventInstance.setEnd(Toolkit.dateStringToLong(XMLHelper.getTextValue(end), "yyyy-MM-dd HH:mm") / unit);
                    } else {
                        eventInstance.setEnd(-1);
                    }

                    eventInstance.setAllDay((eventInstance.getEnd() == -1) ? 1 : 0);

                    // A failed instance write returns, so the remaining dates of this event are
                    // not stored.
                    if (!EventInstanceDAO.getInstance(mCtx).insertOrUpdate(eventInstance)) {
                        Log.d(TAG, String.format("failed to insert event instance item with id %d to database", eventInstance.getEventInstanceId()));
                        return;
                    }

                }

            }
        }
    }

    /**
     * Upserts one file row keyed by file id, content id and language, and sets its local path and
     * downloaded flag. In insert-only mode the lookup is skipped and a new object is always
     * written.
     */
    protected void parseFiles(VTDNav vn, int projectID) {

        VTDNav currentDocumentNode = vn.cloneNav();

        int fl_id = XMLHelper.getIntAttrValue(currentDocumentNode, "id");
        int content = XMLHelper.getIntAttrValue(currentDocumentNode, "content");
        String lang = XMLHelper.getAttrValue(currentDocumentNode, "lang");

        VTDNav pathElement = XMLHelper.getChildNamed("path", currentDocumentNode);
        String appFilesPath = ApplicationContext.getAppPath();
        Files fl = null;

        if ( ! mInsertOnly) {
            fl = FileDAO.getInstance(mCtx).selectByPriKey(fl_id, content,lang);
        }

        if (fl == null) {
            fl = new Files();
        }
        fl.setFileId(fl_id);
        fl.setContentId(content);
        fl.setProjectId(projectID);
        fl.setPath(XMLHelper.getTextValue(pathElement).replaceAll("@ANDROID_PACKAGE_PATH@/www/res", appFilesPath));
        fl.setLang(lang);
        fl.setDownloaded(0);
        File tester = new File(fl.getPath().replaceAll("file://", ""));
        if ( tester.exists() ){
            fl.setDownloaded(1);
        }

        if ( !FileDAO.getInstance(mCtx).insertOrUpdate(fl)) {
            Log.d(TAG, String.format("failed to insert file with file_id %d and content_id %d to database", fl_id, content));
        }

    }

    /**
     * Upserts a GPS category for its own language, plus one copy for each other language that has
     * a translation. The categories are kept by language in gpsCatStore, and every entry is
     * written at the end.
     */
    protected void parseGpsCategory(VTDNav vn, int projectID) {
        VTDNav currentDocumentNode = vn.cloneNav();

        int id = XMLHelper.getIntAttrValue(currentDocumentNode, "id");
        String  lang = XMLHelper.getAttrValue(currentDocumentNode, "lang");

        VTDNav gps_cat_name_element = XMLHelper.getChildNamed("name", currentDocumentNode);
        VTDNav gps_cat_icon_element = XMLHelper.getChildNamed("icon", currentDocumentNode);

        Hashtable<String, GpsCategories> gpsCatStore = new Hashtable<String, GpsCategories>();

        GpsCategories gpsCategory = GpsCategoriesDAO.getInstance(mCtx).selectByPriKey(id,lang);

        if ( gpsCategory == null) {
            gpsCategory = new GpsCategories();
        }
        gpsCategory.setGpsCategoryId(id);
        gpsCategory.setLang(lang);
        gpsCategory.setProjectId(projectID);
        // The same object is stored before its name and icon are set, so the setters below still
        // reach the stored entry.
        gpsCatStore.put(lang,gpsCategory);
        if (gps_cat_name_element != null) {
            // Removes the package-path placeholder from the name text.
            String cat_name = XMLHelper.getTextValue(gps_cat_name_element).replaceAll("@ANDROID_PACKAGE_PATH@/www/res/", "");
            gpsCategory.setName(cat_name);
        }
        if (gps_cat_icon_element != null)
            gpsCategory.setIcon(XMLHelper.getIntValue(gps_cat_icon_element));

        VTDNav currentElement = XMLHelper.getChildNamed("translations",currentDocumentNode);

        if (currentElement != null) {
            for (currentElement = XMLHelper.getChildNamed("translation", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("translation", currentElement)) {
                String tag_attr = XMLHelper.getAttrValue(currentElement, "tag");
                String lang_attr = XMLHelper.getAttrValue(currentElement, "lang");
                String value = XMLHelper.getTextValue(currentElement, "value");
                // For a language already stored, a translation changes only the name; other tags
                // are ignored.
                if (gpsCatStore.containsKey(lang_attr)) {
                    if ("name".equals(tag_attr)) {
                            gpsCatStore.get(lang_attr).setName(value);
                    }
                }
                else {
                    // A copy for a new language inherits every field already set on the base
                    // category, including its icon, and its name unless this translation sets it.
                    GpsCategories tmp = (GpsCategories)gpsCategory.copy();
                    tmp.setLang(lang_attr);
                    if ("name".equals(tag_attr)) {
                        tmp.setName(value);
                    }
                    gpsCatStore.put(lang_attr,tmp);
                }
            }
        }
        // Hashtable order is unspecified, so the languages are written in no fixed order. A
        // failure for one language is logged and the others are still written.
        for (GpsCategories gpsCat : gpsCatStore.values()) {
            if (!GpsCategoriesDAO.getInstance(mCtx).insertOrUpdate(gpsCat)) {
                Log.d(TAG, String.format("failed to insert project with id %d into database.", gpsCat.getGpsCategoryId()));
            }
        }

    }

    /**
     * Upserts one GPS coordinate keyed by id and language. gps_x goes into the latitude and gps_y
     * into the longitude. Absent elements keep their stored values.
     */
    protected void parseGpsCoordinate(VTDNav vn, int contentID, int projectID) {

        VTDNav currentDocumentNode = vn.cloneNav();

        int id = XMLHelper.getIntAttrValue(currentDocumentNode, "id");
        String lang = XMLHelper.getAttrValue(currentDocumentNode, "lang");

        VTDNav typeElement = XMLHelper.getChildNamed("type", currentDocumentNode);
        VTDNav gpsLatElement = XMLHelper.getChildNamed("gps_x", currentDocumentNode);
        VTDNav gpsLngElement = XMLHelper.getChildNamed("gps_y", currentDocumentNode);
        VTDNav gpsCategoryElement = XMLHelper.getChildNamed("gps_category", currentDocumentNode);
        VTDNav titleElement = XMLHelper.getChildNamed("title", currentDocumentNode);
        VTDNav descriptionElement = XMLHelper.getChildNamed("description", currentDocumentNode);

        GpsCoordinates gpsCoord = GpsCoordinatesDAO.getInstance(mCtx).selectByPriKey(id,lang);

        if (gpsCoord == null) {
            gpsCoord = new GpsCoordinates();
        }

        gpsCoord.setGpsCoordinateId(id);
        gpsCoord.setLang(lang);
        gpsCoord.setProjectId(projectID);
        gpsCoord.setContentId(contentID);
        if (typeElement != null)
            gpsCoord.setType(XMLHelper.getIntValue(typeElement));
        if (gpsLatElement != null)
            gpsCoord.setGpsLat(XMLHelper.getDoubleValue(gpsLatElement));
        if (gpsLngElement != null)
            gpsCoord.setGpsLng(XMLHelper.getDoubleValue(gpsLngElement));
        if (gpsCategoryElement != null)
            gpsCoord.setGpsCategoryId(XMLHelper.getIntValue(gpsCategoryElement));
        if (titleElement != null)
            gpsCoord.setTitle(XMLHelper.getTextValue(titleElement));
        if (descriptionElement != null)
            gpsCoord.setDescription(XMLHelper.getTextValue(descriptionElement));

        if (!GpsCoordinatesDAO.getInstance(mCtx).insertOrUpdate(gpsCoord)) {
            Log.d(TAG, String.format("failed to insert gps coordinate with id %d into database.", gpsCoord.getGpsCoordinateId()));
        }

    }

    /**
     * Hook for the project-specific parser (MyContentParser): runs inside the project's
     * transaction after the RSS items and before the deletions. The base parser reads no further
     * elements.
     */
    protected void parseProjectExtras(VTDNav vn, int projectID) throws Exception {
    }

    /**
     * Resets the run timestamp and unpacks the archive at path into the app directory through
     * Decompress. Every exception is wrapped in an ApplicationException.
     */
    public void parsePackageInZip(String path) throws Exceptions.ApplicationException {
        Log.d(TAG,"parsePackageInZip: " +path);
        parseStartTimestamp = System.currentTimeMillis();
        try {
            Log.d(TAG,"parseXmlData: " + ApplicationContext.getAppPath());
            Log.d(TAG, "path: " + path);
            String target = ApplicationContext.getAppPath();
            Decompress d3 = new Decompress(path, target, true);
            d3.doWork();

        } catch (Exception ex) {
            throw new Exceptions.ApplicationException("Exception", ex);
        }

    }

    /**
     * Imports one project element in its own transaction, opened after dbHandler.open(). Project
     * rows are written first, then contents, files, events, GPS categories, RSS items and the
     * extras hook, and the deletion lists last. A page that is both listed and deleted therefore
     * ends deleted. An exception is logged and swallowed, so parseXml moves on to the next
     * project, but this transaction is not marked successful.
     */
    protected void parseProject(VTDNav vn) throws Exception {

        DatabaseHandler dbHandler = DatabaseHandler.getInstance(mCtx);
        VTDNav currentDocumentNode = vn.cloneNav();


        try {
            dbHandler.open();
            dbHandler.beginTransaction();

            VTDNav currentElement;

            int id = XMLHelper.getIntAttrValue(currentDocumentNode, "id");
            String lang = XMLHelper.getAttrValue(currentDocumentNode, "lang");
            
            VTDNav nameElement = XMLHelper.getChildNamed("name", currentDocumentNode);
            VTDNav countElement = XMLHelper.getChildNamed("import_element_count", currentDocumentNode);
            VTDNav versionElement = XMLHelper.getChildNamed("version", currentDocumentNode);
            VTDNav publishDateElement = XMLHelper.getChildNamed("publish_date", currentDocumentNode);
            VTDNav favouritePageElement = XMLHelper.getChildNamed("favorite_page", currentDocumentNode);
            VTDNav calendarPageElement = XMLHelper.getChildNamed("calendar_page", currentDocumentNode);
            VTDNav eventListPageElement = XMLHelper.getChildNamed("event_list_page", currentDocumentNode);
            VTDNav eventListItemPageElement = XMLHelper.getChildNamed("event_list_item_page", currentDocumentNode);
            VTDNav eventPageElement = XMLHelper.getChildNamed("event_page", currentDocumentNode);
            VTDNav searchPageElement = XMLHelper.getChildNamed("search_page", currentDocumentNode);
            VTDNav helpPageElement = XMLHelper.getChildNamed("help_page", currentDocumentNode);
            VTDNav frameworkElement = XMLHelper.getChildNamed("framework", currentDocumentNode);
            VTDNav collectGpsElement = XMLHelper.getChildNamed("collect_gps", currentDocumentNode);
            VTDNav collectAudioElement = XMLHelper.getChildNamed("collect_audio", currentDocumentNode);
            VTDNav collectEventsElement = XMLHelper.getChildNamed("collect_events", currentDocumentNode);
            VTDNav collectRssElement = XMLHelper.getChildNamed("collect_rss", currentDocumentNode);
            VTDNav defaultTimezoneElement = XMLHelper.getChildNamed("default_timezone", currentDocumentNode);
            VTDNav weightElement = XMLHelper.getChildNamed("weight", currentDocumentNode);
            VTDNav canShareElement = XMLHelper.getChildNamed("can_share", currentDocumentNode);

            Hashtable<String, Project> projectStore = new Hashtable<String,Project>();

            // The base row uses the element's lang, which also becomes the default language of
            // every copy made below.
            Project project = ProjectDAO.getInstance(mCtx).selectByPriKey(id,lang);

            if ( project == null) {
                project = new Project();
            }

            project.setId(id);
            project.setLang(lang);
            projectStore.put(lang,project);

            project.setDefault_lang(lang);

            if (nameElement != null)
                project.setName(XMLHelper.getTextValue(nameElement));
            // The import count resets the progress bar: max is the count and progress is 0. Each
            // content, file and project event later adds one; GPS categories and RSS items do not.
            if (countElement != null) {
                sendMax(XMLHelper.getIntValue(countElement));
                sendProgress(0);
            }
            if (versionElement != null)
                project.setVersion(XMLHelper.getIntValue(versionElement));
            if (frameworkElement != null)
                project.setFramework(XMLHelper.getIntValue(frameworkElement));
            // Only when a publish date arrives is the old one moved aside. Example: stored 100,
            // new 200 gives previous 100 and current 200.
            if (publishDateElement != null) {
                project.setPrev_Publish_date(project.getPublish_date());
                project.setPublish_date(XMLHelper.getLongValue(publishDateElement));
            }
            if (favouritePageElement != null)
                project.setFavorite_page(XMLHelper.getIntValue(favouritePageElement));
            if (helpPageElement != null)
                project.setHelp_page(XMLHelper.getIntValue(helpPageElement));
            if (calendarPageElement != null)
                project.setCalendar_page(XMLHelper.getIntValue(calendarPageElement));
            if (eventListPageElement != null)
                project.setEvent_list_page(XMLHelper.getIntValue(eventListPageElement));
            if (eventListItemPageElement != null)
                project.setEvent_list_item_page(XMLHelper.getIntValue(eventListItemPageElement));
            if (eventPageElement != null)
                project.setEvent_page(XMLHelper.getIntValue(eventPageElement));
            if (searchPageElement != null)
                project.setSearch_page(XMLHelper.getIntValue(searchPageElement));
            if (defaultTimezoneElement != null)
                project.setDefault_timezone(XMLHelper.getTextValue(defaultTimezoneElement));

            if (collectGpsElement != null)
                project.setCollect_gps(XMLHelper.getIntValue(collectGpsElement));
            if (collectAudioElement != null)
                project.setCollect_audio(XMLHelper.getIntValue(collectAudioElement));
            if (collectEventsElement != null)
                project.setCollect_events(XMLHelper.getIntValue(collectEventsElement));
            if (collectRssElement != null)
                project.setCollect_rss(XMLHelper.getIntValue(collectRssElement));
            if (canShareElement != null)
                project.setCanShare(XMLHelper.getIntValue(canShareElement));
            if (weightElement != null)
                project.setWeight(XMLHelper.getIntValue(weightElement));

            // Each listed language that is not stored yet gets a copy of the base project with
            // every field set so far. The base language is skipped because it is already stored.
            currentElement = XMLHelper.getChildNamed("languages", currentDocumentNode);

            if  (currentElement!= null) {
                for (currentElement = XMLHelper.getChildNamed("language", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("language", currentElement)) {
                    String id_attr = XMLHelper.getAttrValue(currentElement, "id");
                    if (projectStore.containsKey(id_attr) == false) {
                        Project tmp = (Project) project.copy();
                        tmp.setLang(id_attr);
                        projectStore.put(id_attr, tmp);
                    }

                }
            }
            // Translations change only the name, and only for languages already stored. Unlike GPS
            // categories, an unknown language here creates no row.
            currentElement = XMLHelper.getChildNamed("translations",currentDocumentNode);

            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("translation",currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("translation",currentElement)) {
                    String tag_attr = XMLHelper.getAttrValue(currentElement, "tag");
                    String lang_attr = XMLHelper.getAttrValue(currentElement, "lang");
                    String value = XMLHelper.getTextValue(currentElement, "value");
                    if (projectStore.containsKey(lang_attr)) {
                        if ("name".equals(tag_attr)) {
                                projectStore.get(lang_attr).setName(value);
                        }
                    }
                }
            }

            // Every language variant is written before the contents, so the project rows exist
            // when the content rows are added.
            for (Project proj : projectStore.values()) {
                if (!ProjectDAO.getInstance(mCtx).insertOrUpdate(proj)) {
                    Log.d(TAG, String.format("failed to insert project with id %d into database.", proj.getId()));
                }
            }

            currentElement = XMLHelper.getChildNamed("contents", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("content", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("content", currentElement)) {
                    parseContent(currentElement, id);
                    sendIncrement();
                }
            }


            currentElement = XMLHelper.getChildNamed("files", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("file", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("file", currentElement)) {
                    parseFiles(currentElement, id);
                    sendIncrement();
                }
            }

            currentElement = XMLHelper.getChildNamed("events", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("event", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("event", currentElement)) {
                    // Events directly under the project get content id 0 and the project language
                    // as their fallback language.
                    parseEvent(currentElement, id, 0, lang);
                    sendIncrement();
                }
            }

            currentElement = XMLHelper.getChildNamed("gps_categories", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("gps_category", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("gps_category", currentElement)) {
                    parseGpsCategory(currentElement, id);
                }
            }

            currentElement = XMLHelper.getChildNamed("rss", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("rss_item", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("rss_item", currentElement)) {
                    parseRssFeed(currentElement, id);
                }
            }

            // The hook gets the whole project node and the project id, inside the same
            // transaction.
            parseProjectExtras(currentDocumentNode, id);

            currentElement = XMLHelper.getChildNamed("deleted_contents", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("deleted_page", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("deleted_page", currentElement)) {

                    int deleted_contentId = XMLHelper.getIntAttrValue(currentElement, "id");
                    String deleted_lang = XMLHelper.getAttrValue(currentElement, "lang");

                    // Removes pages by id and language pair.
                    ContentDAO.getInstance(mCtx).delete(deleted_contentId, deleted_lang);
                }
            }

            currentElement = XMLHelper.getChildNamed("deleted_events", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("deleted_event", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("deleted_event", currentElement)) {

                    int eventId = XMLHelper.getIntAttrValue(currentElement, "id");
                    // Only instance rows are deleted, matched by event id alone, whatever their
                    // language.
                    EventInstanceDAO.getInstance(mCtx).deleteByEventId(eventId);
                }
            }

            currentElement = XMLHelper.getChildNamed("deleted_rss_links", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("deleted_rss_link", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("deleted_rss_link", currentElement)) {

                    int rssId = XMLHelper.getIntAttrValue(currentElement, "id");
                    // RSS rows are deleted by id alone.
                    RSSFeedDAO.getInstance(mCtx).delete(rssId);
                }
            }

            currentElement = XMLHelper.getChildNamed("deleted_gps_categories", currentDocumentNode);
            if (currentElement != null) {
                for (currentElement = XMLHelper.getChildNamed("deleted_gps_category", currentElement); currentElement != null; currentElement = XMLHelper.getNextSiblingNamed("deleted_gps_category", currentElement)) {

                    int gpscatId = XMLHelper.getIntAttrValue(currentElement, "id");
                    // GPS categories are deleted by id alone.
                    GpsCategoriesDAO.getInstance(mCtx).delete(gpscatId);
                }
            }

            // Reached only when no step above threw.
            dbHandler.setTransactionSuccessful();

        } catch (Exception ex) {
            Log.d(TAG, String.format("Error:\n%s", ex.toString()));
            ex.printStackTrace();
        } finally {
            dbHandler.endTransaction();
        }
    }

    /**
     * Upserts one RSS item keyed by id and language. A new row gets id, project and language. An
     * existing row keeps its stored project and language and only has title and url refreshed when
     * present.
     */
    protected void parseRssFeed(VTDNav vn, int projectID) {
        VTDNav currentDocumentNode = vn.cloneNav();

        int id = XMLHelper.getIntAttrValue(currentDocumentNode, "id");

        Log.d(TAG, String.format("decoding rss item %d", id));

        VTDNav nameElement = XMLHelper.getChildNamed("name", currentDocumentNode);
        VTDNav urlElement = XMLHelper.getChildNamed("url", currentDocumentNode);

        String  lang = XMLHelper.getAttrValue(currentDocumentNode, "lang");

        Rss_feeds rssFeeds = RSSFeedDAO.getInstance(mCtx).selectByPriKey(id, lang);

        if (rssFeeds == null ) {
            rssFeeds = new Rss_feeds();
            rssFeeds.setRss_feed_id(id);
            rssFeeds.setProject_id(projectID);
            rssFeeds.setLang(lang);
        }

        if (nameElement != null)
            rssFeeds.setTitle(XMLHelper.getTextValue(nameElement));
        if (urlElement != null)
            rssFeeds.setUrl(XMLHelper.getTextValue(urlElement));
        if (!RSSFeedDAO.getInstance(mCtx).insertOrUpdate(rssFeeds)) {
            Log.d(TAG, String.format("failed to insert rss item with id %d to database", rssFeeds.getRss_feed_id()));
        }

    }

    /**
     * Upserts a schematic map link looked up by id alone. It returns the id on success and 0 when
     * the write fails, and parseContent stores that value on the content. The linked content id
     * comes from the schematic_map_page element.
     */
    protected int parseSchematicMapLink(VTDNav vn, int contentId, String lang) {

        VTDNav currentDocumentNode = vn.cloneNav();

        int id = XMLHelper.getIntAttrValue(currentDocumentNode, "id");
        Log.d(TAG, String.format("decoding schematic map link %d", id));

        VTDNav nameElement = XMLHelper.getChildNamed("name", currentDocumentNode);
        VTDNav typeElement = XMLHelper.getChildNamed("type", currentDocumentNode);
        VTDNav schematicmappageElement = XMLHelper.getChildNamed("schematic_map_page", currentDocumentNode);
        VTDNav x_coordElement = XMLHelper.getChildNamed("coord_x", currentDocumentNode);
        VTDNav y_coordElement = XMLHelper.getChildNamed("coord_y", currentDocumentNode);
        VTDNav imageElement = XMLHelper.getChildNamed("schematic_file", currentDocumentNode);

        SchematicMapLinks maplink = SchematicMapLinksDAO.getInstance(mCtx).selectById(id);

        if (maplink ==  null) {
            maplink = new SchematicMapLinks();
        }

        maplink.setId(id);
        if (nameElement != null)
            maplink.setName(XMLHelper.getTextValue(nameElement));
        if (typeElement != null)
            maplink.setType(XMLHelper.getIntValue(typeElement));
        if (schematicmappageElement != null)
            maplink.setContentId(XMLHelper.getIntValue(schematicmappageElement));
        if (x_coordElement != null)
            maplink.setCoordX(XMLHelper.getIntValue(x_coordElement));
        if (y_coordElement != null)
            maplink.setCoordY(XMLHelper.getIntValue(y_coordElement));
        if (imageElement != null)
            maplink.setImageId(XMLHelper.getIntValue(imageElement));

        if (!SchematicMapLinksDAO.getInstance(mCtx).insertOrUpdate(maplink)) {
            Log.d(TAG, String.format("failed to insert schematic map link with id %d to database", maplink.getId()));
            return 0;
        }

        return id;
    }

    /**
     * Runs the full import from the extracted package in the app directory. It sets the
     * insert-only flag and run timestamp, parses package.xml project by project, then applies
     * application.xml if it exists. Both XML files are deleted in finally, also after an
     * exception, and every exception is wrapped in an ApplicationException.
     */
    public void parseXml() throws Exceptions.ApplicationException {
        InputStream packageXmlInputStream = null;
        InputStream applicationXmlInputStream = null;
        File packageXml = null;
        File applicationXml = null;

        ContentParser.mInsertOnly = ApplicationContext.isFirstRun();
        ContentParser.parseStartTimestamp = System.currentTimeMillis();
        try {
            Log.d(TAG,"parseXmlData: " + ApplicationContext.getAppPath());
            packageXml = new File(Path.combine(ApplicationContext.getAppPath(), "package.xml"));

            VTDGen vg = new VTDGen();
            vg.parseFile(packageXml.getPath(), false); 
            VTDNav vn = vg.getNav();  
            AutoPilot ap = new AutoPilot(vn);

            // Each projects element found is walked; the cursor moves into its project children
            // and back.
            ap.selectXPath("/package/projects");
            while (ap.evalXPath() != -1) {

                // parseProject clones the navigator, so vn stays on the current project and
                // NEXT_SIBLING can step to the next one.
                if (vn.toElement(VTDNav.FIRST_CHILD,"project")){
                    do {
                        parseProject(vn);
                    }while (vn.toElement(VTDNav.NEXT_SIBLING,"project"));

                }
                // The AutoPilot evaluates from the navigator's cursor, so the cursor goes back to
                // the projects element before the next evalXPath.
                vn.toElement(VTDNav.PARENT);
            }

            applicationXml =  new File(Path.combine(ApplicationContext.getAppPath(), "application.xml"));
            if (applicationXml.exists()) {
                applicationXmlInputStream = new
                        BufferedInputStream(new FileInputStream(applicationXml));
                // The whole file is read into one string. The returned project ids are not used
                // here.
                parseApplicationData(Toolkit.toString(applicationXmlInputStream));
            }
        } catch (Exception ex) {
            throw new Exceptions.ApplicationException("Exception", ex);
        } finally {
            try {
                if (applicationXmlInputStream != null) {
                    applicationXmlInputStream.close();
                }
                if (packageXmlInputStream!=null){
                    packageXmlInputStream.close();
                }
                if (applicationXml != null && applicationXml.exists()) {
                    applicationXml.delete();
                }

                if (packageXml != null && packageXml.exists()) {
                    packageXml.delete();
                }
            } catch (Exception ex){
                // An exception thrown from this finally block replaces any exception already on
                // its way out of the try block.
                throw new Exceptions.ApplicationException("Exception", ex);
            }
        }
    }

    /**
     * Extracts every entry of the archive at path into the app directory inside one transaction.
     * Each file row whose path matches a copied entry is marked downloaded. Progress starts at 0
     * with max equal to the entry count, and each entry adds one. The archive is deleted only
     * after success, and the close broadcast is sent in every case.
     */
    public void processAudioZip(String path, int id, Context c) {
        ZipFile zipFile = null;
        DatabaseHandler dbHandler = null;

        try {
            zipFile = new ZipFile(path);
            ContentParser.sendProgress(0);
            ContentParser.sendMax(zipFile.size());
            // Set after the progress broadcasts and before any copy. Files older than this are
            // rewritten, and a duplicate entry name finds the file already fresh, so copyFile
            // returns true without copying again.
            ContentParser.parseStartTimestamp = System.currentTimeMillis();
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            dbHandler = DatabaseHandler.getInstance(c).open();
            dbHandler.beginTransaction();
            while (e.hasMoreElements()) {
                ZipEntry zipEntry = e.nextElement();
                boolean copied = copyFile(zipFile, zipEntry.getName());
                if (copied){
                    String filePath = "file://"+Path.combine(ApplicationContext.getAppPath(), zipEntry.getName());
                    FileDAO.getInstance(c).setDownloadedWherePath(filePath,1);
                }
                sendIncrement();
            }

            dbHandler.setTransactionSuccessful();
            // Closed before the delete. The second close in finally has no effect on an already
            // closed ZipFile.
            zipFile.close();
            File f = new File(path);
            f.delete();
        } catch (Exception e) {

            // On failure the archive stays on disk and the transaction is ended without
            // setTransactionSuccessful.
            Log.d(TAG,"processAudioZip: Exception: "+ e.toString());
            e.printStackTrace();
        } finally {
            if (dbHandler != null) {
                dbHandler.endTransaction();
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            Log.d(TAG,"processAudioZip: Audio download complete");
            // Sent from finally, so listeners are told the work ended whether it succeeded or not.
            sendClose();

        }
    }

    /**
     * Every progress message is a broadcast with the action "receiver" through the application
     * context. Receivers tell the messages apart by the extra key: "max", "progress", "increment"
     * or "close".
     */
    private static void sendMax(int max){
        Intent intent = new Intent("receiver");
        intent.putExtra("max",max);
        ApplicationContext.getAppContext().sendBroadcast(intent);
    }
    /**
     * Sets the absolute progress value; parseProject and processAudioZip reset it to 0.
     */
    private static void sendProgress(int progress) {
        Intent intent = new Intent("receiver");
        intent.putExtra("progress",progress);
        ApplicationContext.getAppContext().sendBroadcast(intent);
    }

    /**
     * Adds one step to the progress bar; it carries only a true flag, no value.
     */
    private  void sendIncrement() {
        Intent intent = new Intent("receiver");
        intent.putExtra("increment", true);
        ApplicationContext.getAppContext().sendBroadcast(intent);
    }

    /**
     * Tells listeners the work has finished; it is sent once at the end of processAudioZip.
     */
    private  void sendClose() {
        Intent intent = new Intent("receiver");
        intent.putExtra("close",true);
        ApplicationContext.getAppContext().sendBroadcast(intent);
    }


}
