package hu.jalmetra.EContentViewer;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.ximpleware.VTDNav;

import hu.jalmetra.EContentViewer.Util.XMLHelper;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.ContentDynamicItems;
import hu.jalmetra.EContentViewer.db.Bean.ContentOrdering;
import hu.jalmetra.EContentViewer.db.Bean.ContentToCategory;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.PageParam;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentOrderingDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.DAOBase;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.PageParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.WalkItemDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

/* > projektfüggő változat */
public class MyContentParser extends ContentParser {

	private static final String TAG = "MyContentParser";
	private Context mCtx = null;
	
    /**
     * An existing parser that is not a MyContentParser is replaced, so the project-specific parser
     * wins even if the base one was created first; an existing MyContentParser is kept.
     */
    public static void initInstance(Context ctx) {
        if (ContentParser.instance == null) {
        	ContentParser.instance = new MyContentParser(ctx);
        } else {
    		if (!(ContentParser.instance instanceof MyContentParser)) {
    			ContentParser.instance = null;
    			ContentParser.instance = new MyContentParser(ctx);
    		}
        }
    }

    public MyContentParser(Context ctx) {
		super(ctx);
		mCtx = ctx;
        Log.d(TAG, ">>> constructor called...");
    }
	
	/**
	 * After the base parser: the content's default ordering, the ordering of each child link, the
	 * content's categories, the categories of a dynamic list, page params (QR text to content id)
	 * and walk items. Untranslated content without a stored row is skipped, as in the base parser.
	 */
	@Override
	public void parseContent(VTDNav rootElement, int projectId) {
		super.parseContent(rootElement, projectId);
        Log.d(TAG, ">>> parseContent called...");
		int id = XMLHelper.getIntAttrValue(rootElement, "id");
		String lang = XMLHelper.getAttrValue(rootElement, "lang");
		Content content = ContentDAO.getInstance(mCtx).selectByPriKey(id, lang);
		if (content == null) {
			return;
		}
		VTDNav e = XMLHelper.getChildNamed("ordering", rootElement);
		if (e != null) {
			content.setOrdering(XMLHelper.getIntValue(e));
			save(ContentDAO.getInstance(mCtx), content);
		}
		// The base parser has just written these links with ordering 0; they are rewritten whole
		// with the child's ordering.
		for (e = firstItem(rootElement, "children", "child"); e != null; e = XMLHelper.getNextSiblingNamed("child", e)) {
			save(ContentToContentDAO.getInstance(mCtx), new ContentToContent(id, XMLHelper.getIntAttrValue(e, "id"),
					XMLHelper.getIntValue(e, "weight"), projectId, lang, XMLHelper.getIntValue(e, "ordering")));
		}
		// Category links and dynamic list items have no language; every language version repeats
		// them.
		for (e = firstItem(rootElement, "categories", "category"); e != null; e = XMLHelper.getNextSiblingNamed("category", e)) {
			ContentToCategory ctc = new ContentToCategory();
			ctc.setContent(id);
			ctc.setCategory(XMLHelper.getIntAttrValue(e, "id"));
			save(ContentToCategoryDAO.getInstance(mCtx), ctc);
		}
		for (e = firstItem(rootElement, "dynamic_items", "dynamic_item"); e != null; e = XMLHelper.getNextSiblingNamed("dynamic_item", e)) {
			ContentDynamicItems item = new ContentDynamicItems();
			item.setContent(id);
			item.setCategory(XMLHelper.getIntAttrValue(e, "category"));
			item.setCategory_default(XMLHelper.getIntValue(e, "category_default"));
			item.setCategory_optional(XMLHelper.getIntValue(e, "category_optional"));
			save(ContentDynamicItemsDAO.getInstance(mCtx), item);
		}
		for (e = firstItem(rootElement, "page_params", "page_param"); e != null; e = XMLHelper.getNextSiblingNamed("page_param", e)) {
			PageParam param = new PageParam();
			param.setContentId(id);
			param.setKey(XMLHelper.getTextValue(e, "key"));
			param.setValue(XMLHelper.getTextValue(e, "value"));
			save(PageParamDAO.getInstance(mCtx), param);
		}
		for (e = firstItem(rootElement, "walk_items", "walk_item"); e != null; e = XMLHelper.getNextSiblingNamed("walk_item", e)) {
			WalkItem item = new WalkItem();
			item.setWalk_item_id(XMLHelper.getIntAttrValue(e, "id"));
			item.setLang(XMLHelper.getAttrValue(e, "lang"));
			item.setProject_id(projectId);
			item.setContent_id(id);
			item.setGps_category_id(XMLHelper.getIntValue(e, "gps_category"));
			item.setTitle(XMLHelper.getTextValue(e, "title"));
			item.setDescription(XMLHelper.getTextValue(e, "description"));
			// url holds the id of the content the walk item opens
			item.setUrl(XMLHelper.getTextValue(e, "url"));
			item.setGps_lat(XMLHelper.getDoubleValue(XMLHelper.getChildNamed("gps_lat", e)));
			item.setGps_lng(XMLHelper.getDoubleValue(XMLHelper.getChildNamed("gps_lng", e)));
			item.setWeight(XMLHelper.getIntValue(e, "weight"));
			save(WalkItemDAO.getInstance(mCtx), item);
		}
	}

	/**
	 * Project-level elements: content categories, content orderings, project params (quiz levels,
	 * quiz map, beacons) and quiz questions.
	 */
	@Override
	protected void parseProjectExtras(VTDNav vn, int projectID) throws Exception {
		VTDNav e;
		for (e = firstItem(vn, "content_categories", "content_category"); e != null; e = XMLHelper.getNextSiblingNamed("content_category", e)) {
			ContentCategory category = new ContentCategory();
			category.setId(XMLHelper.getIntAttrValue(e, "id"));
			category.setLang(XMLHelper.getAttrValue(e, "lang"));
			category.setName(XMLHelper.getTextValue(e, "name"));
			category.setGroup(XMLHelper.getIntValue(e, "category_group"));
			String iconPath = XMLHelper.getTextValue(e, "icon_path");
			if (iconPath != null)
				category.setIconPath(iconPath.replaceAll("file://@ANDROID_PACKAGE_PATH@/www/res/", ""));
			save(ContentCategoryDAO.getInstance(mCtx), category);
		}
		for (e = firstItem(vn, "content_orderings", "content_ordering"); e != null; e = XMLHelper.getNextSiblingNamed("content_ordering", e)) {
			save(ContentOrderingDAO.getInstance(mCtx), new ContentOrdering(XMLHelper.getIntAttrValue(e, "id"), projectID,
					XMLHelper.getAttrValue(e, "lang"), XMLHelper.getTextValue(e, "name")));
		}
		for (e = firstItem(vn, "project_params", "project_param"); e != null; e = XMLHelper.getNextSiblingNamed("project_param", e)) {
			ProjectParam param = new ProjectParam();
			param.setKey(XMLHelper.getTextValue(e, "key"));
			param.setValue(XMLHelper.getTextValue(e, "value"));
			save(ProjectParamDAO.getInstance(mCtx), param);
		}
		// QuizDAO only reads whole quizzes, so each question row is written through the handler.
		for (e = firstItem(vn, "quiz_questions", "quiz_question"); e != null; e = XMLHelper.getNextSiblingNamed("quiz_question", e)) {
			ContentValues values = new ContentValues();
			values.put("id", XMLHelper.getIntAttrValue(e, "id"));
			values.put("lang", XMLHelper.getAttrValue(e, "lang"));
			values.put("quiz_id", XMLHelper.getIntAttrValue(e, "quiz"));
			values.put("question", XMLHelper.getTextValue(e, "question"));
			values.put("correct_answer", XMLHelper.getIntValue(e, "correct_answer"));
			for (int i = 1; i <= 4; i++) {
				values.put("answer" + i, XMLHelper.getTextValue(e, "answer" + i));
			}
			if (DatabaseHandler.getInstance(mCtx).execInsertUpdateSql("quiz_question", values) == -1) {
				Log.d(TAG, "failed to insert quiz question " + values.get("id"));
			}
		}
	}

	/** After the base parser: the feed's type (1 = listed by RSSActivity and handleRss). */
	@Override
	protected void parseRssFeed(VTDNav vn, int projectID) {
		super.parseRssFeed(vn, projectID);
		Rss_feeds feed = RSSFeedDAO.getInstance(mCtx).selectByPriKey(XMLHelper.getIntAttrValue(vn, "id"), XMLHelper.getAttrValue(vn, "lang"));
		if (feed != null) {
			feed.setType(XMLHelper.getIntValue(vn, "type"));
			save(RSSFeedDAO.getInstance(mCtx), feed);
		}
	}

	/**
	 * After the base parser: the category's icon path, the path of the file row that its icon id
	 * names (as FileDAO finds it for the library's maps), which the app's maps and their category
	 * picker read.
	 */
	@Override
	protected void parseGpsCategory(VTDNav vn, int projectID) {
		super.parseGpsCategory(vn, projectID);
		int id = XMLHelper.getIntAttrValue(vn, "id");
		GpsCategories category = GpsCategoriesDAO.getInstance(mCtx).selectByPriKey(id, XMLHelper.getAttrValue(vn, "lang"));
		if (category != null) {
			category.setIconPath(FileDAO.getInstance(mCtx).selectPathByGpsCategoryId(id, category.getLang()));
			save(GpsCategoriesDAO.getInstance(mCtx), category);
		}
	}

	/** The first <item> inside the <list> child of vn, or null when either is missing. */
	private static VTDNav firstItem(VTDNav vn, String list, String item) {
		VTDNav listElement = XMLHelper.getChildNamed(list, vn);
		return (listElement == null) ? null : XMLHelper.getChildNamed(item, listElement);
	}

	private <T extends BeanBase> void save(DAOBase<T> dao, T item) {
		if (!dao.insertOrUpdate(item)) {
			Log.d(TAG, "failed to insert into the database through " + dao.getClass().getSimpleName());
		}
	}
}
