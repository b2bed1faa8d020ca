/*
 * Checks that one full download of the sample package fills the database tables the screens read.
 * These cover categories, orderings and default ordering, dynamic category defaults, filtered
 * children, page and project parameters, quiz icon and questions, and walk items. Unlike the
 * FromTheStart tests, it starts no activity: setUp clears static singletons, initialises the
 * application context, and serves stubs/content directly. The test then calls the download and
 * queries each DAO.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import hu.jalmetra.EContentViewer.dao.MyContentCategoryDAO;
import hu.jalmetra.EContentViewer.dao.PageParamDAO;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentOrderingDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.db.DAO.QuizDAO;
import hu.jalmetra.EContentViewer.db.DAO.WalkItemDAO;
import hu.jalmetra.StartApp;

import static org.junit.Assert.*;

/** The project-specific elements of the sample package reach the tables the app's screens read. */
@RunWith(RobolectricTestRunner.class)
public class ProjectParserTest {

	@Before
	public void setUp() throws Exception {
		// Statics are cleared before initialising, so initialize builds fresh DAOs and connection
		// settings instead of reusing another test's.
		FreshProcess.reset();
		ApplicationContext.initialize();
		StartApp.serve(new File("stubs/content"), null);
	}

	@After
	public void tearDown() {
		StartApp.stopServers();
	}

	@Test
	public void downloadFillsCategoriesOrderingsParamsQuizAndWalk() throws Exception {
		ApplicationContext.getInstance().downloadApplicationData(false);
		Context c = ApplicationContext.getAppContext();
		assertEquals("Szarvasfélék", ContentCategoryDAO.getInstance(c).selectCategoryByContentId(114, "hu").getName());
		assertEquals("ABC", ContentOrderingDAO.getInstance(c).selectContentOrderings(120, "hu").get(0).getName());
		assertEquals(1, ContentDAO.getInstance(c).selectDefaultOrdering(120, "hu"));
		ArrayList<Integer> categories = ContentDynamicItemsDAO.getInstance(c).selectDefaultByContentId(120);
		// Page 120 defaults to categories 1 and 2, and category 2 is marked optional.
		assertEquals(Arrays.asList(1, 2), categories);
		assertTrue(ContentDynamicItemsDAO.getInstance(c).isOptional(120, 2));
		// remove(int) removes by index, leaving [2]. The child query then filters by that category
		// under ordering 1, and its first result is page 122.
		categories.remove(0);
		assertEquals(122, ContentToContentDAO.getInstance(c).getChildrenOrderedAndSelected(120, "hu", 1, categories).get(0).getId());
		assertEquals("114", PageParamDAO.getInstance(c).selectByKey("BV-QR-114").getValue());
		assertEquals("1,2", ProjectParamDAO.getInstance(c).selectByKey("quiz_level_2").getValue());
		// The quiz's icon path is stored relative to the app path, under project 1's files.
		assertEquals("1/files/kviz.png", MyContentCategoryDAO.getInstance(c).selectByName("quiz_id_1_hu").getIconPath());
		Question q = QuizDAO.getInstance(c).selectByIdAndLang(1, "hu").getQuestions().get(1);
		assertEquals("Mikor van a szarvasbőgés?", q.getText());
		// The third answer of the second question is the one flagged true.
		assertTrue(q.getAnswers().get(2).isTrue());
		assertEquals("114", WalkItemDAO.getInstance(c).selectByContentId(170, 1, "hu").get(1).getUrl());
	}
}
