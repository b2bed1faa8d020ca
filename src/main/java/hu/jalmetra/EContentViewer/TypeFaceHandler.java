/*
 * Loads the app's asset fonts on first use and keeps each Typeface in a static field, so every
 * instance and caller shares one object per font.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Fonts shipped in the assets folder, each loaded once and then shared.
 */
public class TypeFaceHandler {

	public static final String ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";
	public static final String UBUNTU_LIGHT = "fonts/Ubuntu-L.ttf";

	private static Typeface robotoLight;
	private static Typeface ubuntuLight;

	private Context context;

	public TypeFaceHandler(Context context) {
		this.context = context;
	}

	/**
	 * This instance's context is needed only for the first load; later calls return the stored
	 * font.
	 */
	public Typeface getRobotoLight() {
		if (robotoLight == null) {
			robotoLight = Typeface.createFromAsset(context.getAssets(), ROBOTO_LIGHT);
		}
		return robotoLight;
	}

	public static Typeface getUbuntuLight(Context context) {
		if (ubuntuLight == null) {
			ubuntuLight = Typeface.createFromAsset(context.getAssets(), UBUNTU_LIGHT);
		}
		return ubuntuLight;
	}
}
