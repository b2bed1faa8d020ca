/*
 * Opens the Facebook share dialog straight from the constructor, for either a link or a photo, and
 * reports the outcome with a toast. Each constructor first initialises the SDK with the
 * application context and creates a callback manager. It then creates a dialog tied to the passed
 * context and registers a callback that toasts on success, cancel or error. Finally it builds the
 * content and shows the dialog only if the SDK says that content type can be shown. The passed
 * context must be an Activity, since it is cast to create the dialog.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import hu.jalmetra.BudakesziVadaspark.R;

import java.io.File;

public class BVFacebookShare {
	protected static final String TAG = "NewFacebookShareActivity";
	String contentDesc;
	String contentUrl;
	ShareDialog shareDialog;
	CallbackManager callbackManager;
	File photo;

	public BVFacebookShare(Context context, String contentDesc, String contentUrl) {
		this.contentDesc = contentDesc;
		this.contentUrl = contentUrl;
		FacebookSdk.sdkInitialize(ApplicationContext.getAppContext());
		callbackManager = CallbackManager.Factory.create();
		// The cast throws ClassCastException for a context that is not an Activity, so callers
		// must pass an Activity.
		shareDialog = new ShareDialog((Activity) context);
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {
						Toast.makeText(ApplicationContext.getAppContext(),R.string.facebook_success,Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCancel() {
						Toast.makeText(ApplicationContext.getAppContext(),"cancel",Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(FacebookException error) {
						Toast.makeText(ApplicationContext.getAppContext(),"error",Toast.LENGTH_LONG).show();
					}
				});
		// If link content can't be shown, the constructor returns without showing anything or
		// telling the user.
		if (ShareDialog.canShow(ShareLinkContent.class)) {

			// The title comes from the application_name string resource and the description from
			// contentDesc, and contentUrl is parsed into a Uri.
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(context.getResources().getString(R.string.application_name))
					.setContentDescription(this.contentDesc)
					.setContentUrl(Uri.parse(this.contentUrl)).build();

			shareDialog.show(linkContent);
		}

	}
	public BVFacebookShare(Context context,String contentDesc, File photo) {
		this.contentDesc = contentDesc;
		// contentUrl is set to an empty string rather than left null; the photo path below never
		// reads it.
		this.contentUrl = "";
		this.photo = photo;
		
		FacebookSdk.sdkInitialize(ApplicationContext.getAppContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog((Activity) context);
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {
						Toast.makeText(ApplicationContext.getAppContext(),R.string.facebook_success,Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCancel() {
						Toast.makeText(ApplicationContext.getAppContext(),"cancel",Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(FacebookException error) {
						Toast.makeText(ApplicationContext.getAppContext(),"error",Toast.LENGTH_LONG).show();
					}
				});
		// The photo is shared only when the photo-content check passes.
		if (ShareDialog.canShow(SharePhotoContent.class)) {
			// The photo file is read by its absolute path and decoded at full size into the single
			// photo of the share content.
			SharePhoto sp = new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(this.photo.getAbsolutePath())).build();
			SharePhotoContent spc = new SharePhotoContent.Builder().addPhoto(sp).build();

			shareDialog.show(spc);
		}
		
	}
}
