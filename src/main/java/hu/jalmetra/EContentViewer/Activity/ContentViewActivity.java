/*
 * Shows one content page as rendered HTML and runs the actions reachable from it. The content id,
 * language and page type come from saved state or the launching intent. A background task loads
 * the content and its project through DAOs and builds a PageBase, either from the page factory or
 * directly for dynamic lists and event lists, then renders it into the web view. Moving to another
 * page, favourites, maps, calendars, RSS or search results starts a new instance of the configured
 * content activity, with extras that restoreState and getIntentExtras read back. The options menu
 * is rebuilt from has*MenuItem checks that need mContent and mProject loaded. Audio is played with
 * a MediaPlayer, and mMediaState drives both the audio menu items and an inflated media control
 * bar.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import hu.jalmetra.EContentViewer.Adapters.MultiChoiceAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.FacebookShare;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.SharedContext;
import hu.jalmetra.EContentViewer.Util.MyCalendarHelper;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.ContentOrdering;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentOrderingDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FavouriteDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The MediaPlayerControl methods pass straight through to mMPlayer, so they need a player to have
 * been created first by createMediaPlayer.
 */
public class ContentViewActivity extends PageViewBaseActivity implements
		MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener {
	/**
	 * Intent extra keys for list state. searchHandler and showOnListPage write them, and
	 * getIntentExtras reads them back in the new activity.
	 */
	public static final String KEY_SELECTED_CATEGORY_IDS = "selected_category_ids";
	public static final String KEY_CONTENT_ORDERING_ID = "content_ordering_id";
	public static final String KEY_RESULT_IDS = "result_ids";
	protected static final String FB_NAME = "fb_name";
	protected static final String FB_LINK = "fb_link";
	/**
	 * Created on demand by createMediaPlayer, reset and loaded by initMediaPlayer, and released
	 * and set to null in onDestroy.
	 */
	protected MediaPlayer mMPlayer = null;
	
	// mediastate kulcs
	public static final String MEDIASTATE = "mediastate";

	// Tartalom típus - Bundle objektumban kerül tárolásra
	public static final String PAGETYPE = "PageType";
	
	/**
	 * Used as the key both in launching intents and in the saved instance state, so restoreState
	 * can read either bundle.
	 */
	public static final String CONTENTID = "ContentID";

	// Sight id - Bundle objektumban kerül tárolásra
	public static final String SIGHTID = "SightID";

	// ProviderId - Bundle objektumban kerül tárolásra
	public static final String PROVIDERID = "ProviderId";

	// PackId - Bundle objektumban kerül tárolásra
	public static final String PACKID = "PackId";

	// Bundle kulcsa, a content lang
	public static final String LANG = "Lang";

	/**
	 * Set to true only by createWithContent(id, true) after a QR scan. It makes
	 * initMediaController inflate the media bar and hides its prev/next buttons.
	 */
	public static final String QRCODE_NAVIGATED = "qrcode_navigated";
	
	public static final String TAG = "ContentViewActivity";
	
	public static final String LISTTYPE = "listType";
	public static final String EVENTDAY = "eventDay";
	public static final String EVENT_FROM = "eventFrom";
	public static final String EVENT_TO = "eventTo";
	/**
	 * Passed to showDialog when no playable audio file is found, and onCreateDialog maps it to
	 * audioDownloadDialog.
	 */
	private static final int MEDIA_DIALOG_ID = 3000;

	/**
	 * Marks the "order by distance" choice, which is kept apart from database ordering ids. A
	 * contentOrderingId of 0 means the default ordering.
	 */
	public static final int GPS_ORDERING_ID = 9999;
	/**
	 * Static and only overwritten when a Files row is found. When the lookup in initMediaPlayer
	 * returns null, the last resolved path is used again.
	 */
	private static String mAudioPath;

	// Akt. oldal id-je
	public int mContentId;
	// Akt. Nyelv
	public String mLang;
	// SightId
	public int mSightId;
	// ProviderId
	public int mProviderId;
	/**
	 * Filled from the PACKID key in restoreState.
	 */
	public int mCardId;

	// Starting param page type
	Enums.PageType mPageType;

	/**
	 * Loaded in loadContentData from the content's project id. onPrepareOptionsMenu and
	 * createWithFavorites load it on demand when it is still null.
	 */
	public Project mProject;

	// Current Content
	public Content mContent;

	// QR code-dal navigált oldal
	private Boolean mQRNavigated;
	
	// Media controller
	private View mMediaControl;
	/**
	 * Holds one of MEDIA_STOPPED, MEDIA_PLAYING or MEDIA_PAUSED. initAudioMenu and
	 * refreshMediaController both switch on it.
	 */
	private int mMediaState = Enums.MediaState.MEDIA_STOPPED;
	
	/**
	 * Ids of search hits, from KEY_RESULT_IDS. When not null, dynamic lists and maps are limited
	 * to these ids.
	 */
	public ArrayList<Integer> resultListItemIds;
	/**
	 * Null means no selection yet, and loadDynamicListPage then fills in the content's default
	 * categories.
	 */
	public ArrayList<Integer> selectedCategoryIds;
	/**
	 * The selection last confirmed in categoryHandler. It is compared with the new selection to
	 * decide whether a reload is needed.
	 */
	public ArrayList<Integer> oldSelectedCategoryIds = new ArrayList<Integer>();
	/**
	 * Set in loadContentData for list pages only. It gates GPS ordering, the map menu item and how
	 * map ids are collected.
	 */
	public boolean listItemsHasGpsCoordinates;
	/**
	 * Holds 0 for the default ordering, GPS_ORDERING_ID for distance ordering, or a database
	 * ordering id.
	 */
	public int contentOrderingId;
	/**
	 * Filled from the "lat" and "lng" extras, each 0 when absent.
	 */
	public Location contentPageLocation = new Location("");
	protected int selectedDistance;
	/**
	 * Set only from the "EventID" extra. A value of 0 hides the event menu items.
	 */
	public int eventInstanceId;
	protected long eventDay;
	/**
	 * ALL_EVENT unless LISTTYPE is given. The value -1 selects the month calendar in
	 * loadContentData.
	 */
	int eventListType;

	public void audioHandler(int fileId) {
		String mFilePath = FileDAO.getInstance(this).selectByPriKey(fileId, mContentId).getPath();
		File file = new File(mFilePath.replace("file://", ""));
		// intent to open file view
		if(file.exists()){
			Intent newIntent = new Intent(Intent.ACTION_VIEW); 
	
			newIntent.setDataAndType(Uri.parse(mFilePath), "audio/mp3");
			try {
				startActivity(newIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Pause and seeking in both directions are always offered to a media controller.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * Registers this activity as both prepared and completion listener and starts out stopped.
	 * initMediaController reads mContent, so content must already be loaded.
	 */
	private void createMediaPlayer() {
		mMPlayer = new MediaPlayer();
		mMPlayer.setOnPreparedListener(this);
		mMPlayer.setOnCompletionListener(this);
		mMediaState = Enums.MediaState.MEDIA_STOPPED;
		initMediaController();
	}

	/**
	 * Zoom and the built-in zoom controls are turned on only for schematic map content, and off
	 * for any other loaded content.
	 */
	@Override
	public void createViewPort() {
		super.createViewPort();
		if (appView != null) {
			WebSettings ws = appView.getSettings();
			if (mContent != null) {
				ws.setSupportZoom(mContent.getType() == Enums.ContentType.CT_SCHEMATICMAP);
				ws.setBuiltInZoomControls(mContent.getType() == Enums.ContentType.CT_SCHEMATICMAP);
			}
		}
	}

	/**
	 * Chooses a target by id. An id of 0 closes this activity and reopens the project start page.
	 * The favourites page id goes to createWithFavorites and the calendar page id to
	 * loadCalendarPage. Any other id opens a normal page that is not QR-navigated. The calendar
	 * check reads mProject, so a project must be loaded.
	 */
	public void createWithContent(int contentId) {
		if (contentId == 0) {
			finish();
			backToFirstPage();
		}else if(contentId == ApplicationContext.getFavouritePageId(mLang)){
			createWithFavorites();
		}else if(contentId == mProject.getCalendar_page()){
			loadCalendarPage();
		}else {
			createWithContent(contentId, false);
		}
	}

	/**
	 * The clear-top, new-task and clear-task flags together leave the start page as the only
	 * activity in the task.
	 */
	public void backToFirstPage() {
			Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
			intent.putExtra(CONTENTID, mProject.getStart_page());
			intent.putExtra(PAGETYPE, Enums.PageType.ptContent);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(QRCODE_NAVIGATED, false);
			
			startActivity(intent);
	}	

	/**
	 * Always starts a new activity instance. The current one stays on the back stack unless the
	 * caller finishes it.
	 */
	public void createWithContent(int contentId, Boolean isQRNavigated) {

		Log.d(TAG, String.format("createWithContent called: %d", contentId));

		Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
		intent.putExtra(CONTENTID, contentId);
		intent.putExtra(PAGETYPE, Enums.PageType.ptContent);
		intent.putExtra(QRCODE_NAVIGATED, isQRNavigated);
		startActivity(intent);
	}

	/**
	 * Finds the first cached sibling list in parentNextPages that contains the current id, and
	 * opens the id after it. For example, with siblings [12, 15, 20] and mContentId 15, next is
	 * 20. At 20, the last entry, next stays 0 and nothing happens. The id is also 0 when no list
	 * contains the page, because siblings stays empty.
	 */
	public void createNextContent() {
		
		ArrayList<Integer> siblings = new ArrayList<Integer>();
		int next = 0;
		
		for (int i = 0; i < ApplicationContext.parentNextPages.size(); i++) {
			if (ApplicationContext.parentNextPages.valueAt(i).contains(mContentId)){
				siblings = ApplicationContext.parentNextPages.valueAt(i);
				break;
			}
		}
		
		for (int i = 0; i < siblings.size(); i++) {
			if (siblings.get(i) == mContentId && i != siblings.size() - 1){
				next = siblings.get(i + 1);
				break;
			}
		}
		
		if(next != 0) {
			createWithContent(next);
			finish();
		}
	}
	
	/**
	 * Mirrors createNextContent, looking one position back. With siblings [12, 15, 20], page 20
	 * opens 15, and page 12, the first entry, does nothing.
	 */
	public void createPrevContent() {
		
		ArrayList<Integer> siblings = new ArrayList<Integer>();
		int prev = 0;
		
		for (int i = 0; i < ApplicationContext.parentNextPages.size(); i++) {
			if (ApplicationContext.parentNextPages.valueAt(i).contains(mContentId)){
				siblings = ApplicationContext.parentNextPages.valueAt(i);
				break;
			}
		}
		
		for (int i = 0; i < siblings.size(); i++) {
			if (siblings.get(i) == mContentId && i != 0){
				prev = siblings.get(i - 1);
				break;
			}
		}
		
		if(prev != 0) {
			createWithContent(prev);
			finish();
		}
	}
	
	/**
	 * When mProject is null it is loaded from mContent, so mContent must be set. Nothing opens if
	 * the project has no favourites page (id 0).
	 */
	public void createWithFavorites() {
		
		if(mProject == null){
			mProject = ProjectDAO.getInstance(getApplicationContext()).selectByPriKey(mContent.getProjectId(), mLang);
		}
		
		if (mProject != null && mProject.getFavorite_page() != 0) {
			Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
			intent.putExtra(CONTENTID, mProject.getFavorite_page());
			intent.putExtra(PAGETYPE, Enums.PageType.ptFavourite);
			
			startActivity(intent);

		}
	}

	/**
	 * Opens the calendar activity on the project's event list page, filtered to PROJECT_EVENTS.
	 */
	public void createWithCalendar() 
	{
		Log.d(TAG, "createWithCalendar");
		Intent intent = new Intent(this, CalendarViewActivity.class);
		intent.putExtra(CONTENTID, mProject.getEvent_list_page());
		intent.putExtra(LISTTYPE, Enums.EventListType.PROJECT_EVENTS);
		startActivity(intent);
	}

	/**
	 * Sends the event instance under the "event" extra key next to the usual content extras.
	 */
	public void createWithContentWithEvent(int contentId, int eventInstanceId) {
		Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
		intent.putExtra(CONTENTID, contentId);
		intent.putExtra(PAGETYPE, Enums.PageType.ptContent);
		intent.putExtra(QRCODE_NAVIGATED, false);
		intent.putExtra("event", eventInstanceId);
		startActivity(intent);
	}

	/**
	 * Does nothing in this class.
	 */
	public void createWithEventContent(int eventInstanceId) {

	}

	/**
	 * Does nothing in this class.
	 */
	public void createWithSightContent(int sightId) {

	}

	/**
	 * Does nothing in this class.
	 */
	public void createWithSupplierContent(int sightId) {

	}

	/**
	 * Does nothing in this class.
	 */
	public void createWithPackContent(int packId) {

	}
	
	/**
	 * Starts the ZXing scan. The result comes back through onActivityResult, which opens the
	 * scanned content id.
	 */
	public void createWithQRCode() {

		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.initiateScan();
	}
	
	public void createWithRSS(){
		Log.d(TAG, "createWithRSS");
		
		handleRss();
	}
	
	/**
	 * A non-zero id shows that content on the map. With id 0 the choice depends on the current
	 * page's type. Content pages get the show/route dialog, list pages call listPageMapHandler,
	 * and other types do nothing.
	 */
	public void createWithMap(int id){
		if(id != 0){
			Content content = ContentDAO.getInstance(getApplicationContext()).selectByPriKey(id, mLang);
			showOnMapHandler(content);
		}
		else if(mContent.getType() == Enums.ContentType.CT_CONTENT){
			contentPageMapHandler();
		}else if(mContent.getType() == Enums.ContentType.CT_LIST || mContent.getType() == Enums.ContentType.CT_DYNAMICLIST){
			listPageMapHandler();
		}
	}
	
	public void createWithOfflineMap(int contentId) {
		
		Intent intent = new Intent(this, OfflineMapActivity.class);
		intent.putExtra(CONTENTID, contentId);
			
		startActivity(intent);
		
	}

	/**
	 * Matches the action name without regard to case, and ignores any other action.
	 */
	public void createWithNative(String action) {

		if (action.equalsIgnoreCase("search")) {
			searchHandler();
		} else if (action.equalsIgnoreCase("facebook")) {
			shareIt();
		}
	}

	/**
	 * Opens the leaflet map for the current project and language, with the category flag set to
	 * true.
	 */
	public void createWithLeafletMap(ArrayList<Integer> categoryIds) {
		
		Intent intent = new Intent(this, LeafletMapActivity.class);
		intent.putExtra("proj", mProject.getId());
		intent.putExtra("lang", mLang);
		intent.putExtra("has_cats", true);
		startActivity(intent);
	}
	
	/**
	 * An id of -1 switches to distance ordering and waits for a location fix before reloading
	 * through showOnListPage. An id of -2 also switches to distance ordering, but uses this page's
	 * own stored coordinates as the reference point, sets the list pages' static ready flags and
	 * does not reload. Any other id is taken as a database ordering and reloads the page at once.
	 */
	public void createWithLinkOrderType(int id) {
		Log.d(TAG, "createWithLinkOrderType " + id);
		if (id == -1) {
			Log.d(TAG, "gps ordering");
			contentOrderingId = GPS_ORDERING_ID;
			
			new MyLocation(this, new Runnable() {
				
				@Override
				public void run() {
					showOnListPage(mContentId);
					
				}
			});
			
		}else if (id == -2){
			contentOrderingId = GPS_ORDERING_ID;
			GpsCoordinates coords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(mContentId, mLang);
			Location location = new Location("");
			location.setLatitude(coords.getGpsLat());
			location.setLongitude(coords.getGpsLng());
			// Overwrites the shared static location, so later distance sorting measures from this
			// content page and not from the device.
			MyLocation.myLocation = location;
			CPDynamicList.locationReady = true;
			CPList.locationReady = true;
		}
		else {
			contentOrderingId = id;
			refreshContent();
		}
	}
	
	/**
	 * On a content page that has a favourite item id, it toggles the favourite row: it deletes the
	 * row if one exists and inserts one otherwise. Anywhere else it opens the favourites page.
	 * hasFavoritMenuItem then updates the menu title and icon the next time the menu is prepared.
	 */
	public void favouritesHandler() {
		if(mContent.getFavoriteItemId() != 0 && mContent.getType() == Enums.ContentType.CT_CONTENT){
			if(FavouriteDAO.getInstance(this).checkIfExist(mContentId, mContent.getProjectId())){
				FavouriteDAO.getInstance(this).delete(mContentId, mContent.getProjectId());
			}
			else{
				Favourite favourite = new Favourite(mContentId, mContent.getProjectId());
				FavouriteDAO.getInstance(this).insert(favourite);
			}
		}
		else{
			createWithFavorites();
		}
	}

	/**
	 * Reports 0 for both the audio session id and the buffer percentage.
	 */
	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * Position and duration come from mMPlayer, so a player must exist.
	 */
	@Override
	public int getCurrentPosition() {
		return mMPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mMPlayer.getDuration();
	}

	/**
	 * Offered on help content and on the project's start page.
	 */
	protected boolean hasAboutMenuItem() {
		return (mContent != null) && (mProject != null)
				&& 
				(							
					(mContent.getType() == Enums.ContentType.CT_HELP)
					||
					(mContentId == mProject.getStart_page())
				) 
			;
	}

	/**
	 * Needs event collection switched on and a calendar page. The item shows only on the start
	 * page or on the page that the start page's next link points to. That next page id is queried
	 * from the database every time both objects are loaded.
	 */
	protected boolean hasCalendarMenuItem() {
		boolean result = false;

		if ((mContent != null) && (mProject != null)) {
			int nextPageId = ContentDAO.getInstance(this).selectNextPageIdByContentId(mProject.getStart_page(), mLang);
			result = (mProject.getCollect_events() == 1) 
					&& 
					(mProject.getCalendar_page() != 0)
					&&
					(
						(mContentId == mProject.getStart_page())
						||
						(mContentId == nextPageId)
					)
					;
		}
		
		return result;
	}

	/**
	 * Set only when the activity was opened with an EventID extra.
	 */
	protected boolean hasInsertIntoCalendarMenuItem() {
		return (eventInstanceId != 0);
	}

	/**
	 * Besides deciding visibility, it changes the item to "remove" when the instance is already
	 * selected (1). Otherwise the title and icon are left untouched, so the "add" form comes from
	 * the menu itself.
	 */
	protected boolean hasAddRemoveEventMenuItem(Menu menu) {
		boolean result = false;

		if (eventInstanceId != 0) {
			result = true;
			EventInstance eventInstance = EventInstanceDAO.getInstance(ApplicationContext.getAppContext()).getEventInstanceById(eventInstanceId);
			if (eventInstance.getSelected()==1) {
				menu.findItem(R.id.addremoveeventitem).setTitle(R.string.btn_event_remove);
				menu.findItem(R.id.addremoveeventitem).setIcon(R.drawable.esemeny_eltavolitas);
			}
		}

		return result;
	}

	/**
	 * Needs event collection on the project and at least one calendar entry for this content in
	 * the current language.
	 */
	protected boolean hasContentEventsMenuItem() {
		boolean result = false;

		if ((mContent != null) && (mProject != null)) {
			result = (mProject.getCollect_events() == 1) && (EventInstanceDAO.getInstance(this).checkIfCalendarEntryExistsByContentId(mContentId, mLang));
		}

		return result;
	}

	/**
	 * There are two cases. A content page with a favourite item id, in a project with a favourites
	 * page, shows the item as a toggle whose title and icon depend on whether a favourite row
	 * exists. Otherwise the item is a link to the favourites page, which favouritesHandler opens.
	 * That link is hidden when the project has none, or on the favourites page itself. For
	 * example, favourites page 40 and mContentId 40 gives false.
	 */
	protected boolean hasFavoritMenuItem(Menu menu) {
		boolean result = false;

		if ((mContent != null) && (mProject != null)) {
			
				
				result = (mContent.getFavoriteItemId() != 0)
							&&
						(mProject.getFavorite_page() != 0)
							&& 
						(mContent.getType() == Enums.ContentType.CT_CONTENT);
				
				if (result)
				{
					if(FavouriteDAO.getInstance(this).checkIfExist(mContentId, mContent.getProjectId())){
						menu.findItem(R.id.favitem).setTitle(R.string.btn_favorit_remove);
						menu.findItem(R.id.favitem).setIcon(R.drawable.kedvencek_minusz_szurke);
					}
					else{
						menu.findItem(R.id.favitem).setTitle(R.string.btn_favorit_add);
						menu.findItem(R.id.favitem).setIcon(R.drawable.kedvencek_plusz_szurke);
					}
				}
				else
				{
					result = !((mContentId == mProject.getFavorite_page()) || (mProject.getFavorite_page() == 0));
				}
		}

		return result;
	}

	/**
	 * The content's own help id wins over the project's help page. The item is hidden when already
	 * on that page. For example, content help 0, project help 7 and mContentId 7 gives false.
	 */
	protected boolean hasHelpMenuItem() {
		boolean result = false;

		if ((mContent != null) && (mProject != null)) {
			int helpPage = mContent.getHelp_id();
			
			if (helpPage == 0) {
				helpPage = mProject.getHelp_page();
			}

			result = (helpPage > 0) && (mContentId != helpPage);
		}

		return result;
	}
	
	/**
	 * Only for list pages, and only when the items have GPS data or the database has orderings for
	 * this page. mContent must be loaded.
	 */
	public boolean hasOrderingMenuItem() {

		return ((mContent.getType() == Enums.ContentType.CT_DYNAMICLIST) || (mContent.getType() == Enums.ContentType.CT_LIST))
				&& 
				(
						listItemsHasGpsCoordinates 
						|| 
						ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).checkOrdering(mContentId, mLang)
				)

		;
	}

	/**
	 * Only for dynamic lists that have categories in the database.
	 */
	public boolean hasCategoryMenuItem() {
		
		return (mContent.getType() == Enums.ContentType.CT_DYNAMICLIST)
				&& 
				ContentDynamicItemsDAO.getInstance(ApplicationContext.getAppContext()).checkCategory(mContentId, mLang);
	}

	/**
	 * Shown when this content id exists in more than one language.
	 */
	protected boolean hasLanguageMenuItem() {
		
		return (mContent != null ? ContentDAO.getInstance(this).getLangNumber(mContentId) > 1 : false );
	}
	
	/**
	 * With framework version "1" or "2", the RSS item shows whenever the project collects RSS.
	 * Otherwise it shows only on the start page, and only when at least one type-1 feed exists in
	 * the app's default language.
	 */
	private boolean hasRssMenuItem() {
		boolean result = false;

		if ((mContent != null) && (mProject != null)) {
			if(ApplicationContext.getFWVersion().equalsIgnoreCase("1") || ApplicationContext.getFWVersion().equalsIgnoreCase("2")){
				result = (mProject.getCollect_rss() == 1);
			}
			else{
				if(mProject.getCollect_rss() == 1 && mContentId == mProject.getStart_page()){
					ArrayList<Rss_feeds> rss_feeds = RSSFeedDAO.getInstance(ApplicationContext.getAppContext()).getType1RssFeedsByDefaultAppLang();
					if(rss_feeds.size() != 0){
						result = true;
					}
				}
					
			}
		}

		return result;
	}

	/**
	 * Shown on the project's search page. On a dynamic list it is shown when any currently ordered
	 * and selected child has searchable metadata, and that child query runs each time the menu is
	 * prepared. Both mProject and mContent must be set.
	 */
	protected boolean hasSearchMenuItem() {
		Log.d(TAG, "hasSearchMenuItem");
		boolean result = false;

		if((mProject.getSearch_page() != 0) && (mContentId == mProject.getSearch_page()))
		{
			result = true;
		}
		else if(mContent.getType() == Enums.ContentType.CT_DYNAMICLIST)
		{
			ArrayList<Content> listitems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(mContentId, mLang, contentOrderingId, selectedCategoryIds);
			ArrayList<Integer> listitemsIds = new ArrayList<Integer>();
			for(Content c: listitems){
				listitemsIds.add(c.getId());
			}
			
			result = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).checkSearch(listitemsIds, mLang);
			
		}
		
		return result;
	}

	/**
	 * Requires a non-zero schematic map link id whose link row exists.
	 */
	protected boolean hasShematicMapMenuItem() {
		return (mContent != null) 
				   && 
				   (mContent.getSchematic_map_link_id() != 0)
				   &&
				   SchematicMapLinksDAO.getInstance(this).checkIfExist(mContent.getSchematic_map_link_id());
	}
	
	/**
	 * Never shown on the start page. For list pages, items with their own GPS data are enough.
	 * Otherwise the cached next-page ids of this page are counted against the coordinate table.
	 * Non-list pages leave ids empty and get false. mProject must be set.
	 */
	protected boolean hasShowOnMapMenuItem() {
		boolean result = false;

		if (mContent != null) {
			if (mContentId != mProject.getStart_page()) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				
				if(mContent.getType() == Enums.ContentType.CT_LIST || mContent.getType() == Enums.ContentType.CT_DYNAMICLIST){

					if(listItemsHasGpsCoordinates){
						return true;
					}
					else{
						ArrayList<Integer> nextPageIds = ApplicationContext.parentNextPages.get(mContentId);
						if (nextPageIds != null) {
							ids.addAll(nextPageIds);
						}
					}
				}

				if (ids.size() > 0) {
					int counter = GpsCoordinatesDAO.getInstance(this).selectCountByContentIDs(ids, mLang);
					Log.d(TAG, "counter: " + counter);
					result = (counter > 0);
				}

			}
		}
		
		return result;
	}
	
	/**
	 * Only content pages, and only when at least one coordinate row is stored for this id.
	 */
	protected boolean hasContentPageMapMenuItem() {
		boolean result = false;
		
		if (mContent.getType() == Enums.ContentType.CT_CONTENT) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(mContentId);
			int counter = GpsCoordinatesDAO.getInstance(this).selectCountByContentIDs(ids, mLang);
			result = counter > 0;
		}
		
		return result;
	}

	/**
	 * A help id of 0 means no help page and is ignored.
	 */
	public void helpPageHandler(int help_page_id) {
		if(help_page_id != 0){
			createWithContent(help_page_id);
		}
	}
	
	/**
	 * All three items are hidden first. Then, by state, stopped shows start, playing shows pause
	 * and stop, and paused shows start and stop. This applies only when the content has audio and
	 * the project collects audio.
	 */
	private void initAudioMenu(Menu menu) {
		menu.findItem(R.id.startitem).setVisible(false);
		menu.findItem(R.id.pauseitem).setVisible(false);
		menu.findItem(R.id.stopitem).setVisible(false);

		if ((mContent != null) && (mProject != null)) {
			if ((mContent.getAudioId() != 0)
					&& (mProject.getCollect_audio() == 1)) {
				
				switch (mMediaState) {
				case Enums.MediaState.MEDIA_STOPPED:
					menu.findItem(R.id.startitem).setVisible(true);
					break;
				case Enums.MediaState.MEDIA_PLAYING:
					menu.findItem(R.id.pauseitem).setVisible(true);
					menu.findItem(R.id.stopitem).setVisible(true);
					break;
				case Enums.MediaState.MEDIA_PAUSED:
					menu.findItem(R.id.startitem).setVisible(true);
					menu.findItem(R.id.stopitem).setVisible(true);
					break;
				}
			}
		}
	}
	
	/**
	 * If the bar is not yet inflated it goes to initMediaController, which inflates it only for
	 * group or QR-navigated pages and then calls back here. Rewind and fast-forward are always
	 * hidden. Prev/next are hidden for QR-navigated pages, and play or pause is shown by the media
	 * state.
	 */
	private void refreshMediaController() {
		
		if (mMediaControl == null) {
			initMediaController();
		} else {
			Button btnPlay = (Button)mMediaControl.findViewById(R.id.play_button);
			Button btnPause = (Button)mMediaControl.findViewById(R.id.pause_button);
			Button btnPrev = (Button)mMediaControl.findViewById(R.id.prev_button);
			Button btnNext = (Button)mMediaControl.findViewById(R.id.next_button);
			Button btnRew = (Button)mMediaControl.findViewById(R.id.rew_button);
			Button btnFf = (Button)mMediaControl.findViewById(R.id.ff_button);

			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.INVISIBLE);
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			btnRew.setVisibility(View.INVISIBLE);
			btnFf.setVisibility(View.INVISIBLE);
			
			if (mQRNavigated) {
				btnPrev.setVisibility(View.INVISIBLE);
				btnNext.setVisibility(View.INVISIBLE);
			}

			switch (mMediaState) {
			case Enums.MediaState.MEDIA_STOPPED:
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.INVISIBLE);
				break;
			case Enums.MediaState.MEDIA_PLAYING:
				btnPlay.setVisibility(View.INVISIBLE);
				btnPause.setVisibility(View.VISIBLE);
				break;
			case Enums.MediaState.MEDIA_PAUSED:
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
	
	/**
	 * The bar is inflated once and added at index 0 of root. Prev/next move through the group list
	 * held in SharedContext under "groupList", "groupIndex" and "schematicMapId". At either end of
	 * the list they switch mContentId to the neighbouring child of the schematic map. Both reload
	 * through refreshContent.
	 */
	private void initMediaController() {
		
		if(mContent.getType() == Enums.ContentType.CT_GROUP || mQRNavigated) {
			
			if (mMediaControl == null) {
				mMediaControl = LayoutInflater.from(this).inflate(R.layout.mediacontrol, root, false);
				root.addView(mMediaControl, 0);
			}

			final Button btnPlay = (Button)mMediaControl.findViewById(R.id.play_button);
			final Button btnPause = (Button)mMediaControl.findViewById(R.id.pause_button);
			Button btnPrev = (Button)mMediaControl.findViewById(R.id.prev_button);
			Button btnNext = (Button)mMediaControl.findViewById(R.id.next_button);
			Button btnRew = (Button)mMediaControl.findViewById(R.id.rew_button);
			Button btnFf = (Button)mMediaControl.findViewById(R.id.ff_button);
			
			View.OnClickListener play = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					startPlaying();
				}
			};
			
			View.OnClickListener pause = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					pausePlaying();
				}
			};
			
			View.OnClickListener prev = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					// At index 0 it looks for the previous child of the schematic map, first in
					// mLang and then in the app's content language. mContentId changes only if
					// that child is a different page.
					Integer index = (Integer) SharedContext.getValue("groupIndex");
					Integer schematicMapId = (Integer) SharedContext.getValue("schematicMapId");
					
					if(index == 0) {
						if(schematicMapId != null) {
							
							ContentToContent prevGroup = ContentToContentDAO.getInstance(ContentViewActivity.this).selectPrevChild(schematicMapId, mContentId, mLang);
							
							if(prevGroup == null){
								prevGroup = ContentToContentDAO.getInstance(ContentViewActivity.this).selectPrevChild(schematicMapId, mContentId, ApplicationContext.getContentLang());
							}
							if(prevGroup != null) {
								if (!(mContentId == prevGroup.getChildId())) {
									mContentId = prevGroup.getChildId();
								} 
							}
						}
					} else {
						// Steps back one group and stores the index so the reloaded page shows it.
						// For example, index 2 becomes 1.
						if(index > 0) {
							index -= 1;
						} else {
							index = 0;
						}
						SharedContext.pushValue("groupIndex", index);
					}
					
					refreshContent();
				}
			};
			
			View.OnClickListener next = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					// Mirrors prev. At the last index (size 4, index 3) it moves to the next
					// schematic map child. Otherwise it steps forward, so index 1 becomes 2.
					ArrayList<Integer> indexList = (ArrayList<Integer>)SharedContext.getValue("groupList");
					Integer index = (Integer) SharedContext.getValue("groupIndex");
					Integer schematicMapId = (Integer) SharedContext.getValue("schematicMapId");
					
					if(index == indexList.size()-1) {
						if(schematicMapId != null) {
							
							ContentToContent nextGroup = ContentToContentDAO.getInstance(ContentViewActivity.this).selectNextChild(schematicMapId, mContentId, mLang);
							
							if(nextGroup == null){
								nextGroup = ContentToContentDAO.getInstance(ContentViewActivity.this).selectNextChild(schematicMapId, mContentId, ApplicationContext.getContentLang());
							}

							if(nextGroup != null) {
								if (!(mContentId == nextGroup.getChildId())) {
									mContentId = nextGroup.getChildId();
								} 
							}
						}
					} else {
						if(index < indexList.size()-1) {
							index += 1;
						} else {
							index = indexList.size()-1;
						}
						SharedContext.pushValue("groupIndex", index);
					}
					refreshContent();
				}
			};
			
			btnPlay.setOnClickListener(play);
			btnPause.setOnClickListener(pause);
			btnNext.setOnClickListener(next);
			btnPrev.setOnClickListener(prev);
			
			refreshMediaController();
		}
	}

	/**
	 * Creates the player on demand and resets it before loading. For group content it takes the
	 * audio of the item at groupIndex in groupList. For other content it takes mContent's audio in
	 * mLang. The file is then prepared synchronously. The result is true only when the file exists
	 * and preparing succeeded. Exceptions are printed and give false, which startPlaying turns
	 * into the download dialog.
	 */
	private boolean initMediaPlayer() {
		boolean result = false;
		
		if (mMPlayer == null) {
			createMediaPlayer();
		}
		
		
		mMPlayer.reset();

		// Load
		File audQueueElement;
		Files item = null;
		
			if(mContent.getType() == Enums.ContentType.CT_GROUP){
				ArrayList<Integer> indexList = (ArrayList<Integer>)SharedContext.getValue("groupList");
				Integer index = (Integer) SharedContext.getValue("groupIndex");
			if(indexList != null && index != null) {
					Content content = ContentDAO.getInstance(this).selectByPriKey(indexList.get(index), mLang);
					item = FileDAO.getInstance(this).selectByIdAndLang(content.getAudioId(), content.getLang());	
				}	
			}else{	
				item = FileDAO.getInstance(this).selectByIdAndLang(mContent.getAudioId(), mLang);
			}
			
			if(item != null){
				mAudioPath = item.getPath().replace("file://","");
			}
		
		// A null or empty path becomes new File(""), whose exists() is false, so no data source is
		// set.
		audQueueElement = new File(Toolkit.isNullOrEmpty(mAudioPath) ? "" : mAudioPath);
		try {
			if (audQueueElement.exists()) {
				mMPlayer.setDataSource(mAudioPath);
				mMPlayer.prepare();
				result = true;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// Kezdő tartalom id beállítása; 0 esetén a projekt kezdőoldala vagy a projektlista
	public void initWithContentId(int contentId) {
		mContentId = contentId;

		mFirstPage = false;
		int projectID = ProjectDAO.getInstance(this).getDefaultProject();
	
		if (mContentId == 0) {
			int projects = 1;
			ArrayList<Project> applicationProjects = ProjectDAO.getInstance(this).getProjectsGrouped();
			
			if (applicationProjects != null) {
				projects = applicationProjects.size();
			}
			
			// Ha csak 1 projekt tartozik a választáshoz
			if (projects == 1) {
				Project project = ProjectDAO.getInstance(this).selectByPriKey(projectID, mLang);
				
				if(project != null){
					mContentId = project.getStart_page();
					mFirstPage = true;
				}
				
			} // Ha több mint 1 projekt tartozik a választáshoz
			else {
				mPageType = Enums.PageType.ptProjectList;
				mContentId = 0;

				mFirstPage = true;
			}
			
		} 
		else if (mContentId == ApplicationContext.getFirstPageId(mLang)){
			
			mFirstPage = true;
		}
	}

	@Override
	public boolean isPlaying() {

		return mMPlayer.isPlaying();
	}

	/**
	 * Lists the codes this content exists in and preselects the current one. Radio clicks record
	 * the choice in a one-element array so the final listener can change it. OK compares the
	 * choice by reference, so an untouched choice is still the same object as oldLang and does not
	 * reload.
	 */
	public void languageChangeHandler() {
		{
			final String oldLang = mLang;
			final String[] chosenLang = { mLang };
			int selected = 0;
	
			final CharSequence[] langCodes = ContentDAO.getInstance(this).getLangStringArray(mContentId);
			final CharSequence[] langNames = new CharSequence[langCodes.length];
	
			for (int i = 0; i < langNames.length; i++) {
				if (mLang.equals(langCodes[i])) {
					selected = i;
				}
				langNames[i] = Toolkit.convertLangCodeToString(this,
						langCodes[i]);
			}
	
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_singlechoice);
	
			TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
			title.setText(R.string.btn_lang_change);
	
			final RadioGroup radio_group = (RadioGroup) dialog
					.findViewById(R.id.radio_group);
			final Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
			ok_button.setText(R.string.btn_ok);
			
			for (int i = 0; i < langNames.length; i++) {
				final int rb_index = i;
				RadioButton rb = new RadioButton(this);
				rb.setText(langNames[i]);
				rb.setTextColor(Color.BLACK);
	
				rb.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						chosenLang[0] = langCodes[rb_index].toString();
					}
				});
	
				radio_group.addView(rb);
			}
	
			((RadioButton) radio_group.getChildAt(selected)).setChecked(true);
	
			ok_button.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					mLang = chosenLang[0];
					if (mLang != oldLang) {
						refreshContent();
					}
	
					dialog.dismiss();
				}
			});
			
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.show();
		}
	}

	/**
	 * The choices are the database orderings, plus a distance entry (GPS_ORDERING_ID) when items
	 * have coordinates, plus a "default" entry with id 0 when a default ordering exists. The entry
	 * matching the current id is preselected; the last match wins and the first entry is used when
	 * none match. A radio click sets contentOrderingId at once. OK then either fetches a location
	 * for distance ordering or reloads when the id changed.
	 */
	public void listOrderingHandler() {
		{
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_singlechoice);
	
			TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
			title.setText(R.string.btn_ordering);
	
			final RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);
			Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
			ok_button.setText(R.string.btn_ok);
			
	
			final int oldContentOrderingId = contentOrderingId;
			final boolean vanGps = listItemsHasGpsCoordinates;
			boolean vanDefault = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).checkDefaultOrdering(mContentId, mLang);
	
			final ArrayList<ContentOrdering> contentOrderings = ContentOrderingDAO.getInstance(ApplicationContext.getAppContext()).selectContentOrderings(mContentId, mLang);
			if(vanGps){
				ContentOrdering gpsOrdering = new ContentOrdering(GPS_ORDERING_ID, mProject.getId(), mLang, getString(R.string.btn_gpsordering));
				contentOrderings.add(gpsOrdering);
			}
				
			if(vanDefault){
				ContentOrdering defOrdering = new ContentOrdering(0, mProject.getId(), mLang, getString(R.string.lbl_default));
				contentOrderings.add(defOrdering);
			}
	
			int index = 0;
			for (int i = 0; i < contentOrderings.size(); i++) {
				if (contentOrderings.get(i).getId() == oldContentOrderingId) {
					index = i;
				}
			}
	
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < contentOrderings.size(); i++) {
				names.add(contentOrderings.get(i).getName());
			}
	
			for (int i = 0; i < contentOrderings.size(); i++) {
				final int rb_index = i;
				RadioButton rb = new RadioButton(this);
				rb.setText(names.get(i));
				rb.setTextColor(Color.BLACK);
	
				rb.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						contentOrderingId = contentOrderings.get(rb_index).getId();
					}
				});
	
				radio_group.addView(rb);
			}
	
			((RadioButton) radio_group.getChildAt(index)).setChecked(true);
	
			ok_button.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (contentOrderingId == GPS_ORDERING_ID) {
	
						new MyLocation(ContentViewActivity.this, new Runnable() {
							
							@Override
							public void run() {
								showOnListPage(mContentId);
								
							}
						});
						
					}
					else if (oldContentOrderingId != contentOrderingId) {
							// The page type is reset to ptContent so the reload builds a list page
							// and not a favourites or other type.
							mPageType = Enums.PageType.ptContent;
							refreshContent();
						}
	
					dialog.dismiss();
				}
			});
			
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.show();
		}
	}

	/**
	 * Loads the page's categories with an optional flag for each and hands them to the
	 * multi-choice adapter, seeded with the current selection. On OK, distance ordering always
	 * re-fetches the location and reloads. Otherwise the page reloads only when the sets differ,
	 * and the confirmed selection is copied into oldSelectedCategoryIds.
	 */
	public void categoryHandler() {
		{
			ArrayList<ContentCategory> mContentCategories = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoriesByContentId(mContentId, mLang);
			boolean[] optional = new boolean[mContentCategories.size()];
			for (int i = 0; i < mContentCategories.size(); i++) {
				optional[i] = ContentDynamicItemsDAO.getInstance(ApplicationContext.getAppContext()).isOptional(mContentId, mContentCategories.get(i).getId()); 
			}
	
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			dialog.setContentView(R.layout.dialog_listview);
	
			TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
			title.setText(R.string.btn_category);
			
			ListView list_view = (ListView) dialog.findViewById(R.id.list_view);
			
			final MultiChoiceAdapter myAdapter = new MultiChoiceAdapter(ApplicationContext.getAppContext(), mContentCategories, optional, mContentId, selectedCategoryIds);
			list_view.setAdapter(myAdapter);
	
			Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
			ok_button.setText(R.string.btn_ok);
	
			ok_button.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					selectedCategoryIds = myAdapter.getSelectedCategories();
					
					if (contentOrderingId == GPS_ORDERING_ID) {
						
						new MyLocation(ContentViewActivity.this, new Runnable() {
							
							@Override
							public void run() {
								showOnListPage(mContentId);
								
							}
						});
					}
					else{
						// Containment is checked both ways, so order and duplicates do not count.
						// Old [3, 5] and new [5, 3] cause no reload.
						if (!(oldSelectedCategoryIds.containsAll(selectedCategoryIds) && selectedCategoryIds.containsAll(oldSelectedCategoryIds))) {
							mPageType = Enums.PageType.ptContent;
							refreshContent();
						}
						
						oldSelectedCategoryIds.clear();
						for (int i = 0; i < selectedCategoryIds.size(); i++) {
							oldSelectedCategoryIds.add(selectedCategoryIds.get(i));
						}
					}
					
					dialog.dismiss();
				}
			});
	
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.show();
		}
	}

	/**
	 * Needs at least three characters; for example "ab" only shows a toast. The search covers the
	 * metadata of the current page's children in the selected categories. The same page is
	 * reopened in a new activity carrying the hit ids and categories, which loadDynamicListPage
	 * then uses. The dialog closes in both cases.
	 */
	public void searchHandler() {
		{

			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_search);
	
			final EditText actv = (EditText) dialog.findViewById(R.id.search_textbox);
	
			Button search_btn = (Button) dialog.findViewById(R.id.search_btn);
	
			search_btn.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					String value = actv.getText().toString();
					if(value.length() < 3){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_too_short), Toast.LENGTH_SHORT).show();
					}
					else{
	
						ArrayList<Integer> selectedChildren = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenIdsSelected(mContentId, mLang, selectedCategoryIds);
						ArrayList<Integer> result = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).searchInListItems(selectedChildren, value, mLang);
						Intent intent = new Intent(ContentViewActivity.this, ApplicationContext.getContentViewActivityClass());
						intent.putExtra(CONTENTID, mContentId);
						intent.putExtra(PAGETYPE, Enums.PageType.ptContent);
						intent.putExtra(QRCODE_NAVIGATED, false);
						intent.putExtra(KEY_RESULT_IDS, result);
						intent.putExtra(KEY_SELECTED_CATEGORY_IDS, selectedCategoryIds);
						startActivity(intent);
					}
					
					dialog.dismiss();
				}
			});
	
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.show();
		}
	}
	
	// Tartalom betöltése
	protected void loadContentData() throws Exceptions.PageTypeNotSupportedException,
			Exceptions.ContentTypeNotSupportedException {
		PageFactory pf = ApplicationContext.getPageFactory();

		// An id of 0 falls back to the default project's start page but still builds a
		// project-list page. mContent is loaded only when that start page id is positive.
		if (mContentId == 0) {
			
			int projectID = ProjectDAO.getInstance(this).getDefaultProject();
			Project project = ProjectDAO.getInstance(this).selectByPriKey(projectID, mLang);

			if(project != null){
				mContentId = project.getStart_page();
			}
			
			if(mContentId > 0){
				mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
			}
			mPage = pf.createPage(Enums.PageType.ptProjectList, mContentId, mLang);
		} 
		else{
			if (mContentId > 0) {
				mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
				mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
				
				// Compared by reference, so a distinct but equal string is also reassigned with no
				// change in value. Content text is then read in the project's language.
				if (mProject != null && mProject.getLang() != mLang){
					mLang = mProject.getLang();
				}
				
			}
			
			// For list pages it records whether items carry GPS data. It caches the parent's
			// next-page ids in parentNextPages only when no entry exists yet. Next/prev navigation
			// and the map handlers read that cache.
			if(mContent.getType() == Enums.ContentType.CT_LIST || mContent.getType() == Enums.ContentType.CT_DYNAMICLIST){
				listItemsHasGpsCoordinates = checkIfListItemsHasGpsCoordinates(mContentId, mLang);
				
				if(ApplicationContext.parentNextPages.get(mContentId, null) == null){
					ArrayList<Integer> nextPageIds = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectNextPageIdsByContentId(mContentId, mLang);
					ApplicationContext.parentNextPages.append(mContentId, nextPageIds);
				}
			}

			if (mContent.getType() == Enums.ContentType.CT_CONTENT) {
				mPage = loadContentPage();
			} else if(mContent.getType() == Enums.ContentType.CT_WALKPAGE){
				// Walk pages start the GPX activity and finish this one, leaving mPage as it was.
				walkPageHandler();
			} else if(mContent.getType() == Enums.ContentType.CT_DYNAMICLIST){
				if (mPageType == Enums.PageType.ptFavourite) {
					mPage = loadFavouritePage();
				}
				else{
					mPage = loadDynamicListPage();
				}
			} else if(mContent.getType() == Enums.ContentType.CT_LIST){
				if (mPageType == Enums.PageType.ptFavourite) {
					mPage = loadFavouritePage();
				}
				else{
					mPage = loadListPage();
				}
			} else if(mContent.getType() == Enums.ContentType.CT_EVENTLIST){
				
				// eventListType == -1 --> month view, other values --> event list variants
				
				if(eventListType == -1) {
					// The value -1 builds the month calendar of the project's calendar page around
					// eventDay. The other list types build event lists from the project's event
					// list page.
					mPage = new CPCalendar(mProject.getCalendar_page(), mLang, eventDay);
				}else if(eventListType == Enums.EventListType.ALL_EVENT) {
					mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, eventDay);
				}
				else if (eventListType == Enums.EventListType.DAY_EVENT) {
					mPage = loadDayEventPage();
				}
				else if (eventListType == Enums.EventListType.MY_EVENT) {
					mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType);
				}
				else if (eventListType == Enums.EventListType.CONTENT_EVENT) {
					mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, mContentId);
				}
				else if (eventListType == Enums.EventListType.EVENT_CONTENT) {
					// A single event page uses the project's event page, or this page when the
					// project has none (0).
					int eventPage = mProject.getEvent_page();
					if (eventPage == 0) {
						eventPage = mContentId;
					}		

					mPage = new CPEvent(eventInstanceId, eventPage, mLang);
				}
				else if (eventListType == Enums.EventListType.PROJECT_EVENTS) {
					mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, eventDay);
				}
				else {
					// Any event list type not handled above falls back to an ordinary content
					// page.
					mPage = PageFactory.getInstance().createPage(Enums.PageType.ptContent, mContentId, mLang);
				}
				
			}else{
				mPage = pf.createPage(mPageType, mContentId, mLang);
			}
		}
	}
	
	/**
	 * Passes the id and language under "content_id" and "lang" and finishes this activity, so back
	 * does not return to the walk page.
	 */
	public void walkPageHandler(){
		
		Intent intent = new Intent(this, GpxActivity.class);
		intent.putExtra("content_id", mContentId);
		intent.putExtra("lang", mLang);
		
		startActivity(intent);
		finish();
		
	}
	
	/**
	 * Builds the event list for eventDay from the project's event list page.
	 */
	public PageBase loadDayEventPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		PageBase pagebase = null;

		pagebase = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, eventDay);

		return pagebase;
	}
	
	/**
	 * Favourites, content and plain list pages all come from the factory using the current page
	 * type.
	 */
	public PageBase loadFavouritePage() throws Exceptions.PageTypeNotSupportedException,
			Exceptions.ContentTypeNotSupportedException {
		Log.d(TAG, "loadFavouritePage");
		
		PageFactory pf = ApplicationContext.getPageFactory();

		return pf.createPage(mPageType, mContentId, mLang);
	}

	public PageBase loadContentPage() throws Exceptions.PageTypeNotSupportedException,
			Exceptions.ContentTypeNotSupportedException {

		PageFactory pf = ApplicationContext.getPageFactory();

		return pf.createPage(mPageType, mContentId, mLang);
	}

	/**
	 * Returns null.
	 */
	public PageBase loadSightPage() throws Exceptions.PageTypeNotSupportedException,
			Exceptions.ContentTypeNotSupportedException {
		PageBase pagebase = null;

		return pagebase;
	}
	
	/**
	 * Returns null.
	 */
	public PageBase loadSightListPage() {
		PageBase pageBase = null;
		
		return pageBase;
	}
	
	
	public boolean checkIfListItemsHasGpsCoordinates(int parentId, String lang){
		return GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).checkListItemsHasGps(parentId, lang);
	}

	/**
	 * Opens the calendar activity on the project's calendar page, with no list type extra.
	 */
	public void loadCalendarPage(){
		Log.d(TAG, "loadCalendarPage");
		Intent intent = new Intent(this, CalendarViewActivity.class);
		intent.putExtra(CONTENTID, mProject.getCalendar_page());
		startActivity(intent);
	}
	
	public PageBase loadListPage() throws Exceptions.PageTypeNotSupportedException,
			Exceptions.ContentTypeNotSupportedException {
		PageFactory pf = ApplicationContext.getPageFactory();
		return pf.createPage(mPageType, mContentId, mLang);
	}
	
	/**
	 * Fills in the default categories when none were passed, and the default ordering when the id
	 * is 0. Distance ordering sorts children, or search hits, by distance from
	 * MyLocation.myLocation. That location must already be set, which the MyLocation callbacks
	 * ensure before they reload. Other orderings come from the database. Both paths keep only
	 * items in the selected categories and keep the chosen order.
	 */
	public PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException,
			Exceptions.ContentTypeNotSupportedException {
		PageBase pageBase = null;
		
		Log.d(TAG, "dinamikus listalap");
		
		ArrayList<Content> orderedList = new ArrayList<Content>();
		ArrayList<Content> selectedList = new ArrayList<Content>();
		
		// default category ids from the database if none were passed
		if(selectedCategoryIds == null){
			selectedCategoryIds = ContentDynamicItemsDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultByContentId(mContentId);
		}
		// default ordering if none was passed
		if (contentOrderingId == 0) {
			contentOrderingId = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId, mLang);
		}

		// ordering by distance from the current location
		if (contentOrderingId == GPS_ORDERING_ID) {
			// Keyed by distance in metres, so iterating the map gives nearest first.
			TreeMap<Float, Integer> distanceList = new TreeMap<Float, Integer>();
			ArrayList<GpsCoordinates> coordsList = new ArrayList<GpsCoordinates>();
			
			//list items ordering
			if(resultListItemIds == null){
				
				ArrayList<Integer> listItemIds = new ArrayList<Integer>();
				
				ArrayList<Content> listItems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenWithGps(mContentId, mLang);
				
				for(int i = 0; i < listItems.size(); i++){
					listItemIds.add(listItems.get(i).getId());
				}
				
				coordsList = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(listItemIds, mLang);
			}
			//search from the results
			else{
				coordsList = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(resultListItemIds, mLang);
			}
			
			for (int i = 0; i < coordsList.size(); i++) {
				GpsCoordinates coords = coordsList.get(i);
				Location location2 = new Location("");
				location2.setLatitude(coords.getGpsLat());
				location2.setLongitude(coords.getGpsLng());
				// Distance is in metres from the static location, which may be the device's
				// position or a content page's coordinates (see createWithLinkOrderType -2).
				float distance = MyLocation.myLocation.distanceTo(location2);
				// An equal distance is moved up one metre until its key is free, as in the app's list.
				while (distanceList.get(distance) != null)
					distance++;
				distanceList.put(distance, coords.getContentId());
			}
			ArrayList<Integer> contentIds = new ArrayList<Integer>();
			Object[] valueSet1 = distanceList.values().toArray();
			for (int i = 0; i < valueSet1.length; i++) {
				contentIds.add((Integer) valueSet1[i]);
			}
			
			ArrayList<Content> contentList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(contentIds, mLang);
			
			for (Map.Entry<Float, Integer> entry : distanceList.entrySet()) {
				Integer value = entry.getValue();
				Float distance = entry.getKey();
				for(Content ct: contentList){
					if(value == ct.getId()){
						if (ct.getContent_start() != null) {
						// The @DISTANCE@ placeholder gets kilometres with one decimal from 1000 m
						// up, in the default locale's format; 2345 m becomes "2.3 km". Below that
						// it gets whole metres, cut off, so 640.7 m becomes "640 m". Renaming
						// "distance_hide" to "distance" makes the distance block visible in the
						// HTML.
						String dist = ct.getContent_start().replace("@DISTANCE@", (distance/1000) >= 1 ? String.format("%.1f", distance/1000) +" km" : (int)distance.floatValue() +" m");
						ct.setContent_start(dist);
						String show = ct.getContent_start().replace("distance_hide", "distance");
						ct.setContent_start(show);
						}
						orderedList.add(ct);
						break;
					}
				}
			}
			
			// Filtering walks the distance-sorted list, so the selected items stay nearest first.
			ArrayList<Integer> contentIdsInCategories = ContentToCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectContentIdsByCategories(selectedCategoryIds);
			
			for(int i=0; i<orderedList.size(); i++){
				
				if(contentIdsInCategories.contains(orderedList.get(i).getId())){
					selectedList.add(orderedList.get(i));
				}
			}
		}
		
		//not gps ordering 

		else {
				if(resultListItemIds != null){
					Log.d(TAG, "result list items: " + resultListItemIds);
					// Search hits are ordered by the database, then filtered by category
					// membership the same way as the distance branch.
					orderedList = ContentDAO.getInstance(ApplicationContext.getAppContext()).getContentsOrdered(mContentId, mLang, contentOrderingId, resultListItemIds);
					
					ArrayList<Integer> contentIdsInCategories = ContentToCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectContentIdsByCategories(selectedCategoryIds);
					
					selectedList = new ArrayList<Content>();
					for(int i=0; i<orderedList.size(); i++){
						if(contentIdsInCategories.contains(orderedList.get(i).getId())){
							selectedList.add(orderedList.get(i));
						}
					}
				}
				else{
					// Without search hits the DAO does both ordering and category selection.
					selectedList = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(mContentId, mLang, contentOrderingId, selectedCategoryIds);
				}
		}
		
		pageBase = new CPDynamicList(mContentId, mLang, selectedList);
		
		if(selectedList.size() > 10){
		}
		
		return pageBase;
	}

	/**
	 * A cancelled result does nothing. parseActivityResult returns null for request codes that are
	 * not from the scanner, and those go to the base class and then reload the page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//do nothing when back button was pressed
		if (resultCode != RESULT_CANCELED) 
		{
			try 
			{
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
				if (scanResult != null) 
				{
					// handle scan result
					Log.d(TAG, "Scanned: " + scanResult.getContents() + ", " + scanResult.getFormatName());
					// Only QR codes are acted on, and other barcode formats are ignored. The last
					// path segment is read as the content id. A URL whose path ends in "/123"
					// opens page 123 as QR-navigated. A segment that is not a number throws, and
					// the outer catch prints the error.
					if (scanResult.getFormatName().equalsIgnoreCase("QR_CODE"))
					{
						String url = scanResult.getContents();
						Uri uri = Uri.parse(url);
						List<String> parts = uri.getPathSegments();

						Integer contentId = Integer.valueOf(parts.get(parts.size() - 1));
	
						if (contentId != null)
						{
							createWithContent(contentId, true);
						}
					}
				}
				else
				{
					super.onActivityResult(requestCode, resultCode, intent);
			        refreshContent();
				}
			} 
			catch (Exception ex) 
			{
			    ex.printStackTrace();
			}
		}

	}

	/**
	 * Acts only when playback was running. Group pages keep their bar, and other pages rebuild it
	 * through initMediaController.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		if (mMediaState == Enums.MediaState.MEDIA_PLAYING) {
			mMediaState = Enums.MediaState.MEDIA_STOPPED;
			refreshMediaController();
			
			if (mContent.getType() != Enums.ContentType.CT_GROUP) {
				initMediaController();
			}
		}
		
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state is read first. The intent extras are used when there is no saved state or it
		// lacks CONTENTID. onPreExecute then resolves the start id and reads the list and event
		// extras on the UI thread; getIntentExtras needs the launching intent to carry extras. The
		// content loads in the background and is rendered in onPostExecute.
		super.onCreate(savedInstanceState);

		restoreState(savedInstanceState);// Adatok visszaállítása

		if (savedInstanceState == null || !savedInstanceState.containsKey(CONTENTID)) {
			Bundle bundle = getIntent().getExtras();
			restoreState(bundle);
		}
		
		new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected void onPreExecute() {
				initWithContentId(mContentId);
				getIntentExtras();
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					loadContentData();
				} catch (Exceptions.PageTypeNotSupportedException e) {
					e.printStackTrace();
					return false;
				} catch (Exceptions.ContentTypeNotSupportedException e) {
					e.printStackTrace();
					return false;
				}

				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				
				try {
					// Rendering is tried even when loading failed. The NullPointerException from a
					// null page is caught and printed.
					loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				// When loading failed for RSS content, the RSS activity opens and this one
				// finishes.
				if (result) {
					createViewPort();
				}
				else if ((mContent != null) && (mContent.getType() == Enums.ContentType.CT_RSS)) 
				{
					spinnerStop();
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() 
						{
							Intent intent = new Intent(ContentViewActivity.this, RSSActivity.class);
							startActivity(intent);
						}
					});
					
					finish();
				}
				
				// Content that was not found shows a toast and closes the activity.
				if (mContent == null) {
					Toast.makeText(getApplicationContext(), R.string.err_content_not_found, Toast.LENGTH_SHORT).show();
					finish();
				}

				// Shows the bottom RSS strip when any project collects RSS and the app-wide RSS
				// flag is on.
				if (ProjectDAO.getInstance(ApplicationContext.getAppContext()).isThereAnyCollectRss() && ApplicationContext.isShowRss()) {
					bottomRssShow(mContentId);
				}
				
				myPostExecute();
			}
		}.execute();
	}
	
	/**
	 * Runs at the end of onPostExecute in onCreate, and does nothing in this class.
	 */
	public void myPostExecute(){
		
	}

	/**
	 * Defaults when absent: ordering 0 (default), null category and result lists, coordinates 0,
	 * distance 0, event 0, day 0 and list type ALL_EVENT.
	 */
	public void getIntentExtras() {
		contentOrderingId = getIntent().getExtras().getInt(KEY_CONTENT_ORDERING_ID, 0);
		selectedCategoryIds = getIntent().getExtras().getIntegerArrayList(KEY_SELECTED_CATEGORY_IDS);
		resultListItemIds = getIntent().getExtras().getIntegerArrayList(KEY_RESULT_IDS);
		contentPageLocation.setLatitude(getIntent().getExtras().getDouble("lat", 0));
		contentPageLocation.setLongitude(getIntent().getExtras().getDouble("lng", 0));
		selectedDistance = getIntent().getExtras().getInt("selected_distance");
		eventInstanceId = getIntent().getExtras().getInt("EventID", 0);
		eventDay = getIntent().getLongExtra(EVENTDAY, 0);
		eventListType = getIntent().getIntExtra(LISTTYPE, Enums.EventListType.ALL_EVENT);
	}

	/**
	 * Collects the children of the given page. It finishes the app's currently active activity
	 * before opening the leaflet map in route display mode for the default project.
	 */
	public void leafletMapHandler(int id, String lang) {
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<Content> listitems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildren(id, lang);
		for(Content c: listitems){
			ids.add(c.getId());
		}
		
		Intent intent = new Intent(this, LeafletMapActivity.class);
		intent.putExtra("id", ids);
		intent.putExtra("content_id", id);
		intent.putExtra("proj", ApplicationContext.getDefaultProject());
		intent.putExtra("lang", lang);
		intent.putExtra("display_version", LeafletMapActivity.ROUTE_DISPLAY);
		ApplicationContext.getInstance().getActiveActivity().finish();
		Log.d(TAG, "startActivity(intent);");
		startActivity(intent);
	}
	
	/**
	 * The base class handles the item first, then the id is matched here. It always returns true,
	 * so the selection counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item); // PageViewBase metódusa
		
		int myItemid = item.getItemId();

		if (myItemid == R.id.startitem) {
			startPlaying();
		} else if (myItemid == R.id.pauseitem) {
			pausePlaying();
		} else if (myItemid == R.id.stopitem) {
			stopPlaying();
		} else if (myItemid == R.id.favitem) { // Hozzáadja/eltávolítja a kedvencekhez az aktuális elemet
			favouritesHandler();
		} else if (myItemid == R.id.langitem) { // Megjeleníti a nyelv választó dialógot
			languageChangeHandler();
		} else if (myItemid == R.id.helpitem) { // Segítség
			{
				// Help falls back in the same order as hasHelpMenuItem: the content's own help
				// page first, then the project's.
				int helpPageId = mContent.getHelp_id();
				
				if (helpPageId == 0) {
					helpPageId = mProject.getHelp_page();
				}

				helpPageHandler(helpPageId);
			}
		} else if (myItemid == R.id.mapitem) {
			showOnMapHandler(mContent);
		} else if(myItemid == R.id.contentpage_mapmenuitem){
			contentPageMapHandler();
		} else if (myItemid == R.id.schem_mapitem) {
			showOnSchematicMapHandler();
		} else if (myItemid == R.id.calendaritem) {
			Intent i = new Intent(this, CalendarViewActivity.class);
			i.putExtra(CONTENTID, mProject.getCalendar_page());
			startActivity(i);
		} else if (myItemid == R.id.contenteventsitem) {
			Intent i = new Intent(this, CalendarViewActivity.class);
			i.putExtra(CONTENTID, mContentId);
			i.putExtra(LISTTYPE, Enums.EventListType.CONTENT_EVENT);
			startActivity(i);
		} else if(myItemid == R.id.shareitem){
			shareIt();
		} else if(myItemid == R.id.orderingitem){
			listOrderingHandler();
		} else if(myItemid == R.id.categoryitem){
			categoryHandler();
		} else if(myItemid == R.id.searchitem){
			searchHandler();
		} else if(myItemid == R.id.addremoveeventitem){
			addremoveMyEvent(mContentId, eventInstanceId);
		} else if(myItemid == R.id.insertintocalendar){
			insertIntoCalendarHandler();
		} else if(myItemid == R.id.rssitem){
			handleRss();
		}

		return true;
	}
	
	/**
	 * Looks at type-1 feeds in the current language. Exactly one opens its items directly, and
	 * zero or several open the feed list activity.
	 */
	public void handleRss(){
		ArrayList<Rss_feeds> rssFeedList = RSSFeedDAO.getInstance(ApplicationContext.getAppContext()).selectAllByTypeAndLang(1, mLang);
		
		if(rssFeedList.size() == 1){
			loadRssFeed(rssFeedList.get(0).getRss_feed_id(), mLang);
		}
		else{
			Intent intent = new Intent(this, RSSActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * A non-zero result from Conn.isOnline is treated as online. Otherwise only a toast is shown.
	 */
	public void loadRssFeed(int rss_feed_id, String lang){

		String url = RSSFeedDAO.getInstance(getApplicationContext()).getUrlById(rss_feed_id, lang);
		
		if(Conn.isOnline() != 0){
			Intent i = new Intent(this, RSSFeedItemListActivity.class);
			i.putExtra("url", url);
			startActivity(i);
		} else {
			Toast.makeText(this, R.string.msg_wifi_need, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The instance stores its event id as text, which is parsed to an int. A non-numeric value
	 * throws NumberFormatException.
	 */
	public void insertIntoCalendarHandler() {
		EventInstance eventInstance = EventInstanceDAO.getInstance(ApplicationContext.getAppContext()).getEventInstanceById(eventInstanceId);
		Event event = EventDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
		MyCalendarHelper calendarHelper = new MyCalendarHelper(this);
		calendarHelper.insertIntoCalendar(eventInstance, event);
	}

	// hook for subclasses
	public void saveOrShowFile(String url) {
	}

	// hook for subclasses
	public void linkContentCategory(int contentCategoryId) {
	}

	public void linkFavorites() {
		favouritesHandler();
	}

	/**
	 * Pauses only while playing, so the state becomes paused and the start item can resume
	 * playback.
	 */
	@Override
	protected void onPause() {
		if ((mMPlayer != null) && (mMPlayer.isPlaying())) {
			pausePlaying();
		}

		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared");
	}

	/**
	 * mContent and mProject are loaded here when still null, because the menu can be prepared
	 * before the background load finishes. Settings, about and QR items are only turned on here,
	 * on the default project's start page. Every other item's visibility comes from its
	 * has*MenuItem check, and the audio items are set last.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		Log.d(TAG, "onPrepareOptionsMenu");

		boolean b = super.onPrepareOptionsMenu(menu);
		
		if (mContent == null) {
			mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
		}
		
		if (mProject == null) {
			
			mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
		}
		
		if ((mProject.getId() == ApplicationContext.getDefaultProject()) && (mContentId == mProject.getStart_page())) {
			menu.findItem(R.id.settingsitem).setVisible(true);
			menu.findItem(R.id.aboutitem).setVisible(true);
			menu.findItem(R.id.qrcodeitem).setVisible(ApplicationContext.hasQRCodeNavigation());
		}

		menu.findItem(R.id.helpitem).setVisible(hasHelpMenuItem());
		menu.findItem(R.id.mapitem).setVisible(hasShowOnMapMenuItem());
		menu.findItem(R.id.langitem).setVisible(hasLanguageMenuItem());
		menu.findItem(R.id.schem_mapitem).setVisible(hasShematicMapMenuItem());
		menu.findItem(R.id.contenteventsitem).setVisible(hasContentEventsMenuItem());
		menu.findItem(R.id.calendaritem).setVisible(hasCalendarMenuItem());
		menu.findItem(R.id.rssitem).setVisible(hasRssMenuItem());
		menu.findItem(R.id.favitem).setVisible(hasFavoritMenuItem(menu));
		menu.findItem(R.id.langitem).setVisible(hasLanguageMenuItem());
		menu.findItem(R.id.shareitem).setVisible(hasShareMenuItem());
		menu.findItem(R.id.orderingitem).setVisible(hasOrderingMenuItem());
		menu.findItem(R.id.categoryitem).setVisible(hasCategoryMenuItem());
		menu.findItem(R.id.searchitem).setVisible(hasSearchMenuItem());
		menu.findItem(R.id.contentpage_mapmenuitem).setVisible(hasContentPageMapMenuItem());
		menu.findItem(R.id.addremoveeventitem).setVisible(hasAddRemoveEventMenuItem(menu));
		menu.findItem(R.id.insertintocalendar).setVisible(hasInsertIntoCalendarMenuItem());

		initAudioMenu(menu);

		return b;
	}
	
	/**
	 * Needs sharing allowed on the project and a non-empty share link on the content.
	 */
	public boolean hasShareMenuItem() {
		 return (mContent != null) && (mProject != null)
				&& 						 
				( (mProject.getCanShare() == 1) && !(Toolkit.isNullOrEmpty(mContent.getShareLink())) );
	}
	
	
	/**
	 * Passes the application name together with the content's share name and link to
	 * FacebookShare.
	 */
	public void shareIt() {
		String shareLink = mContent.getShareLink();
		String shareName = mContent.getShareName();
		
		new FacebookShare(this,getResources().getString(R.string.application_name), shareName, shareLink);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * List ordering, categories and search hits are not saved here; getIntentExtras reads them
	 * from the intent again on recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(CONTENTID, mContentId);
		outState.putSerializable(PAGETYPE, mPageType);
		outState.putString(LANG, mLang);
		outState.putBoolean(QRCODE_NAVIGATED, mQRNavigated);
		outState.putInt(MEDIASTATE, mMediaState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Changes the state but not the control bar, unlike pausePlaying.
	 */
	@Override
	public void pause() {
		Log.d(TAG, "media pause");
		mMediaState = Enums.MediaState.MEDIA_PAUSED;
		mMPlayer.pause();
	}

	/**
	 * The state is set before refreshing the bar, so the bar shows play again.
	 */
	public void pausePlaying() {
		Log.d(TAG, "pausePlaying");
		
		mMPlayer.pause();
		mMediaState = Enums.MediaState.MEDIA_PAUSED;
		refreshMediaController();
	}
	
	/**
	 * Called after each refreshContent finishes, and does nothing in this class.
	 */
	public void refreshFinished(){
		
	}
	
	/**
	 * Shows a spinner, reloads in the background and, on success, renders the page. It clears web
	 * view history and cache so back navigation does not return to the old render. It returns true
	 * at once, so the result of the background load is not reported to the caller.
	 */
	@Override
	public boolean refreshContent() {

		final boolean result = true;

		new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected void onPreExecute() {
				
				spinnerStart(null, getString(R.string.msg_loadwait));
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
					loadContentData();

				} catch (Exceptions.PageTypeNotSupportedException e) {
					e.printStackTrace();
					return false;
				} catch (Exceptions.ContentTypeNotSupportedException e) {
					e.printStackTrace();
					return false;
				}


				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());
					
					clearHistory();
					clearCache();
				}
				
				spinnerStop();
				refreshFinished();
			}
		}.execute();

		return result;
	}

	/**
	 * Defaults to page type ptContent, the app's content language and a non-QR page when those
	 * keys are missing.
	 */
	@Override
	protected void restoreState(Bundle state) {

		if (state != null) {
			mContentId = state.getInt(CONTENTID, 0);
			mSightId = state.getInt(SIGHTID, 0);
			mProviderId = state.getInt(PROVIDERID, 0);
			mCardId = state.getInt(PACKID, 0);
			mPageType = (Enums.PageType) state.getSerializable(PAGETYPE);
			if (mPageType == null) {
				mPageType = Enums.PageType.ptContent;
			}

			mLang = state.getString(LANG);
			if (Toolkit.isNullOrEmpty(mLang)) {
				mLang = ApplicationContext.getContentLang();
			}

			mQRNavigated = state.getBoolean(QRCODE_NAVIGATED, false);
			// A recreated activity has no player yet, so a saved playing or paused state is not taken.
			mMediaState = (mMPlayer != null) ? state.getInt(MEDIASTATE, Enums.MediaState.MEDIA_STOPPED) : Enums.MediaState.MEDIA_STOPPED;
		}

		super.restoreState(state);
	}

	@Override
	public void seekTo(int pos) {
		mMPlayer.seekTo(pos);
	}

	/**
	 * Creates a new player together with its control bar.
	 */
	private void showAudioControl() {
		
		createMediaPlayer();

	}

	/**
	 * The radio buttons get ids 1 and 2 so that getCheckedRadioButtonId matches the switch cases.
	 * Choice 1 shows the coordinate on the leaflet map. Choice 2 waits for a location fix and
	 * opens a maps route URL from the device position to the coordinate. That intent is started
	 * from the application context, which is why it needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public void showOnMap(final int coordId) {
		
		Log.d(TAG, "showOnMap gps coordinate id: " + coordId);
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singlechoice);

		TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
		title.setText(R.string.btn_map);

		
		final RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);
		Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);

		RadioButton rb = new RadioButton(this);
		rb.setText(R.string.btn_showonmap);
		rb.setTextColor(Color.BLACK);
		rb.setId(1);
		rb.setChecked(true);

		RadioButton rb2 = new RadioButton(this);
		rb2.setText(R.string.btn_routeplanner);
		rb2.setTextColor(Color.BLACK);
		rb2.setId(2);

		radio_group.addView(rb);
		radio_group.addView(rb2);

		
		ok_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selected = radio_group.getCheckedRadioButtonId();

				switch (selected) {
				case 1:
					Intent intent = new Intent(ContentViewActivity.this, MyLeafletMapActivity.class);
					intent.putExtra("coord_id", coordId);
					intent.putExtra("map_type", MyLeafletMapActivity.MapType.GPS_COORDINATE);
					intent.putExtra("proj", mContent.getProjectId());
					intent.putExtra("lang", mLang);
					startActivity(intent);
					break;

				case 2:
					new MyLocation(ContentViewActivity.this, new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW); 
							GpsCoordinates coord = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(coordId);
							intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+coord.getGpsLat()+","+coord.getGpsLng()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ApplicationContext.getAppContext().startActivity(intent);
						}
					});
					break;
				}
				dialog.dismiss();
			}
		});
		
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();

	}

	/**
	 * For list pages with GPS items, the ids are the search hits, or else the children. Children
	 * use their next-page id when it is non-zero and their own id otherwise, ordered and filtered
	 * only when categories are set. Lists without GPS use the cached next-page ids. Other content
	 * is shown alone with the "single" flag. Nothing opens when no ids are found.
	 */
	public void showOnMapHandler(Content content) {

		Intent intent = new Intent(this, MyLeafletMapActivity.class);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		if(content.getType() == Enums.ContentType.CT_LIST || content.getType() == Enums.ContentType.CT_DYNAMICLIST){
			if(listItemsHasGpsCoordinates){
				if(resultListItemIds != null){
					ids = resultListItemIds;
				}
				else{
					if(selectedCategoryIds == null){
						ArrayList<Content> listitems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildren(mContentId, mLang);
						for(Content c: listitems){
							int nextPageId = c.getNextPage();
							if(nextPageId != 0){
								ids.add(c.getNextPage());
							}else{
								ids.add(c.getId());
							}
						}
					}
					else{
						ArrayList<Content> listitems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(mContentId, mLang, contentOrderingId, selectedCategoryIds);
						for(Content c: listitems){
							int nextPageId = c.getNextPage();
							if(nextPageId != 0){
								ids.add(c.getNextPage());
							}else{
								ids.add(c.getId());
							}
						}
					}
				}
			}
			else{
				ArrayList<Integer> nextPageIds = ApplicationContext.parentNextPages.get(mContentId);
				if (nextPageIds != null) {
					ids.addAll(nextPageIds);
				}
			}
		}
		else{
			ids.add(content.getId());
			intent.putExtra("single", true);
		}

		if (ids.size() > 0) {
			Log.d(TAG, "showOnMapHandler ids size: " + ids.size());
			intent.putExtra("ids", ids);
			intent.putExtra("proj", content.getProjectId());
			intent.putExtra("lang", content.getLang());
			intent.putExtra("map_type", MyLeafletMapActivity.MapType.CONTENTPAGE);

			startActivity(intent);
		}
	}

	
	/**
	 * The id list always holds exactly this content, so the size check always passes.
	 */
	protected void showSinglePointOnMap(Content content) {
		
			Intent intent = new Intent(ContentViewActivity.this, MyLeafletMapActivity.class);
			ArrayList<Integer> ids = new ArrayList<Integer>();

			ids.add(content.getId());
			intent.putExtra("single", true);

			if (ids.size() > 0) {
				intent.putExtra("ids", ids);
				intent.putExtra("proj", content.getProjectId());
				intent.putExtra("lang", content.getLang());
				intent.putExtra("map_type", MyLeafletMapActivity.MapType.CONTENTPAGE);

				startActivity(intent);
			}
		
	}
	
	
	/**
	 * Offers the same two choices as showOnMap, but for the current page. Choice 1 shows its point
	 * and choice 2 plans a route to its first coordinate.
	 */
	public void contentPageMapHandler(){
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singlechoice);

		TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
		title.setText(R.string.btn_map);

		
		final RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);
		Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);

		RadioButton rb = new RadioButton(this);
		rb.setText(R.string.btn_showonmap);
		rb.setTextColor(Color.BLACK);
		rb.setId(1);
		rb.setChecked(true);

		RadioButton rb2 = new RadioButton(this);
		rb2.setText(R.string.btn_routeplanner);
		rb2.setTextColor(Color.BLACK);
		rb2.setId(2);

		radio_group.addView(rb);
		radio_group.addView(rb2);

		
		ok_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selected = radio_group.getCheckedRadioButtonId();

				switch (selected) {
				case 1:
					showSinglePointOnMap(mContent);
					break;

				case 2:
					showOnRoutePlanner(mContentId);
					break;
				}
				dialog.dismiss();
			}
		});
		
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		
	}
	
	/**
	 * Does nothing in this class.
	 */
	public void listPageMapHandler(){
		
	}
	
	
	/**
	 * Sends the current id both as the content id and as "basecontentid", plus the content's
	 * schematic map link id.
	 */
	public void showOnSchematicMapHandler() 
	{
		Intent intent = new Intent(this, SchematicMapViewActivity.class);
				
		intent.putExtra(CONTENTID, mContentId);
		intent.putExtra("basecontentid", mContentId);
		
		intent.putExtra("schematicmaplinkid", mContent.getSchematic_map_link_id());
		intent.putExtra(PAGETYPE, Enums.PageType.ptSchematicMapItem);
							
		startActivity(intent);
	}
	
	
	/**
	 * The content is looked up by contentId, but for list types the item ids come from the current
	 * page (mContentId and mContent). Map ids use the next-page id when set and the child's own id
	 * otherwise.
	 */
	public void showOnLeafletMapHandler(int contentId){
		Intent intent = new Intent(this, LeafletMapActivity.class);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Content content = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectById(contentId);
		if(content.getType() == Enums.ContentType.CT_LIST || content.getType() == Enums.ContentType.CT_DYNAMICLIST){
			
			if(listItemsHasGpsCoordinates){
					
					ArrayList<Content> listitems = new ArrayList<Content>();
					
					if(mContent.getType() == Enums.ContentType.CT_LIST) {
						listitems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildren(mContentId, mLang);
					} else {
						listitems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(mContentId, mLang, contentOrderingId, selectedCategoryIds);
					}
					
					for(Content c: listitems){
						int nextPageId = c.getNextPage();
						if(nextPageId != 0){
							ids.add(c.getNextPage());
						}else{
							ids.add(c.getId());
						}
					}
			}
			else{
				ArrayList<Integer> nextPageIds = ApplicationContext.parentNextPages.get(mContentId);
				ids.addAll(nextPageIds);
			}
		}
		else{
			ids.add(content.getId());
		}
	
		if (ids.size() > 0) {
			for(Integer i: ids){
				Log.d(TAG, "id: " + i);
			}
			intent.putExtra("ids", ids);
			intent.putExtra("proj", content.getProjectId());
			intent.putExtra("lang", content.getLang());
			intent.putExtra("display_version", LeafletMapActivity.POINTS_DISPLAY);
			startActivity(intent);
		}
	}

	/**
	 * Changes the state without refreshing the control bar.
	 */
	@Override
	public void start() {
		Log.d(TAG, "media start");
		mMediaState = Enums.MediaState.MEDIA_PLAYING;
		mMPlayer.start();
	}

	/**
	 * Every navigation in this class goes through here and is logged.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		Log.d(TAG, "start activity: " + toString());
	}

	/**
	 * Builds and shows the audio dialog itself, then returns the base class result.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		if (id == MEDIA_DIALOG_ID) {
			audioDownloadDialog();
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Offers a settings button that opens the project activity on tab 1, or an OK button that only
	 * closes the dialog.
	 */
	private void audioDownloadDialog() 
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yesnoquestion);

		TextView question = (TextView) dialog
				.findViewById(R.id.question_text);
		question.setText(R.string.msg_audio_not_found);

		Button positive_button = (Button) dialog
				.findViewById(R.id.positive_btn);
		positive_button.setText(R.string.btn_settings);
		positive_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				Intent intent = new Intent(ContentViewActivity.this, MyProjectActivity.class);
				intent.putExtra("activetab", 1);
				startActivity(intent);
			}
		});

		Button negative_button = (Button) dialog
				.findViewById(R.id.negative_btn);
		negative_button.setText(R.string.btn_ok);
		negative_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * When stopped it loads and prepares the file first. If that fails it shows the download
	 * dialog and returns without changing state. When paused it resumes. When already playing it
	 * calls no player method, but the state is still set to playing and the bar refreshed.
	 */
	public void startPlaying() {
		Log.d(TAG, "startPlaying");

		switch (mMediaState) {
		case Enums.MediaState.MEDIA_STOPPED:
			if (!initMediaPlayer()) {
			
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showDialog(MEDIA_DIALOG_ID);
						
					}
				});
				
				return;
			}
			mMPlayer.start();
			break;
		case Enums.MediaState.MEDIA_PAUSED:
			mMPlayer.start();
			break;
		}

		mMediaState = Enums.MediaState.MEDIA_PLAYING;
		refreshMediaController();
	}

	/**
	 * Pauses, rewinds to 0 and then stops, without refreshing the bar.
	 */
	public void stop() {
		Log.d(TAG, "media stop");
		mMediaState = Enums.MediaState.MEDIA_STOPPED;
		mMPlayer.pause();
		mMPlayer.seekTo(0);
		mMPlayer.stop();
	}

	/**
	 * Calls the activity's onRestart directly.
	 */
	public void refresh() {

		onRestart();
	}

	/**
	 * After stop() a MediaPlayer must be prepared again, so the stopped state sends the next
	 * startPlaying through initMediaPlayer.
	 */
	public void stopPlaying() {
		Log.d(TAG, "stopPlaying");
		mMPlayer.stop();
		mMediaState = Enums.MediaState.MEDIA_STOPPED;
		refreshMediaController();
	}

	/**
	 * Releases the player and clears the field, so any later MediaPlayerControl call would find no
	 * player.
	 */
	@Override
	public void onDestroy() {
		if (mMPlayer != null) {
			mMPlayer.release();
			mMPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Does nothing in this class.
	 */
	public void startCartWithNewFood(int foodId) {

	}

	/**
	 * Flips the instance's selected flag between 0 and 1. It sets RESULT_OK only when the save
	 * succeeds, so the calling screen can see a change.
	 */
	public void addremoveMyEvent(int contentId, int eventInstanceId) {
		EventInstance eventInstance = EventInstanceDAO.getInstance(ApplicationContext.getAppContext()).getEventInstanceById(eventInstanceId);
		if (eventInstance!=null) {
			eventInstance.setSelected(eventInstance.getSelected()==1 ? 0 : 1);
			if(EventInstanceDAO.getInstance(ApplicationContext.getAppContext()).insertOrUpdate(eventInstance))
			{
				setResult(RESULT_OK);
			}
		}
	}

	/**
	 * Waits for a location fix, then routes to the first coordinate stored for the content.
	 */
	public void showOnRoutePlanner(final int contentId) {
		Log.d(TAG, "open on google maps");
		
		new MyLocation(this, new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW); 
				GpsCoordinates coord = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(contentId);
				intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+coord.getGpsLat()+","+coord.getGpsLng())); 
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.getAppContext().startActivity(intent);
			}
		});
	}
	
	/**
	 * Like showOnRoutePlanner, but targets one coordinate row chosen by its id.
	 */
	public void showOnRoutePlannerToCoordinates(final int coordId) {
		Log.d(TAG, "open on google maps");
		
		new MyLocation(this, new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW); 
				GpsCoordinates coord = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(coordId);
				intent.setData(Uri.parse("http://maps.google.com/maps?saddr="+MyLocation.myLocation.getLatitude()+","+MyLocation.myLocation.getLongitude()+"&daddr="+coord.getGpsLat()+","+coord.getGpsLng())); 
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationContext.getAppContext().startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Sets the list page's location-ready flag before reloading. A different id opens a new
	 * activity with distance ordering and the current categories and search hits. The same id only
	 * reloads this page.
	 */
	public void showOnListPage(int contentId){
		
		
		CPList.locationReady = true;
		
		{
			if(mContentId != contentId){
				Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
				intent.putExtra(CONTENTID, contentId);
				intent.putExtra(QRCODE_NAVIGATED, false);
				intent.putExtra(KEY_CONTENT_ORDERING_ID, GPS_ORDERING_ID);
				if(selectedCategoryIds != null){
					intent.putIntegerArrayListExtra(KEY_SELECTED_CATEGORY_IDS, selectedCategoryIds);
				}
				if(resultListItemIds != null){
					intent.putIntegerArrayListExtra(KEY_RESULT_IDS, resultListItemIds);
				}
				startActivity(intent);
				
			}
			else{
				refreshContent();
			}
		}
	}

	/**
	 * Loads an image from the app path plus a separator, src and ".jpg", shows it full screen with
	 * the alt text, and closes when the image is tapped.
	 */
	public void linkPic(final String src, String alt) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_pic);

		TextView textView = (TextView) dialog.findViewById(R.id.text_view);
		textView.setText(alt);

		ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view);
		String uri = Path.combine(ApplicationContext.getAppPath(),
				File.separator + src + ".jpg");

		imageView.setImageURI(Uri.parse(uri));
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		dialog.show();
	}

	/**
	 * Only logs the call.
	 */
	public void playAudio() {
		Log.d(TAG, "playAudio");
	}

	/**
	 * Only logs the call.
	 */
	public void linkParent(){
		
		Log.d(TAG, "linkParent");
	}
	
	/**
	 * Only logs the call.
	 */
	public void linkChildren(){
		
		Log.d(TAG, "linkChildren");
	}
	
}
