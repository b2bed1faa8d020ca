package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

/**
 * Passes a text to the mail, SMS or any sharing app through a chooser, so a device without such
 * an app shows an empty chooser instead of failing.
 */
public class SendMessage {

	/**
	 * The body is HTML; it is sent as styled text.
	 */
	@SuppressWarnings("deprecation")
	public static void sendEmail(Context ctx, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		ctx.startActivity(Intent.createChooser(intent, null));
	}

	public static void sendSms(Context ctx, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		ctx.startActivity(Intent.createChooser(intent, null));
	}

	public static void sendOther(Context ctx, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		ctx.startActivity(Intent.createChooser(intent, null));
	}
}
