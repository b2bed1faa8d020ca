/*
 * Sharing happens in the constructor: creating the object initialises the SDK, registers toast
 * callbacks and, if the platform allows link content, shows the share dialog at once. Outcomes
 * reach the user only as toasts on the application context.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import hu.jalmetra.EContentViewerLib.R;

/**
 * Shares a page link on Facebook: the constructor opens the share dialog with the application
 * name as title and the page's share name as description. The context must be an Activity.
 */
public class FacebookShare {
	/**
	 * The callback manager the dialog's callback is registered with, kept on the instance.
	 */
	CallbackManager callbackManager;
	ShareDialog shareDialog;

	public FacebookShare(Context context, String appName, String shareName, String shareLink) {
		// Runs before the callback manager and dialog are created, using the application context
		// rather than the passed one.
		FacebookSdk.sdkInitialize(ApplicationContext.getAppContext());
		callbackManager = CallbackManager.Factory.create();
		// Throws ClassCastException when the given context is not an Activity.
		shareDialog = new ShareDialog((Activity) context);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				// Only success shows a string resource; cancel and error show fixed text.
				Toast.makeText(ApplicationContext.getAppContext(), R.string.facebook_success, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(ApplicationContext.getAppContext(), "cancel", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(FacebookException error) {
				Toast.makeText(ApplicationContext.getAppContext(), "error", Toast.LENGTH_LONG).show();
			}
		});
		// When link content cannot be shown, no dialog opens and none of the callbacks run.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(appName)
					.setContentDescription(shareName)
					.setContentUrl(Uri.parse(shareLink)).build();
			shareDialog.show(linkContent);
		}
	}
}
