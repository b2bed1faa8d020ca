/*
 * Ties the content_category_group_to_city table name to DAOBase and offers one cached instance
 * through getInstance. Its row mapping and selectById all return null, so no bean is built or read
 * from here.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.ContentCategoryGroupToCity;

public class ContentCategoryGroupToCityDAO extends DAOBase<ContentCategoryGroupToCity> {

	public static final String TAG = "CityDAO";

	private static ContentCategoryGroupToCityDAO instance = null;
	
	public static ContentCategoryGroupToCityDAO getInstance(Context context) {
		if (instance == null) {
			// Create instance
			instance = new ContentCategoryGroupToCityDAO(context.getApplicationContext());
		}
		// Return instance
		return instance;
	}
	
	public ContentCategoryGroupToCityDAO(Context ctx) {
		super(ctx);
		mTableName = "content_category_group_to_city";
	}

	/**
	 * Each of the three overrides returns null without looking at its argument.
	 */
	@Override
	public ContentValues getContentValues(ContentCategoryGroupToCity item) {
		return null;
	}

	@Override
	public ContentCategoryGroupToCity initWithContentValues(ContentValues values) {
		return null;
	}

	@Override
	public ContentCategoryGroupToCity selectById(int id) {
		return null;
	}
}
