/*
 * When online, prepares the event tables, shows a download dialog and downloads the active events.
 * When the download finishes, it opens the event page for the first instance of the requested
 * event in the app language, then closes. When offline, it only shows a notice whose OK button
 * closes the activity.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;

import java.util.ArrayList;

public class EventsUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_events_update);

		// A nonzero result is treated as online.
		if (Conn.isOnline() != 0) {
			final int eventId = getIntent().getIntExtra("eventId", 0);
			// Falls back to the app language. It is only passed on in the opened intent and is not
			// used for the lookup.
			String tempLang = getIntent().getStringExtra("lang");

			if (tempLang == null) {
				tempLang = MyApplicationContext.getAppLang();
			}
			final String lang = tempLang;

			// The tables are made before the download starts. A failure here is only printed, and
			// the download still runs.
			createNewTablesIfNeeded();
			// The dialog instance is not kept. The show, message and title calls below go through
			// Conn's static methods after it has been created.
			new EventsDownloadDialog(EventsUpdateActivity.this);
			
			Conn.sendShow();
			Conn.sendMessage(ApplicationContext.getAppContext().getString(hu.jalmetra.EContentViewerLib.R.string.msg_download_events));
			Conn.sendTitle(getString(hu.jalmetra.EContentViewerLib.R.string.events));
			
			// The URL is the events_server_url resource followed by the programs path. onFinish
			// runs once the download task completes.
			new NativeEventsDownload(EventsUpdateActivity.this,  getString(R.string.events_server_url) + "v1/programs/all-active", "YOUR_APP_ID", "YOUR_API_KEY") {
				
				@Override
				public void onFinish() {
					Intent intent = new Intent();
					intent.putExtra("lang", lang);
					EventParams eventParams = EventParamsDAO.getInstance(EventsUpdateActivity.this).selectByEventId(eventId);

					// Without stored parameters for eventId, or without an instance in the app
					// language, nothing is opened. Otherwise the first such instance is shown on the
					// event page.
					if (eventParams != null) {
						// Instances are looked up in the app language, so an event stored only in
						// another language opens nothing.
						ArrayList<EventInstance> myEventInstances = EventInstanceDAO.getInstance(EventsUpdateActivity.this).selectByEventID(eventId, MyApplicationContext.getAppLang());
						
						if (!myEventInstances.isEmpty()) {
							intent.setClass(EventsUpdateActivity.this, MyContentViewActivity.class);
							intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
							intent.putExtra("PageType", Enums.PageType.ptContent);
							intent.putExtra("EventID", myEventInstances.get(0).getEventInstanceId());
							EventsUpdateActivity.this.startActivity(intent);
						}
						
						EventsUpdateActivity.this.finish();
					} else {
						EventsUpdateActivity.this.finish();
					}
				} 
			}.execute();
		} else {
			// Offline path: one OK button finishes the activity, and the negative button does
			// nothing.
			BaseDialog insertIntoCalendarDialog = new BaseDialog(EventsUpdateActivity.this, getString(R.string.application_name), getString(R.string.ok), "") {
				
				@Override
				public void onSend() {
					EventsUpdateActivity.this.finish();
				}
				
				@Override
				public void onNegativeButtonClicked() {
				}			
			};
			
			insertIntoCalendarDialog.setQuestion(getString(R.string.msg_internet_need));
			insertIntoCalendarDialog.show();
		}
	}

	private void createNewTablesIfNeeded() {
		try {
			DatabaseHandler.getInstance(EventsUpdateActivity.this).open().createEventsTablesIfNeeded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
