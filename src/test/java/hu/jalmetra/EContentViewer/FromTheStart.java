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
import java.nio.file.Path;

import hu.jalmetra.StartApp;

/** A new user's first run against a copy of the sample content and the sample events, ending on the start page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class FromTheStart {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Path content;
	Activity start;

	@Before
	public void setUp() throws Exception {
		content = StartApp.content(tmp.newFolder("content"));
		start = StartApp.start(tmp.newFolder("data"), content.toFile(), new File("stubs/events-content"));
	}

	@After
	public void tearDown() {
		StartApp.stopServers();
	}
}
