/*
 * Declares a class with one private Context field and no methods.
 */
package hu.jalmetra.EContentViewer.pushnotifications;

import android.content.Context;

public class ConnectionDetector {

	private Context _context;

}
