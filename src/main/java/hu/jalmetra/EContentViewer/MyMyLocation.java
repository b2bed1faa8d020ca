/*
 * Replaces MyLocation's two location dialogs with yes/no dialogs built on ML_BaseDialog, and ties
 * each button to a callback the caller passes in. The constructor hands the success callback to
 * the base class and keeps the cancel and GPS-disabled callbacks for the dialogs to read later.
 * Either callback may be null; its button then only closes the dialog.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.dialog.ML_BaseDialog;

/* > projektfüggő változat */
public class MyMyLocation extends MyLocation {

	private Runnable cancelRunnable;
	private Runnable gpsDisabledRunnable;

	public MyMyLocation(Context context, Runnable okRunnable, Runnable cancelRunnable, Runnable gpsdisabledRunnable) {
		super(context, okRunnable);

		this.cancelRunnable = cancelRunnable;
		this.gpsDisabledRunnable = gpsdisabledRunnable;
	}
	
	@Override
	public void createGpsDisabledAlert() {

  	  	String btn1str = context.getResources().getString(R.string.btn_yes);
  	  	String btn2str = context.getResources().getString(R.string.btn_no);

  	  	// The title is left empty, so only the question set below is shown. Yes opens the GPS
  	  	// options through the base class. No runs the GPS-disabled callback. Both buttons dismiss
  	  	// the dialog.
  	  	ML_BaseDialog dialog = new ML_BaseDialog(this.context, "", btn1str, btn2str) {
        	// igen
    		public void onSend() {
    	  		MyMyLocation.this.showGpsOptions();
      	  		dismiss();
            }
            
        	// nem
    		public void onNegativeButtonClicked() {
    			if (gpsDisabledRunnable != null)
    				gpsDisabledRunnable.run();
    	  		dismiss();
            }
        };
		dialog.setQuestion(this.context.getResources().getString(R.string.msg_location_settings_question));
		dialog.show();
	  }

	@Override
	public void unavailableLocationAlert() {

  	  	String btn1str = context.getResources().getString(R.string.btn_yes);
  	  	String btn2str = context.getResources().getString(R.string.btn_no);

  	  	ML_BaseDialog dialog = new ML_BaseDialog(this.context, "", btn1str, btn2str) {
        	// igen
    		public void onSend() {
    			// Retry builds a new instance with the inherited runnable and the same two
    			// callbacks, then drops the reference. The retry therefore happens only through
    			// what that constructor starts.
    			new MyMyLocation(MyMyLocation.this.context, MyMyLocation.this.runnable, cancelRunnable, gpsDisabledRunnable);
      	  		dismiss();
            }
            
        	// nem
    		public void onNegativeButtonClicked() {
    			if (cancelRunnable != null)
    				cancelRunnable.run();
    	  		dismiss();
            }
        };
		dialog.setQuestion(this.context.getResources().getString(R.string.msg_location_notfound));
		dialog.show();
	  }
}
