package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.StartApp;

import static hu.jalmetra.StartApp.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** QR-code navigation and sharing a page, from the start page as a user reaches them. */
public class QrShareTest extends FromTheStart {

	/** The scanner app's part: the app asked it for a scan, it hands back the QR code's text. */
	static void scan(Activity a, String text) throws Exception {
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", ask.getAction());
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		StartApp.settle();
	}

	@Test
	public void scannedCodeFromTheMenuOrThePageOpensItsPageAndAnUnknownCodeNothing() throws Exception {
		StartApp.find("iv_menu", start).performClick();
		StartApp.find("QR-kód", start).performClick();
		scan(start, "BV-QR-114");
		assertTrue(StartApp.page(StartApp.next(start)).contains("A gímszarvas a park legnagyobb állata."));
		tap(start, "li:containsOwn(QR-kód)");
		scan(start, "BV-QR-999");
		assertNull(StartApp.next(start));
	}

	/** What the last share gave Facebook: its title, text and link. */
	static String shared() {
		ShareLinkContent c = (ShareLinkContent) ShareDialog.lastShown;
		ShareDialog.lastShown = null;
		return c.getContentTitle() + " | " + c.getContentDescription() + " | " + c.getContentUrl();
	}

	@Test
	public void pageIsSharedFromTheMenuAndFromItsButtonThroughFacebook() throws Exception {
		Activity deer = tap(tap(start, "li:containsOwn(Állataink)"), "li:containsOwn(Gímszarvas)");
		String page = "Budakeszi Vadaspark | Gímszarvas | " + deer.getString(R.string.content_server_url);
		StartApp.find("iv_menu", deer).performClick();
		StartApp.find("Megosztás", deer).performClick();
		StartApp.settle();
		assertEquals(page, shared());
		tap(deer, "p:containsOwn(Megosztás)");
		assertEquals(page, shared());
	}
}
