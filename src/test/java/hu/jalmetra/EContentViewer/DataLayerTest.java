/*
 * Checks the app's settings and data layer without any server: the application class and parser
 * the app starts with, a round trip of rows through each DAO, the copy of a project, and how Conn
 * reads error codes. Each test starts from FreshProcess.reset, and the settings test initializes
 * ApplicationContext itself.
 */
package hu.jalmetra.EContentViewer;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.Quiz;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.QuizDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void applicationStartsWithTheProjectParserAndKeepsItsSettings() throws Exception {
		// The test application must be the app's own MyApplicationContext.
		assertTrue(app instanceof MyApplicationContext);
		ApplicationContext.initialize();
		assertTrue(ContentParser.getInstance() instanceof MyContentParser);
		// A new install reports a first run and Hungarian content.
		assertTrue(ApplicationContext.isFirstRun());
		assertEquals("hu", ApplicationContext.getContentLang());
		ApplicationContext.setContentLang("en");
		ApplicationContext.setFirstRun(false);
		assertEquals("en", ApplicationContext.getContentLang());
		assertFalse(ApplicationContext.isFirstRun());
		// The content URL points to a local server.
		assertTrue(ApplicationContext.getUrl().startsWith("http://127.0.0.1:"));
	}

	@Test
	public void shippedDatabaseStoresAndReadsBackRows() throws Exception {
		// The database opened is at the version the handler declares.
		assertEquals(DatabaseHandler.DATABASE_VERSION, DatabaseHandler.getInstance(app).getDb().getVersion());

		Project p = new Project();
		p.setId(7);
		p.setLang("hu");
		p.setName("Vadaspark");
		p.setStart_page(100);
		p.setHelp_page(101);
		assertTrue(ProjectDAO.getInstance(app).insertOrUpdate(p));
		// Making project 7 the default is what lets the first and help pages below be found
		// through it.
		ProjectDAO.getInstance(app).setDefaultProject(7);
		assertEquals(7, ApplicationContext.getDefaultProject());
		assertEquals("Vadaspark", ProjectDAO.getInstance(app).selectByPriKey(7, "hu").getName());
		assertEquals(100, ApplicationContext.getFirstPageId("hu"));
		// The help page is found for "en", although only a "hu" row of project 7 was stored.
		assertEquals(101, MyApplicationContext.getHelpPage("en"));

		Content c = new Content();
		c.setId(100);
		c.setLang("hu");
		c.setType(1);
		c.setTranslated(1);
		c.setProject(7);
		c.setContent_start("Kezdőlap");
		assertTrue(ContentDAO.getInstance(app).insertOrUpdate(c));
		assertEquals("Kezdőlap", ContentDAO.getInstance(app).selectByPriKey(100, "hu").getContent_start());

		ContentCategory cat = new ContentCategory();
		cat.setId(3);
		cat.setLang("hu");
		cat.setName("Madarak");
		cat.setGroup(2);
		assertTrue(ContentCategoryDAO.getInstance(app).insertOrUpdate(cat));
		// Categories are looked up by language and group, so group 2 returns the category stored
		// with it.
		assertEquals("Madarak", ContentCategoryDAO.getInstance(app).selectCategoriesByGroup("hu", 2).get(0).getName());

		Event e = new Event();
		e.setEventId(9);
		e.setLang("hu");
		e.setProjectId(7);
		e.setContentId(100);
		e.setTitle("Etetés");
		assertTrue(EventDAO.getInstance(app).insertOrUpdate(e));
		assertEquals("Etetés", EventDAO.getInstance(app).selectByPriKey(9, "hu").getTitle());

		// The question is inserted with plain SQL, so the quiz below is read back straight from
		// its table.
		DatabaseHandler.getInstance(app).getDb().execSQL(
				"INSERT INTO quiz_question (id, quiz_id, question, correct_answer, answer1, answer2, answer3, answer4, lang) VALUES (?,?,?,?,?,?,?,?,?)",
				new Object[]{1, 5, "Mit eszik a szarvas?", 2, "húst", "füvet", "halat", "semmit", "hu"});
		Quiz q = QuizDAO.getInstance(app).selectById(5);
		assertEquals("Mit eszik a szarvas?", q.getQuestions().get(0).getText());
		// correct_answer 2 counts from one, so it marks the second answer (index 1) as true and
		// the first as false.
		assertFalse(q.getQuestions().get(0).getAnswers().get(0).isTrue());
		assertTrue(q.getQuestions().get(0).getAnswers().get(1).isTrue());
	}

	@Test
	public void projectCopyIsIndependentOfTheOriginal() {
		Project p = new Project();
		p.setId(7);
		p.setLang("hu");
		p.setStart_page(100);
		// Changing the copy's language leaves the original's unchanged, while the other fields,
		// such as the start page, are copied.
		Project copy = (Project) p.copy();
		copy.setLang("en");
		assertEquals("hu", p.getLang());
		assertEquals("en", copy.getLang());
		assertEquals(100, copy.getStart_page());
	}

	@Test
	public void connTellsErrorCodesFromPayloads() {
		// An empty payload gives 0, "1001" and "1010" come back as the same codes, and both "1011"
		// and an XML payload give 1.
		assertEquals(0, Conn.getError(""));
		assertEquals(1001, Conn.getError("1001"));
		assertEquals(1010, Conn.getError("1010"));
		assertEquals(1, Conn.getError("1011"));
		assertEquals(1, Conn.getError("<response/>"));
	}
}
