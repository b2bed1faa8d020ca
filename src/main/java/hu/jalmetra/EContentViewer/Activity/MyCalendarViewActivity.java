/*
 * Adapts the calendar screen of CalendarViewActivity. Once the base work is done, myPostExecute
 * locks portrait orientation, puts in the header layout and moves appView from root into its
 * container. Tapping an event opens MyContentViewActivity on the project's event-list page for the
 * tapped day.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.LinearLayout;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

// a "Naptár" oldal
public class MyCalendarViewActivity extends CalendarViewActivity {
	LinearLayout contentRoot;
	
	@Override
	public void myPostExecute() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.header);
        contentRoot = (LinearLayout)findViewById(R.id.layout);
        try {
	        // appView must be detached from root first, because Android throws
	        // IllegalStateException when a view that still has a parent is added elsewhere; any
	        // failure is only logged.
	        root.removeView(appView);
	        contentRoot.addView(appView);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
	}

	// akkor hívódik, amikor egy naptár elemre rákattint a felhasználó. 
	// A projekt eseménylista oldalát nyitja meg a day napra
	@Override
	public void createWithDayEvent(int contentId, long day) {
		// The target page is the event-list page id stored on the default project's row for the
		// current language.
		int event_list_page = ProjectDAO.getInstance(ApplicationContext.getAppContext()).
				selectByPriKey(ApplicationContext.getDefaultProject(), mLang).getEvent_list_page();
		
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID", event_list_page);
		intent.putExtra("eventDay", day);
		intent.putExtra("listType", 2);
		startActivity(intent);
		
	}



}
