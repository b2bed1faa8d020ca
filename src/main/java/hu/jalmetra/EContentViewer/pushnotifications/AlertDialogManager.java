/*
 * Declares an empty class whose only constructor does nothing.
 */
package hu.jalmetra.EContentViewer.pushnotifications;

public class AlertDialogManager {
	public AlertDialogManager() {

	}
}
