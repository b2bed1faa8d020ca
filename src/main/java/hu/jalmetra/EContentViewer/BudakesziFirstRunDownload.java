/*
 * Runs the first-start download of application data in the background and reports status to the
 * screen through broadcasts. Before the work it sets the title and a welcome message and marks the
 * application not ready. In the background it downloads the data, applies the default project's
 * help page and id, and refreshes the language. Afterwards it either closes the progress screen
 * and calls the listener, or shows a dialog whose button finishes the Activity. Each status goes
 * out as a broadcast with action "receiver" and one extra per intent.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.WindowManager.BadTokenException;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.AsyncTasks.FirstRunDownload;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

public class BudakesziFirstRunDownload extends AsyncTask<Void, Integer, Boolean> {
	public interface DownloadFinishedListener {
		public void onDownloadFinished();
	}
	
	/**
	 * Holds an ApplicationException caught in the background so that onPostExecute, on the UI
	 * thread, can show its text; it is checked before the boolean result.
	 */
	Exceptions.ApplicationException e = null;
	Context context;
	
	/**
	 * The tag is built from FirstRunDownload's class name, so log lines carry that name.
	 */
	static final String TAG = FirstRunDownload.class.getName();
	/**
	 * Called only after a successful run; if it is unset, success just closes the progress screen.
	 */
	private DownloadFinishedListener downloadFinishedListener;
	ArrayList<String> mZipList;
	ArrayList<Integer> mProjIds;
	
	/**
	 * The context must be an Activity, because the dialog buttons cast it in order to finish it.
	 */
	public BudakesziFirstRunDownload(Context con){
		context = con;
	}
	
	public void setDownloadFinishedListener(DownloadFinishedListener listener){
		this.downloadFinishedListener = listener;
	}
	
	@Override
	protected void onPreExecute(){
		mZipList = new ArrayList<String>();
		mProjIds = new ArrayList<Integer>();
		ApplicationContext.updateLanguage();
		sendTitle(context.getString(R.string.msg_firstrun_wait));
		// More than one available content language selects the multi-language welcome text; one or
		// none selects the one-language text.
		if(ApplicationContext.getAvailableContentLang().size() > 1)
			sendMessage(context.getString(R.string.msg_firststart));
		else
			sendMessage(context.getString(R.string.msg_firststart_onelang));
		ApplicationContext.setReady(false);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// Stays false unless every step in the try block completes.
		Boolean b = false;
		try {
			ApplicationContext.getInstance().downloadApplicationData(false);
			// Looks up the default project id first, then loads that project without language
			// filtering; a null result leaves the default help page and project unchanged.
			Project def_project = ProjectDAO.getInstance(context).selectByIdNoLang(ProjectDAO.getInstance(context).getDefaultProject());
			if(def_project != null) {
				ApplicationContext.setDefaultHelp(def_project.getHelp_page());
				ApplicationContext.setDefaultProject(def_project.getId()); 
			}
			ApplicationContext.updateLanguage();
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Other exception types leave e null, so onPostExecute falls through to the generic
			// download-error dialog because the result is false.
			if (e instanceof Exceptions.ApplicationException)
				this.e = (Exceptions.ApplicationException) e;
		}
		return b;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// An ApplicationException takes precedence over the result: its error text is shown after
		// the unknown-error line, joined by CR LF.
		if (this.e != null) { 
			final AlertDialog d = new AlertDialog.Builder(context).setMessage(String.format("%s\r\n%s", context.getString(R.string.err_unknown), this.e.getError()))
								   .setNeutralButton(R.string.btn_close, new OnClickListener(){
						
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Activity)context).finish();
					 }
							 
				}).create();
			d.show();
		}
		else if(result) {
			// Tells the receiver to close the progress screen before the listener is notified.
			sendClose();
			if (context != null) {
			   if (downloadFinishedListener != null)
				  downloadFinishedListener.onDownloadFinished();
			} else {
			   AlertDialog d = new AlertDialog.Builder(context).setTitle(com.example.dropdownmenu.R.string.app_name)
			   .setMessage(R.string.err_download_content)
			   .setNeutralButton(R.string.btn_close, new OnClickListener(){
						
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					  dialog.dismiss();
					  ((Activity)context).finish();
				   }
						 
			   }).create();
			   d.show();
			}
		} else {
			 AlertDialog d = new AlertDialog.Builder(context).setMessage(R.string.err_download_content)
				.setNeutralButton(R.string.btn_close, new OnClickListener(){
						
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
					  dialog.dismiss();
					  ((Activity)context).finish();
				   }
						 
				}).create();
			// Showing can throw BadTokenException when the Activity's window is no longer valid;
			// both catches swallow it so the task ends quietly.
			try {
			  d.show();
			} catch(BadTokenException e) {
			  
			} catch (Exception e) {
			  
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		// Each progress report refreshes the language and resends the welcome text with the
		// downloading line appended, using the same language-count rule as onPreExecute.
		ApplicationContext.updateLanguage();
		
		if(ApplicationContext.getAvailableContentLang().size() > 1)
			sendMessage(context.getString(R.string.msg_firststart) + "\n" +context.getString(R.string.msg_downloading));
		else
			sendMessage(context.getString(R.string.msg_firststart_onelang) + "\n" +context.getString(R.string.msg_downloading));
		
	}
	
	/**
	 * Each send helper broadcasts a fresh intent with action "receiver" and a single extra named
	 * after its field, sent through the application context rather than this task's context.
	 */
	private static void sendMax(int max){
		Intent intent = new Intent("receiver");
		intent.putExtra("max", max);
		ApplicationContext.getAppContext().sendBroadcast(intent);
	}
	private static void sendProgress(int progress){
		Intent intent = new Intent("receiver");
		intent.putExtra("progress", progress);
		ApplicationContext.getAppContext().sendBroadcast(intent);
	}
	private static void sendTitle(String title){
		Intent intent = new Intent("receiver");
		intent.putExtra("title", title);
		ApplicationContext.getAppContext().sendBroadcast(intent);	
	}
	private void sendMessage(String message){
		Intent intent = new Intent("receiver");
		intent.putExtra("message", message);
		ApplicationContext.getAppContext().sendBroadcast(intent);	
	}
	
	private void sendClose(){
		Intent intent = new Intent("receiver");
		intent.putExtra("close", true);
		ApplicationContext.getAppContext().sendBroadcast(intent);
	}
}
