/*
 * Maps SightImage beans to and from rows of the sightImage SQLite table, and offers a bulk insert,
 * a per-sight lookup and a wipe of that table. getContentValues supplies the column-to-value
 * mapping that insertAll writes. selectImagesOfSight reads the same column names straight from the
 * cursor instead of going through initWithContentValues. Each operation opens the DatabaseHandler
 * singleton itself. Errors are printed and swallowed, so callers see only a null result or a
 * partial write.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class SightImageDAO extends DAOBase<SightImage> {
	/**
	 * Lazily created shared instance; the Context passed on the first getInstance call is the one
	 * every later caller gets.
	 */
	private static SightImageDAO instance = null;

	public static SightImageDAO getInstance(Context context) {
		if (instance == null) {
			instance = new SightImageDAO(context);
		}
		return instance;
	}

	public SightImageDAO(Context context) {
		super(context);
		// mTableName comes from DAOBase, and the query built below reads it, so it has to be set
		// here before any query runs.
		mTableName = TABLE;
	}

	@Override
	public ContentValues getContentValues(SightImage item) {
		// Each key must match a column in CREATE_SIGHT_IMAGE_TABLE; initWithContentValues and
		// selectImagesOfSight read the same six names back.
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("sightId", item.getSightId());
		values.put("url", item.getUrl());
		values.put("path", item.getPath());
		values.put("name", item.getName());
		values.put("description", item.getDescription());
		return values;
	}

	@Override
	public SightImage initWithContentValues(ContentValues values) {
		// Inverse of getContentValues, reading the same six keys.
		SightImage item = new SightImage();
		item.setId(values.getAsInteger("id"));
		item.setSightId(values.getAsString("sightId"));
		item.setUrl(values.getAsString("url"));
		item.setPath(values.getAsString("path"));
		item.setName(values.getAsString("name"));
		item.setDescription(values.getAsString("description"));
		return item;
	}

	@Override
	public SightImage selectById(int id) {
		return null;
	}

	public ArrayList<SightImage> selectImagesOfSight(int sightId) {
		// sightId is an int, so it goes into the SQL as a bare number; for example, 7 gives "...
		// WHERE sightId = 7".
		String query = "SELECT * FROM " + mTableName + " WHERE sightId = " + sightId;
		// Stays null when the query throws or matches no rows, so callers must check for null, not
		// for an empty list.
		ArrayList<SightImage> sightImages = null;
		Cursor mCursor = null;
		try {
			mCursor = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				sightImages = new ArrayList<SightImage>();
				while (mCursor.moveToNext()) {
					SightImage sightImage = new SightImage();
					sightImage.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
					sightImage.setSightId(mCursor.getString(mCursor.getColumnIndex("sightId")));
					sightImage.setUrl(mCursor.getString(mCursor.getColumnIndex("url")));
					sightImage.setPath(mCursor.getString(mCursor.getColumnIndex("path")));
					sightImage.setName(mCursor.getString(mCursor.getColumnIndex("name")));
					sightImage.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
					sightImages.add(sightImage);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the cursor on the normal path, the no-row path and the
			// exception path.
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return sightImages;
	}

	/**
	 * Each item is written by its own insert call with no enclosing transaction here, so an
	 * exception partway through leaves the earlier rows in the table.
	 */
	public void insertAll(List<SightImage> list) {
		try {
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(getContext()).open();
			for (SightImage sightImage : list) {
				dbHandler.getDb().insert(mTableName, null, getContentValues(sightImage));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row but keeps the table. This uses the context from ApplicationContext rather
	 * than the DAO's own context.
	 */
	public void clear() {
		try {
			DatabaseHandler databaseHandler = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).open();
			databaseHandler.execSQL(DELETE_ALL);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String DELETE_ALL = "DELETE FROM sightImage";

	public static final String TABLE = "sightImage";

	/**
	 * IF NOT EXISTS lets this statement run again without error once the table exists.
	 */
	public static final String CREATE_SIGHT_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS sightImage (id number,sightId text,url text,path text,name text,description)";

}
