/*
 * Extends ApplicationContext with this app's startup wiring and static lookups: categories read
 * from ContentCategoryDAO, fixed content ids and orderings, and event and help page ids taken from
 * the language's default project.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;

/* > projektfüggő változat */
public class MyApplicationContext extends ApplicationContext {

	/** Content ids of the park's content: the sights' dynamic list page and its orderings. */
	private static final int LATNIVALOK_DINAMIKUS_LISTALAP = 120;
	private static final int LATNIVALOK_ALAP_RENDEZES = 1;
	private static final int ESEMENYEK_ALAP_RENDEZES = 2;

	/**
	 * The MyContentParser and PageFactory singletons are set up first, then mPageFactory is set to
	 * a MyPageFactory.
	 */
	@Override
	protected void initComponents() {
		MyContentParser.initInstance(this);
		PageFactory.initInstance(this);
		mPageFactory = new MyPageFactory(this);
	}

	/**
	 * The message is not used; the call goes on to the two-argument version.
	 */
	public static void doWithNetOnly(Activity activity, Runnable task, String message) {
		doWithNetOnly(activity, task);
	}

	public static ArrayList<ContentCategory> getCategoryList(int categoryGroup, String lang) {
		return ContentCategoryDAO.getInstance(getAppContext()).selectCategoriesByGroup(lang, categoryGroup);
	}

	/**
	 * The lang argument plays no part here or in the ordering getters, so every language gets the
	 * same value.
	 */
	public static int getLatnivalokDinamikusListalap(String lang) {
		return LATNIVALOK_DINAMIKUS_LISTALAP;
	}

	public static int getLatnivalokAlapRendezes(String lang) {
		return LATNIVALOK_ALAP_RENDEZES;
	}

	public static int getEsemenyekAlapRendezes(String lang) {
		return ESEMENYEK_ALAP_RENDEZES;
	}

	/**
	 * Gives the sights ordering, 1.
	 */
	public static int getDefaultOrdering(String lang) {
		return LATNIVALOK_ALAP_RENDEZES;
	}

	public static void showLittleMessage(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Gives 0 when lang has no default project.
	 */
	public static int getEventPageId(String lang) {
		Project p = getDefaultProject(lang);
		return p == null ? 0 : p.getEvent_page();
	}

	public static int getEventListId(String lang) {
		return getEventListPageId(lang);
	}

	/**
	 * Same 0 fallback as getEventPageId.
	 */
	public static int getHelpPage(String lang) {
		Project p = getDefaultProject(lang);
		return p == null ? 0 : p.getHelp_page();
	}
}
