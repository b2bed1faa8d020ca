/*
 * Shows a month calendar, an event list, a single event or a plain content page in a web view,
 * choosing which by the list type in mListType. onCreate takes the list type, content id, day and
 * event instance id from the intent extras on a first start, or from saved state, then runs the
 * matching init method to load content, project and language before super.onCreate. refreshContent
 * turns the list type into a page object and loads its rendered output. Menu items and event links
 * open new copies of this activity with fresh extras, and horizontal swipes move the calendar by
 * one month.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.CustomGestureDetector;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MyCordovaWebViewClient;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.SwipeInterface;
import hu.jalmetra.EContentViewer.Util.MyCalendarHelper;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarViewActivity extends ContentViewActivity implements
		SwipeInterface {
	private static final String TAG = "CalendarViewActivity";

	public static final String CONTENTID = "ContentID";
	/**
	 * Carries an event instance id, not an event id, both as an intent extra and in saved state.
	 */
	public static final String EVENTID = "EventID";
	public static final String EVENTDAY = "eventDay";
	public static final String LISTTYPE = "listType";
	public static final String LANG = "Lang";

	/**
	 * Built by refreshContent for the current list type; its rendered content is what the web view
	 * loads.
	 */
	PageBase	mPage = null;

	Event mEvent;
	EventInstance mEventInstance;

	int mEventInstanceId;
	long mEventDay;
	/**
	 * Page selector read by refreshContent: -1 is the month calendar, 4 a single event, 0, 1, 2, 3
	 * and 6 event lists, and any other value a plain content page.
	 */
	int mListType;

	/**
	 * Request code for the child started by createWithEventContent, so that a child which toggled
	 * its event makes this page reload.
	 */
	protected static final int EVENT_CONTENT_REQUEST_CODE = 1000;

	/**
	 * Hidden without a loaded instance, otherwise shown only when the project collects events and
	 * the list type is 4 or 5. The item is relabelled to "remove" whenever the instance is
	 * selected, even when it ends up hidden.
	 */
	@Override
	protected boolean hasAddRemoveEventMenuItem(Menu menu) {
		boolean result = true;

		if (mEventInstanceId == 0 || mEventInstance == null) {
			result = false;
		} else {
			if (mEventInstance.getSelected() == 1) {
				menu.findItem(R.id.addremoveeventitem).setTitle(
						R.string.btn_event_remove);
				menu.findItem(R.id.addremoveeventitem).setIcon(
						R.drawable.esemeny_eltavolitas);
			}

			result = (mProject.getCollect_events() == 1 ? true : false)
					&& (mListType == 5 || mListType == 4);
		}
		return result;
	}

	/**
	 * True only when the project collects events and the list type is none of 0, 1, 4, 5 or 6, so
	 * the calendar (-1) and the types 2 and 3 show it. False when no project is loaded.
	 */
	protected boolean hasAllEventMenuItem() {
		return mProject != null ? (mProject.getCollect_events() == 1 ? true
				: false)
				&& (mListType != 0 && mListType != 4 && mListType != 5
						&& mListType != 6 && mListType != 1) : false;
	}

	/**
	 * Same project check, with list types 1, 4 and 5 excluded.
	 */
	protected boolean hasMyEventMenuItem() {
		return mProject != null ? (mProject.getCollect_events() == 1 ? true
				: false)
				&& (mListType != 1 && mListType != 4 && mListType != 5) : false;
	}

	@Override
	protected boolean hasInsertIntoCalendarMenuItem() {
		boolean result = true;

		if (mEventInstanceId == 0 || mEventInstance == null) {
			result = false;
		} else {
			// Same condition as the add/remove item: an instance must be loaded, the project must
			// collect events, and the list type must be 4 or 5.
			result = (mProject.getCollect_events() == 1 ? true : false)
					&& (mListType == 5 || mListType == 4);
		}
		return result;
	}

	@Override
	public boolean hasShareMenuItem() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EVENT_CONTENT_REQUEST_CODE: {
			// A child started with this code calls setResult(RESULT_OK) after a successful toggle,
			// so this page redraws to show the new selection.
			if (resultCode == RESULT_OK)
				refreshContent();
		}
			break;
		default: {
			super.onActivityResult(requestCode, resultCode, data);
		}
		}	
	};
	
	/**
	 * Flips the instance's selected flag between 0 and 1 and saves it; contentID and listType are
	 * only logged. On a successful save it sets RESULT_OK, which makes the parent activity reload.
	 * This activity's own page is not reloaded here.
	 */
	public void addremoveMyEvent(int contentID, int eventinstanceId, int listType) {
		Log.d(TAG, String.format(">>>>> addremoveMyEvent(%s, %s, %s)", contentID, eventinstanceId, listType));
		EventInstance eventInstance = EventInstanceDAO.getInstance(this)
				.getEventInstanceById(eventinstanceId);
		EventInstance newEventInstance = null;

		if (eventInstance != null) {
			// The day moves to the instance's start, so an event-list item opened afterwards uses
			// that day.
			mEventDay = eventInstance.getStart();
			eventInstance.setSelected(eventInstance.getSelected() == 1 ? 0 : 1);

			if (EventInstanceDAO.getInstance(this)
					.insertOrUpdate(eventInstance)) {
				newEventInstance = eventInstance;
				mEventInstance = newEventInstance;
				setResult(RESULT_OK);
			}
		}
	}

	@Override
	public void init() {
		Log.d(TAG, ">>>> init() called");
		// The gesture detector is given this activity, which implements SwipeInterface, together
		// with the web view it watches.
		MyWebView webView = new MyWebView(this);
		webView.setGestureDetector(new GestureDetector(new CustomGestureDetector(
				this, webView)));
		final WebSettings settings = webView.getSettings();
		
		initWebSettings(settings);
		init(webView, new MyCordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
	}

	/**
	 * Switches this activity to the calendar for startDate and reloads at once. The content must
	 * exist: a missing row fails at getProjectId.
	 */
	public void createCalendar(int contentID, long startDate) {
		Log.d(TAG, String.format(">>>>> createCalendar (%s, %s)", contentID, startDate));
		mContentId = contentID;
		mEventDay = startDate;
		mContent = ContentDAO.getInstance(this).selectByPriKey(contentID,
				mLang);
		mProject = ProjectDAO.getInstance(this).selectByPriKey(
				mContent.getProjectId(), mLang);
		
		if (mProject != null && mProject.getLang() != mLang) {
			mLang = mProject.getLang();
		}
				
		mListType = -1;

		refreshContent();
	}

	/**
	 * contentID is ignored. The target is the default project's event list page, opened as list
	 * type 2 for startDate in a new activity.
	 */
	public void createWithDayEvent(int contentID, long startDate) {
		int contentId = ProjectDAO.getInstance(
				ApplicationContext.getAppContext()).selectByPriKey(
				ApplicationContext.getDefaultProject(), mLang).getEvent_list_page();
		
		Log.d(TAG, String.format(">>>>> createWithDayEvent(%s, %s)", contentId, startDate));
		
		Intent i = new Intent(CalendarViewActivity.this, CalendarViewActivity.class);
		i.putExtra(CONTENTID, contentId);
		i.putExtra(EVENTDAY, startDate);
		i.putExtra(LISTTYPE, 2);
		startActivity(i);
	}

	@Override
	public void createWithEventContent(int eventinstanceID) {
		Log.d(TAG, String.format(">>>>> createWithEventContent(%s)", eventinstanceID));
		EventInstance eventInstance = EventInstanceDAO.getInstance(
				getApplicationContext()).getEventInstanceById(eventinstanceID);
		// The event id is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException.
		mEvent = EventDAO.getInstance(CalendarViewActivity.this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), eventInstance.getEventLang());

		Intent i = new Intent(CalendarViewActivity.this, CalendarViewActivity.class);

		if (mEvent.getContentId() == 0) {
			i.putExtra(EVENTID, eventinstanceID);
			i.putExtra(CONTENTID, mContentId);
			i.putExtra(LISTTYPE, 4);
		} else {
			i.putExtra(EVENTID, eventinstanceID);

			if (Toolkit.isNullOrEmpty(mEvent.getDescription())) {
				i.putExtra(CONTENTID, mEvent.getContentId());
				i.putExtra(LISTTYPE, 5);
			} else {
				i.putExtra(CONTENTID, mContentId);
				i.putExtra(LISTTYPE, 4);
			}
		}

		startActivityForResult(i, EVENT_CONTENT_REQUEST_CODE);
	}
	
	public void createWithEventsOfMonth(int indexOfMonth) {
		
	}

	/**
	 * Only sets fields. The page is built later, when refreshContent runs.
	 */
	public void initWithCalendar(int contentID, long eventDay, int listType) {
		Log.d(TAG, "initWithCalendar " + contentID + " " + eventDay + " " + listType);
		mContentId = contentID;
		mContent = ContentDAO.getInstance(this).selectByPriKey(contentID,
				mLang);
		mProject = ProjectDAO.getInstance(this).selectByPriKey(
				mContent.getProjectId(), mLang);
		
		if (mProject != null && mProject.getLang() != mLang) {
			mLang = mProject.getLang();
		}

		mEventDay = eventDay;
		mListType = listType;		
	}

	/**
	 * The content is read twice: first for its project id, then replaced by the project's event
	 * page. mContentId still keeps the passed id, which refreshContent gives to CPEventList as the
	 * filter for type 3.
	 */
	public void initWithContentEvent(int contentID) {
		Log.d(TAG, "initWithContentEvent " + contentID);

		mContent = ContentDAO.getInstance(this).selectByPriKey(contentID,
				mLang);
		mProject = ProjectDAO.getInstance(this).selectByPriKey(
				mContent.getProjectId(), mLang);

		if (mProject != null && mProject.getLang() != mLang) {
			mLang = mProject.getLang();
		}
		mContent = ContentDAO.getInstance(this).selectByPriKey(
				mProject.getEvent_page(), mLang);

		mContentId = contentID;

		mListType = 3;
	}

	public void initWithEventContent(int eventinstanceID) {
		Log.d(TAG, "initWithEventContent " + eventinstanceID);
		mEventInstanceId = eventinstanceID;

		mEventInstance = EventInstanceDAO.getInstance(this)
				.getEventInstanceById(mEventInstanceId);
		// The event is looked up in the instance's own language, not in mLang.
		mEvent = EventDAO.getInstance(CalendarViewActivity.this)
				.selectByPriKey(Integer.parseInt(mEventInstance.getEventId()),
						mEventInstance.getEventLang());

		mProject = ProjectDAO.getInstance(this).selectByPriKey(
				mEvent.getProjectId(), mLang);
		if (mProject != null && mProject.getLang() != mLang) {
			mLang = mProject.getLang();
		}		
		// The project's event page is preferred. When it is 0, the event's own content is used as
		// the page.
		mContentId = mProject.getEvent_page();

		if (mContentId != 0) {
			mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
		} else {
			mContentId = mEvent.getContentId();
			mContent = ContentDAO.getInstance(ApplicationContext.getAppContext())
					.selectByPriKey(mEvent.getContentId(), mLang);
		}
		mListType = 4;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state is applied first, so on a recreate the intent extras are skipped and the
		// saved values are used.
		restoreState(savedInstanceState);

		// Only do initializing if activities first start. savedInstanceState
		// can be non-null after an orientation change for example
		if (savedInstanceState == null) {

			Bundle extras = getIntent().getExtras();
			try {
				mContentId = extras.getInt(CONTENTID, 0);
				mListType = extras.getInt(LISTTYPE, -1);
				// With no day given, the current time is used, so the calendar opens on the
				// current month.
				mEventDay = extras.getLong(EVENTDAY, System.currentTimeMillis());
				mEventInstanceId = extras.getInt(EVENTID, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Saved state may carry no language; then the application's content language is used.
		if (Toolkit.isNullOrEmpty(mLang)) {
			mLang = ApplicationContext.getContentLang();
		}

		try {
			if (mListType == -1) {
				initWithCalendar(mContentId, mEventDay, mListType);
			} else if (mListType == 4) {
				initWithEventContent(mEventInstanceId);
			} else if (mListType == 3) {
				initWithContentEvent(mContentId);
			} else {
				// Covers list types 0, 1, 2, 5 and 6, which only need the instance (if any), the
				// content and the project loaded directly.
				mEventInstance = EventInstanceDAO.getInstance(this)
						.getEventInstanceById(mEventInstanceId);
				mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
				mProject = ProjectDAO.getInstance(this).selectByPriKey(
						mContent.getProjectId(), mLang);
				if (mProject != null && mProject.getLang() != mLang) {
					mLang = mProject.getLang();
				}				
			}
		} catch (Exception e) {
			Log.e(TAG, "Initialization error.");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		if (itemId == R.id.addremoveeventitem) {
			addremoveMyEvent(mContentId, mEventInstanceId, mListType);
		} else if (itemId == R.id.myeventlistitem) {
			Intent i = new Intent(CalendarViewActivity.this,
					CalendarViewActivity.class);
			int contentId = ApplicationContext.getEventListPageId(mLang);

			i.putExtra(CalendarViewActivity.CONTENTID, contentId);
			// Type 1 opens the event list without a day.
			i.putExtra(CalendarViewActivity.LISTTYPE, 1);
			startActivity(i);
		} else if (itemId == R.id.eventlistitem) {
			Intent i = new Intent(CalendarViewActivity.this,
					CalendarViewActivity.class);
			int contentId = ApplicationContext.getEventListPageId(mLang);

			i.putExtra(CalendarViewActivity.CONTENTID, contentId);
			i.putExtra(CalendarViewActivity.EVENTDAY, mEventDay);
			// Type 0 passes the current day along with the list.
			i.putExtra(CalendarViewActivity.LISTTYPE, 0);
			startActivity(i);
		} else if (itemId == R.id.insertintocalendar) {
			insertEventIntoCalendarHandler();
		} else {
			super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Loads the instance and the event on first use. Here the event is looked up in mLang, not in
	 * the instance's event language.
	 */
	public void insertEventIntoCalendarHandler() {	
		if (mEventInstance == null) {
			mEventInstance = EventInstanceDAO.getInstance(
					ApplicationContext.getAppContext()).getEventInstanceById(
					mEventInstanceId);
		}
		if (mEvent == null) {
			mEvent = EventDAO.getInstance(ApplicationContext.getAppContext())
					.selectByPriKey(Integer.parseInt(mEventInstance.getEventId()), mLang);
		}
		MyCalendarHelper calendarHelper = new MyCalendarHelper(this);
		calendarHelper.insertIntoCalendar(mEventInstance, mEvent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// super prepares the menu first. This method then sets the visibility of its own items,
		// and the calendar and content-events items are always hidden.
		boolean superResult = super.onPrepareOptionsMenu(menu);

		menu.findItem(R.id.myeventlistitem).setVisible(hasMyEventMenuItem());
		menu.findItem(R.id.eventlistitem).setVisible(hasAllEventMenuItem());
		menu.findItem(R.id.addremoveeventitem).setVisible(
				hasAddRemoveEventMenuItem(menu));
		menu.findItem(R.id.calendaritem).setVisible(false);
		menu.findItem(R.id.contenteventsitem).setVisible(false);
		menu.findItem(R.id.insertintocalendar).setVisible(
				hasInsertIntoCalendarMenuItem());

		return superResult;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LISTTYPE, mListType);
		outState.putInt(EVENTID, mEventInstanceId);
		outState.putLong(EVENTDAY, mEventDay);
		outState.putString("lang", mLang);
	}

	/**
	 * Switches to the calendar for eventDay. The fields are set on the calling thread, and the
	 * reload is posted to the UI thread because it drives the web view.
	 */
	public void refreshCalendar(int contentID, long eventDay) {
		Log.d(TAG, String.format(">>>>> refreshCalendar(%s, %s)", contentID, eventDay));
		mContentId = contentID;
		mEventDay = eventDay;
		mContent = ContentDAO.getInstance(this).selectByPriKey(contentID,
				mLang);
		mProject = ProjectDAO.getInstance(this).selectByPriKey(
				mContent.getProjectId(), mLang);
		if (mProject != null && mProject.getLang() != mLang) {
			mLang = mProject.getLang();
		}
		mListType = -1;

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshContent();
			}
		});
		
	}

	@Override
	public boolean refreshContent() {		
		Log.d(TAG, "refreshContent");
			try {		
				// -1: calendar view
				if (mListType == -1) {					
					mPage = new CPCalendar(mProject.getCalendar_page(), mLang, mEventDay);
				} else {
					if (mListType == 0 || mListType == 2) {					
						mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType, mEventDay);
					} else if (mListType == 1) {					
						mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType);
					} else if (mListType == 3) {					
						mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType, mContentId);
					} else if (mListType == 4) {					
						int contentId = mProject.getEvent_page();
						
						// Neha a projekt fájlban nem specifikált event_page, akkor a contentID-t használjuk.
						if (contentId == 0) {
							contentId = mContentId;
						}
						mPage = new CPEvent(mEventInstanceId, contentId, mLang);
					} else if (mListType == 6) {					
						mPage = new CPEventList(mProject.getEvent_list_page(), mLang, mListType, mEventDay);
					} else {
						// Reached for list type 5 and any value not handled above: the plain
						// content page for mContentId.
						mPage = PageFactory.getInstance().createPage(Enums.PageType.ptContent, mContentId, mLang);
					}
				}
			} catch (Exceptions.PageTypeNotSupportedException ptnfe) {
				ptnfe.printStackTrace();
				return false;
			} catch (Exceptions.ContentTypeNotSupportedException ctnfe) {
				ctnfe.printStackTrace();
				return false;
			} catch (Exception e){
				e.printStackTrace();
				return false;
			}

			if (mContent != null) {
				orientationLockHandler(mContent.getOrientation());
			}
			
			spinnerStart(null, getString(R.string.msg_loadwait));
			
			loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());
			clearHistory();
			clearCache();							
			
		return true;
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mEventInstanceId = savedInstanceState.getInt(EVENTID, 0);
			mListType = savedInstanceState.getInt(LISTTYPE, -1);
			mEventDay = savedInstanceState.getLong(EVENTDAY,
					System.currentTimeMillis());
			mLang = savedInstanceState.getString("lang");
		}
		
		super.restoreState(savedInstanceState);
	}

	@Override
	public void onLeftToRight(View v) {
		// Naptar esetén léphetünk le.
		if (mListType == -1) {
			GregorianCalendar cal = new GregorianCalendar(
					ApplicationContext.getCurrentLocale());
			cal.setTimeInMillis(mEventDay);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
			cal.set(Calendar.DAY_OF_MONTH, 1);

			long date = cal.getTimeInMillis();

			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);

			cal.setTimeInMillis(System.currentTimeMillis());
			int currYear = cal.get(Calendar.YEAR);
			int currMonth = cal.get(Calendar.MONTH);

			// Csak a jelen havinál nem korábbi hónapokra léphetünk
			if (!((year < currYear) || (year == currYear && month < currMonth))) {
				refreshCalendar(mContentId, date);
			}
		}
	}

	@Override
	public void onRightToLeft(View v) {

		// Naptar esetén léphetünk csak előre
		if (mListType == -1) {
			GregorianCalendar cal = new GregorianCalendar(
					ApplicationContext.getCurrentLocale());
			cal.setTimeInMillis(mEventDay);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
			cal.set(Calendar.DAY_OF_MONTH, 1);

			long date = cal.getTimeInMillis();

			refreshCalendar(mContentId, date);
		}
	}
}
