package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import hu.jalmetra.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** QR-code navigation and sharing a page, from the start page as a user reaches them. */
public class QrShareTest extends FromTheStart {

	/** The scanner app's part: the app asked it for a scan, it hands back the QR code's text. */
	static void scan(Activity a, String text) {
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", ask.getAction());
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
	}

	@Test
	public void scannedCodeFromTheMenuOrThePageOpensItsPageAndAnUnknownCodeNothing() throws Exception {
		StartApp.find("iv_menu", start).performClick();
		StartApp.find("QR-kód", start).performClick();
		scan(start, "BV-QR-114");
		assertTrue(StartApp.page(StartApp.next(start)).contains("A gímszarvas a park legnagyobb állata."));
		FilesTest.tap(start, "li:containsOwn(QR-kód)");
		scan(start, "BV-QR-999");
		assertNull(StartApp.next(start));
	}

	@Test
	public void pageIsSharedFromTheMenuAndFromItsButtonThroughFacebook() throws Exception {
		Activity deer = FilesTest.tap(FilesTest.tap(start, "li:containsOwn(Állataink)"), "li:containsOwn(Gímszarvas)");
		StartApp.find("iv_menu", deer).performClick();
		StartApp.find("Megosztás", deer).performClick();
		StartApp.settle();
		// The Facebook stand-in reports every share as cancelled.
		assertEquals("cancel", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		FilesTest.tap(deer, "p:containsOwn(Megosztás)");
		assertEquals("cancel", ShadowToast.getTextOfLatestToast());
	}
}
