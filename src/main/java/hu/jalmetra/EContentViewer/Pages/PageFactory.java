/*
 * Turns a page request into a concrete PageBase subclass. createPage switches on the requested
 * page type. It builds favourite, schematic-map item, project-list and search pages directly, and
 * sends project and content requests to createContentPage. createContentPage loads the Content
 * record for the id and language and picks a class from its numeric type. One shared instance
 * lives in a static field, and initInstance must run before getInstance returns anything but null.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

public class PageFactory {

    private static final String TAG = "PageFactory";
    protected static PageFactory instance = null;
    protected Context mCtx = null;

    /**
     * Returns null until initInstance has been called.
     */
    public static PageFactory getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls ignore their context.
     */
    public static void initInstance(Context ctx) {
        if (instance == null) {
            instance = new PageFactory(ctx);
        }
    }

    /**
     * Keeps the application context of ctx rather than ctx itself, and hands it to ContentDAO.
     */
    public PageFactory(Context ctx) {
        mCtx = ctx.getApplicationContext();
    }

    /**
     * A missing record and an unlisted type code both throw ContentTypeNotSupportedException; for
     * example, type 7 or 10 falls to the default branch. The record is used only for its type,
     * because each page object is built from id and lang alone.
     */
    public ContentPage createContentPage(int id, String lang) throws Exceptions.ContentTypeNotSupportedException {

        ContentPage page = null;
        Content cont = ContentDAO.getInstance(mCtx).selectByPriKey(id, lang);
        if (cont == null) {
            throw new Exceptions.ContentTypeNotSupportedException(
                    String.format("Content not found: %d (%s)", id, lang));
        }

        switch (cont.getType()) {
            case 1:
                page = new CPContent(id, lang);
                break;
            case 2:
                page = new CPList(id, lang);
                break;
            case 3:
                page = new CPListItem(id, lang);
                break;
            case 4:
                page = new CPHelp(id, lang);
                break;
            case 5:
                page = new CPSchematicMap(id, lang);
                break;
            case 6:
                page = new CPGroup(id, lang);
                break;
            case 8:
                page = new CPHotSpot(id, lang);
                break;
            case 9:
                page = new CPCalendar(id, lang);
                break;
            case 18:
                page = new CPMediaList(id, lang);
                break;
            case 11:
                page = new CPEventList(id, lang);
                break;
            case 22:
                page = new CPDynamicList(id, lang);
                break;
            case 23:
                page = new CPDynamicListItem(id, lang);
                break;
            case 24:
                page = new CPWalkPage(id, lang);
                break;
            default:
                throw new Exceptions.ContentTypeNotSupportedException(
                        String.format("Content type not supported: %d", cont.getType()));
        }

        return page;
    }

    /**
     * ptProject and ptContent share the content path, so they can also raise
     * ContentTypeNotSupportedException; any page type not listed throws
     * PageTypeNotSupportedException.
     */
    public PageBase createPage(Enums.PageType type, int id, String lang)
            throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

        PageBase  page = null;

        switch (type) {
            case ptProject:
            case ptContent:
                page = createContentPage(id, lang);
                break;
            case ptFavourite:
                page = new FavoritPage(id, lang);
                break;
            case ptSchematicMapItem:
                page = new CPSchematicMapItem(id, lang);
                break;
            case ptProjectList:
                page = new CPProjectList(id, lang);
                break;
            case ptSearch:
                page = new SearchPage(id, lang);
                break;
            default:
                throw new Exceptions.PageTypeNotSupportedException(String.format("Page type not supported: %s", type));
        }
        return page;
    }
}
