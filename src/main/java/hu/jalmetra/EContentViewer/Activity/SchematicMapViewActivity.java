/*
 * Shows a schematic-map item inside the shared content viewer. onCreate resolves the map link id,
 * then loads the link, its content and its project before calling the parent onCreate, so the
 * parent starts with mContentId, mContent, mProject and mLang already set. refreshContent then
 * renders a CPSchematicMapItem page and loads it as HTML data.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.os.Bundle;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Pages.CPSchematicMapItem;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;
import hu.jalmetra.EContentViewerLib.R;

public class SchematicMapViewActivity extends ContentViewActivity {

	private static final String MAPLINKID = "schematicmaplinkid";
	private static final String BASECONTENTID = "basecontentid";

	private int mMapLinkId;
	private int mBaseContentId;
	private SchematicMapLinks mSchematicMapLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restoring state before the intent is read lets a recreated activity keep its saved map
		// link id and base content id.
		restoreState(savedInstanceState);

		// Set language first
		if (Toolkit.isNullOrEmpty(mLang))
			mLang = ApplicationContext.getContentLang();

		// The intent extra is read only on a fresh start; a missing extra, or no extras at all,
		// leaves the id at 0.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			try {
				mMapLinkId = extras.getInt(MAPLINKID, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		mSchematicMapLink = SchematicMapLinksDAO.getInstance(this).selectById(mMapLinkId);
		mContentId = mSchematicMapLink.getContentId();

		mContent = ContentDAO.getInstance(this).selectByPriKey(mSchematicMapLink.getContentId(), mLang);
		mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);

		if (mProject != null && mProject.getLang() != mLang)
			mLang = mProject.getLang();

		// The parent onCreate runs last because it works with the fields filled in above.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void restoreState(Bundle state) {
		if (state != null) {
			mMapLinkId = state.getInt(MAPLINKID, 0);
			mBaseContentId = state.getInt(BASECONTENTID, 0);
		}

		super.restoreState(state);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(MAPLINKID, mMapLinkId);
		outState.putInt(BASECONTENTID, mBaseContentId);
	}

	@Override
	public boolean refreshContent() {
		// mBaseContentId comes from the intent on a fresh start and from saved state after recreation.
		mPage = new CPSchematicMapItem(mBaseContentId, mLang);
		orientationLockHandler(mContent.getOrientation());
		spinnerStart(null, getString(R.string.msg_loadwait));
		// The rendered page string is passed as bytes together with the base URL, after the
		// loading spinner has been started.
		loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());
		return true;
	}

}
