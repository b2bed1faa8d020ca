package hu.jalmetra.EContentViewer;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import hu.jalmetra.StartApp;
import server.ContentServer;

/** A new user's first run against the sample content, ending on the start page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class FromTheStart {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Activity start;

	@Before
	public void setUp() throws Exception {
		ContentServer.start(8765, new File("stubs/content"));
		start = StartApp.start(tmp.newFolder("data"));
	}

	@After
	public void tearDown() {
		ContentServer.stop();
	}
}
