/*
 * Drives one screen of the content viewer: a web view that shows a content page, a dynamic or
 * favourite list, an event list, an event or a calendar, chosen in loadContentData from the
 * content's type and the extras read in getIntentExtras. List pages are built in
 * loadDynamicListPage and loadEventListPage, which cache their results per ordering id in
 * orderedListItems and orderedEventListItems. The map, category, favourite and JavaScript helpers
 * later read those caches under the current contentOrderingId. Commands from the page arrive in
 * createWithNative and createWithLinkOrderType and mostly start other activities or rebuild the
 * page through refreshContent. Steps that need the device location wait for the permission through
 * locationRunnable and onRequestPermissionsResult, and myPostExecute moves the web view into the
 * header layout, sets up the menu button and reports empty or cut lists.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.CalendarHandler;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.FacebookShare;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.MyConn;
import hu.jalmetra.EContentViewer.MyCordovaWebViewClient;
import hu.jalmetra.EContentViewer.MyMyLocation;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.Pages.SearchPage;
import hu.jalmetra.EContentViewer.SendMessage;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.adapter.MyMultiChoiceAdapter;
import hu.jalmetra.EContentViewer.asynctask.FileDownload;
import hu.jalmetra.EContentViewer.bean.MyEvent;
import hu.jalmetra.EContentViewer.bean.PageParam;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.dao.MyContentDAO;
import hu.jalmetra.EContentViewer.dao.MyGpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.dao.PageParamDAO;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog3;
import hu.jalmetra.EContentViewer.games.LitterGameActivity;
import hu.jalmetra.EContentViewer.games.MemoryGameActivity;
import hu.jalmetra.EContentViewer.games.ScratchGameActivity;
import hu.jalmetra.EContentViewer.games.SliderGameActivity;
import hu.jalmetra.EContentViewer.menu.MenuHelper;
import hu.jalmetra.EContentViewer.pages.CPNativeEvent;
import hu.jalmetra.EContentViewer.pages.CPNativeEventList;
import hu.jalmetra.EContentViewer.pages.MyCPContent;
import hu.jalmetra.EContentViewer.pages.MyCPDynamicList;
import hu.jalmetra.dropdownmenu.MenuWindow;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Builds on ContentViewActivity and reads and sets its inherited state, such as mContentId, mLang,
 * mContent, mProject, mPage, contentOrderingId, selectedCategoryIds, resultListItemIds and
 * appView, so a change to one of these here affects every later hook that reads it.
 */
public class MyContentViewActivity extends ContentViewActivity {

    public static final String TAG = "MyContentViewActivity";
    /**
     * Date formats for the shared event texts: sdf writes the date of multi-day spans, sdfWithHour
     * the date and time of same-day events, whose midnight times are then stripped. Both use the
     * default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Loaded in getIntentExtras from eventInstanceId. listTimes reads it directly, so it holds a
     * value only when the intent named an existing event instance.
     */
    private EventInstance eventInstance;
    /**
     * The event of eventInstance, looked up in the instance's own event language. It stays null
     * when no instance was found, and openNativeSearchPage and contentPageMapHandler test for that
     * before using it.
     */
    private Event event;
    /**
     * Category group of this screen, taken from the intent or derived from the content's category.
     * It is passed on to the map and list screens and picks the group name in the e-mail text.
     */
    public int categoryGroup;
    public static final String KEY_CATEGORY_GROUP = "category_group";
    public static final String KEY_SEARCH_WORD = "search_word";
    /**
     * Container from the header layout that receives the web view in myPostExecute.
     */
    LinearLayout contentRoot;
    public static final String KEY_CITY_ID = "city_id";
    public static final String KEY_CITY_NAME = "city_name";
    /**
     * Set by loadDynamicListPage when more than LIMIT items were found and the list was cut to
     * LIMIT; myPostExecute then shows a warning instead of the list being silently short.
     */
    public boolean tooMuch;

    /**
     * Action held back until the location permission is granted; onRequestPermissionsResult runs
     * it after a fresh location reading. Each new request replaces the stored action, so only the
     * latest one runs.
     */
    private Runnable locationRunnable;

    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult to tell the two requests apart.
     */
    public static final int REQUEST_PERMISSION_LOCATION = 231;
    public static final int REQUEST_PERMISSION_CALENDAR = 232;

    /**
     * Drop-down menu anchored to the ivMenu icon. Its entries are set in myPostExecute by page
     * kind, and the web view's key handlers check whether it is showing.
     */
    MenuWindow<String> menuWindow;
    ImageView ivMenu;

    /**
     * Maximum number of list items shown
     */
    public static final int LIMIT = 500;


    /**
     * Search word, city id and city name from the intent. A non-empty word or a non-zero city id
     * switches loadDynamicListPage from the plain children query to search or city queries.
     */
    String searchWord;
    int cityId;
    String eventCityName;

    /**
     * Ordering ids that make loadDynamicListPage sort by distance instead of by a stored ordering:
     * ORDERING_TO_PLACE measures from contentPageLocation, ORDERING_TO_POSITION from the device
     * location, both within selectedDistance km, while the inherited GPS_ORDERING_ID uses the
     * device location with no limit.
     */
    public static final int ORDERING_TO_PLACE = 12345678;
    public static final int ORDERING_TO_POSITION = 91011121;

    /**
     * List items cached by content ordering
     */

    Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<Integer, ArrayList<Content>>();

    /**
     * Event instance ids cached by ordering id. loadEventListPage fills it;
     * createWithLinkOrderType checks which distance orderings are present and listPageMapHandler
     * sends the ids to the map.
     */
    Hashtable<Integer, ArrayList<Integer>> orderedEventListItems = new Hashtable<Integer, ArrayList<Integer>>();
    /**
     * Results of the latest event list load and of the latest dynamic or favourite list load.
     * myPostExecute reads them to report an empty result, which closes the screen after OK.
     */
    ArrayList<Integer> finalEventList;
    ArrayList<Content> finalList;


    /**
     * Returning false from both menu callbacks keeps the system options menu from showing; the
     * screen's menu is menuWindow, opened from the header icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Creates the web view with its key handling, gives it the first page and the base web
     * settings, and hands it with a MyCordovaWebViewClient and a CordovaChromeClient to the base
     * init.
     */
    @Override
    public void init() {

        Log.d(TAG, ">>>> init() called");

        /**
         * Web view that does not handle key events itself
         */

        MyWebView webView = new MyWebView(MyContentViewActivity.this) {
            // Returns the chrome client kept by the base MyWebView through getChromeClient, so
            // callers of getWebChromeClient get that same object.
            @Override
            public WebChromeClient getWebChromeClient() {
                return super.getChromeClient();
            }

            // Every branch returns false, so the web view consumes no key presses and the back and
            // menu keys go on to the activity; onKeyUp below behaves the same way.
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && menuWindow != null && menuWindow.isShowing()) {
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return false;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && menuWindow != null && menuWindow.isShowing()) {
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return false;
                } else {
                    return false;
                }
            }
        };
        webView.setFirstPage(mFirstPage);
        webView.bindButton(false);
        WebSettings settings = webView.getSettings();
        initWebSettings(settings);

        // Initialize
        init(webView, new MyCordovaWebViewClient(MyContentViewActivity.this, webView), new CordovaChromeClient(MyContentViewActivity.this, webView));
    }

    /**
     * Locks the screen to portrait, swaps in the header layout and moves the web view into it,
     * then sets the menu button by page kind, records content pages as last visited and shows the
     * empty or too-many dialogs for list pages.
     */
    @Override
    public void myPostExecute() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.header);
        contentRoot = (LinearLayout) this.findViewById(R.id.layout);

        /**
         * Remove webview from root parent and add to the new container
         */
        try {
            // A view can have only one parent, so appView is first taken out of root before it is
            // added to contentRoot. If either step throws, the trace is printed and setup goes on.
            root.removeView(this.appView);
            contentRoot.addView(this.appView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ivMenu = (ImageView) this.findViewById(R.id.iv_menu);

        // The window drops down from the menu icon with the menu background and divider drawables;
        // the icon's click listener opens it.
        menuWindow = new MenuWindow<String>(MyContentViewActivity.this, ivMenu);
        menuWindow.setBackground(R.drawable.menu_bg);
        menuWindow.setDivider(R.drawable.menu_divider);
        ivMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                menuWindow.show();
            }
        });

        if (mContent != null) {

            // The language's first page gets menu set 2 and ordinary content pages set 1; any
            // other content type, such as lists and events, hides the icon with GONE.
            if (mContentId == ApplicationContext.getFirstPageId(mLang)) {

                menuWindow.setMenu(MenuHelper.getMenu(MyContentViewActivity.this, 2));

            } else if (mContent.getType() == Enums.ContentType.CT_CONTENT) {

                // For these six content ids the icon becomes a back arrow, and the listener set
                // here replaces the one that opened the menu, so a tap finishes this screen
                // instead.
                if (mContentId == 236514 ||
                        mContentId == 236535 ||
                        mContentId == 236515 ||
                        mContentId == 236536 ||
                        mContentId == 236516 ||
                        mContentId == 236538) {

                    ivMenu.setImageResource(R.drawable.ic_back);
                    ivMenu.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            MyContentViewActivity.this.finish();
                        }
                    });


                } else {

                    menuWindow.setMenu(MenuHelper.getMenu(MyContentViewActivity.this, 1));
                }
            } else {

                ivMenu.setVisibility(View.GONE);
            }

            // Only content pages go into the last-pages list in preferences; lists, events and
            // calendars are not recorded.
            if (mContent.getType() == Enums.ContentType.CT_CONTENT) {
                MyPreferences.addLastPage(MyContentViewActivity.this, mContentId);
            }



            if(mContent.getType() == Enums.ContentType.CT_EVENTLIST && eventListType == Enums.EventListType.ALL_EVENT){

                // An empty event list (the one loadEventListPage fills) shows a message whose OK
                // closes this screen, since there is nothing to display. A truncated result only
                // warns.
                if(finalEventList == null || finalEventList.isEmpty()){


                    BaseDialog dialog = new BaseDialog(MyContentViewActivity.this, null, getResources()
                            .getString(R.string.btn_ok), null) {

                        @Override
                        public void onSend() {

                            dismiss();

                            MyContentViewActivity.this.finish();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }

                    };

                    dialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));

                    dialog.setHeaderColor(getResources().getColor(R.color.green_header));

                    dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));

                    dialog.show();

                } else {

                    if(tooMuch){

                        BaseDialog dialog = new BaseDialog(MyContentViewActivity.this, null, getResources()
                                .getString(R.string.btn_ok), null) {

                            @Override
                            public void onSend() {

                                dismiss();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }

                        };

                        dialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));

                        dialog.setHeaderColor(getResources().getColor(R.color.green_header));

                        dialog.setQuestion(getResources().getString(R.string.warning_too_much));

                        dialog.show();
                    }
                }
            }


            // Dynamic lists, the favourite view of one included since loadFavouritePage also fills
            // finalList, get the same two checks: nothing found closes the screen after OK, more
            // than LIMIT items only warns.
            if(mContent.getType() == Enums.ContentType.CT_DYNAMICLIST){

                if(finalList == null || finalList.isEmpty()){


                    BaseDialog dialog = new BaseDialog(MyContentViewActivity.this, null, getResources()
                            .getString(R.string.btn_ok), null) {

                        @Override
                        public void onSend() {

                            dismiss();

                            MyContentViewActivity.this.finish();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }

                    };

                    dialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));

                    dialog.setHeaderColor(getResources().getColor(R.color.green_header));

                    dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));

                    dialog.show();

                } else {


                    if(tooMuch){

                        BaseDialog dialog = new BaseDialog(MyContentViewActivity.this, null, getResources()
                                .getString(R.string.btn_ok), null) {

                            @Override
                            public void onSend() {

                                dismiss();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }

                        };

                        dialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));

                        dialog.setHeaderColor(getResources().getColor(R.color.green_header));

                        dialog.setQuestion(getResources().getString(R.string.warning_too_much));

                        dialog.show();
                    }
                }
            }

        }
    }


	/**
	 * Asks whether to turn on notifications. Yes registers, and only when a network is available,
	 * to the first channel of the list, so channels must hold at least one entry; No just closes
	 * the dialog.
	 */
	protected void showPushDialog(final ArrayList<PushChannel> channels){

		// Title and message come from the library's resources (EContentViewerLib.R), the button
		// texts from the app's own.
		String title = getResources().getString(hu.jalmetra.EContentViewerLib.R.string.notifications_title);
		String question = getResources().getString(hu.jalmetra.EContentViewerLib.R.string.notifications_msg);
		String buttonYes = getResources().getString(R.string.btn_yes);
		String buttonNo = getResources().getString(R.string.btn_no);

		BaseDialog dialog = new BaseDialog(MyContentViewActivity.this, title, buttonYes,
				buttonNo) {

			@Override
			public void onSend() {

				ApplicationContext.doWithNetOnly(MyContentViewActivity.this, new Runnable() {

					@Override
					public void run() {

						MyConn.registerToChannel(MyContentViewActivity.this, channels.get(0), mLang);
					}
				});
			}

			@Override
			public void onNegativeButtonClicked() {

				dismiss();
			}
		};

		dialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));
		dialog.setNegativeButtonColor(getResources().getColor(R.color.red_button));
		dialog.setHeaderColor(getResources().getColor(R.color.green_header));
		dialog.setQuestion(question);
		dialog.show();
	}

    /**
     * Runs the base method first, then reads this class's extras; the lookups below use mContentId
     * and eventInstanceId as the base method leaves them.
     */
    @Override
    public void getIntentExtras() {

        super.getIntentExtras();

        categoryGroup = getIntent().getIntExtra(KEY_CATEGORY_GROUP, 0);

        // A group of 0 means the intent named none; the group is then taken from the category of
        // the content itself.
        if (categoryGroup == 0) {
        	categoryGroup = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoryGroupByContentId(mContentId);
        }
        searchWord = getIntent().getStringExtra(KEY_SEARCH_WORD);

        cityId = getIntent().getIntExtra(KEY_CITY_ID, 0);

        eventCityName = getIntent().getStringExtra(KEY_CITY_NAME);

        // The instance is looked up once here and kept; its event is read in the instance's own
        // event language, unlike the other event lookups in this class, which use mLang.
        eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);

        if (eventInstance != null) {
            event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), eventInstance.getEventLang());
        }
    }

    /**
     * Walk pages are shown by MyGpxActivity: content id and language are handed over and this
     * screen finishes, so it does not stay on the back stack under the walk screen.
     */
    @Override
    public void walkPageHandler() {

        Intent intent = new Intent(MyContentViewActivity.this, MyGpxActivity.class);
        intent.putExtra("content_id", mContentId);
        intent.putExtra("lang", mLang);
        startActivity(intent);
        this.finish();
    }

    /**
     * Handles the native commands sent by the page
     */
    @Override
    public void createWithNative(String command) {

        // A search command looks like "search_page#5": the field after the first # is the category
        // group, and it must be present and an integer for parseInt.
        if (command.startsWith("search_page#")) {

            String finalStr = command;
            ArrayList<String> wordList = splitStr(finalStr);
            String str = "";
            if (wordList.size() > 1) {
                str = wordList.get(1);
            }
            openNativeSearchPage(Integer.parseInt(str));

        } else if (command.equalsIgnoreCase("sendMessage")) {

            showSendMessageDialog();
        } else if (command.equalsIgnoreCase("addToCalendar")) {

            // Adding to the calendar needs WRITE_CALENDAR. Without it only the request is made; a
            // grant triggers nothing in onRequestPermissionsResult, so the command has to come
            // again.
            if(hasCalendarPermission()){

                addToCalendar();

            } else {

                requestCalendarPermission();
            }
        } else if (command.equalsIgnoreCase("rate") == false) {

            if (command.equals("linkParent")) {

                linkParent();
            } else if (command.equalsIgnoreCase("linkChildren")) {

                linkChildren();
            } else if (command.equalsIgnoreCase("datetimes")) {

                listTimes();
            } else if (command.equalsIgnoreCase("game_slider")) {

                // Both slider commands open the same game activity and differ only in the type
                // extra, 111 or 112.
                launchSliderGame(111);
            } else if (command.equalsIgnoreCase("game_memory")) {

                launchMemoryGame();
            } else if (command.equalsIgnoreCase("game_slider_waste")) {

                launchSliderGame(112);
            } else if (command.equalsIgnoreCase("game_waste")){

                launchLitterGame();
            } else if (command.equalsIgnoreCase("game_footmark")){

                launchRadirGame();
            } else if (command.startsWith("quiz_selector")){

                startQuizLevelActivity();
            } else {

                super.createWithNative(command);
            }
        }
    }

    /**
     * Builds a MyEvent from the current instance, its event in mLang and the event's params, and
     * passes it to CalendarHandler.insertWithIntent. The address ends up as "city, address" and
     * the formatted start date is only logged. The instance, event and params rows must all exist.
     */
    private void addToCalendar(){

        MyEvent mEvent = new MyEvent();

        EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);

        Event event = EventDAO.getInstance(this)
                .selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);

        EventParams params = EventParamsDAO.getInstance(this)
                .selectByEventId(event.getEventId());


        String name = event.getTitle();
        String address = params.getAddress();

        Date date = new Date(eventInstance.getStart());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sDate = sdf.format(date);

        mEvent.name = name;
        mEvent.address = address;
        mEvent.from = eventInstance.getStart();
        mEvent.to = eventInstance.getEnd();
        mEvent.allDay = eventInstance.getAllDay();

        mEvent.address = params.getCity() + ", " + params.getAddress();

        Log.d(TAG, "timestamp: "+sDate);

        CalendarHandler.insertWithIntent(this, mEvent);
    }

    private void launchLitterGame(){

        Intent intent = new Intent(MyContentViewActivity.this, LitterGameActivity.class);
        startActivity(intent);
    }

    private void launchSliderGame(int type) {

        Intent intent = new Intent(MyContentViewActivity.this, SliderGameActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void launchMemoryGame() {

        Intent intent = new Intent(MyContentViewActivity.this, MemoryGameActivity.class);
        startActivity(intent);
    }

    private void launchRadirGame() {

        Intent intent = new Intent(MyContentViewActivity.this, ScratchGameActivity.class);
        startActivity(intent);
    }

    private void startQuizLevelActivity(){

        Intent intent = new Intent(MyContentViewActivity.this, QuizLevelActivity.class);
        intent.putExtra("lang", mLang);
        startActivity(intent);
    }

    /**
     * Opens the event page in a new instance of this activity, taking the page id for the app-wide
     * language from getAppLang rather than mLang. eventId names an event instance, whose own id is
     * read back for the EventID extra.
     */
    @Override
    public void createWithEventContent(int eventId) {

        Log.d(TAG, String.format(">>>>> createWithEventContent(%s)", eventId));
        EventInstance event = EventInstanceDAO.getInstance(MyContentViewActivity.this).getEventInstanceById(eventId);
        Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("EventID", event.getEventInstanceId());
        startActivity(intent);
    }

    /**
     * Splits on every #: "a#b#c" gives [a, b, c]. String.split drops trailing empty fields, so
     * "a#" gives just [a].
     */
    private ArrayList<String> splitStr(String str) {

        String[] array = str.split("#");
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {

            arrayList.add(array[i]);
        }

        return arrayList;
    }

    /**
     * Toggles this page in the favourites kept in preferences and mirrors the new state on the
     * page's fav button through JavaScript, without reloading the page.
     */
    @Override
    public void favouritesHandler() {

        if (MyPreferences.isFavouritePage(this, mContentId)) {

            MyPreferences.removeFavouritePage(this, mContentId);
            javaScriptContentPageRemoveFav();
        } else {

            MyPreferences.addFavouritePage(this, mContentId);
            javaScriptContentPageAddFav();
        }
    }

    /**
     * With no occasions for the current instance a one-button dialog says nothing was found;
     * otherwise OccasionsActivity gets the instance id and the event title. Both eventInstance and
     * event from getIntentExtras must be set.
     */
    private void listTimes() {

        Log.d(TAG, "listTimes()");

        if (eventInstance.getOccasions().isEmpty()) {

            BaseDialog d1 = new BaseDialog(this, getString(R.string.msg_no_result_found), getString(R.string.back), null) {

                @Override
                public void onSend() {

                    dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            };
            d1.setPositiveButtonColor(getResources().getColor(R.color.green_header));
            d1.show();

        } else {

            Intent intent = new Intent(MyContentViewActivity.this, OccasionsActivity.class);
            intent.putExtra("eventInstanceId", eventInstance.getEventInstanceId());
            intent.putExtra("title", event.getTitle());
            startActivity(intent);
        }
    }

    /**
     * Asks for a search word in the search dialog, with the group's hint (groups 1, 2, 3 and 5;
     * any other group gets none). A word of 3 or more characters opens the project's search page
     * listing the items of the group's categories whose search text contains it.
     */
    private void openNativeSearchPage(final int categoryGroup) {

        // The intent is built before the dialog and completed in the search button handler; the
        // search page opens as a new instance of this activity with its own content id and page
        // type ptSearch.
        final Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
        intent.putExtra(CONTENTID, mProject.getSearch_page());
        intent.putExtra(PAGETYPE, Enums.PageType.ptSearch);
        intent.putExtra("group", categoryGroup);
        intent.putExtra("lang", mLang);
        if (event != null) {
            intent.putExtra("eventId", event.getEventId());
        }

        String hint = null;

        if (categoryGroup == 1) {
            hint = getString(R.string.hint_services);
        } else if (categoryGroup == 2) {
            hint = getResources().getString(R.string.hint_sightseeing);
        } else if (categoryGroup == 3) {
            hint = getResources().getString(R.string.hint_accomodation);
        } else if (categoryGroup == 5) {
            hint = getResources().getString(R.string.hint_events);
        } else if(categoryGroup == 6){
            hint = null;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search);
        final EditText word = (EditText) dialog.findViewById(R.id.search_textbox);

        if(hint != null){
            intent.putExtra("hint", hint);
            word.setHint(hint);
        }

        dialog.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String value = word.getText().toString();
                // Fewer than 3 characters only show a toast, and the dialog closes either way:
                // "ab" toasts, "abc" opens the search page.
                if (value.length() < 3) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_too_short), Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra(KEY_SEARCH_WORD, value);
                    intent.putExtra(KEY_CATEGORY_GROUP, categoryGroup);
                    // All category ids of the group and the search page's default ordering go with
                    // the word, so the new screen queries within the whole group in that ordering.
                    intent.putIntegerArrayListExtra(KEY_SELECTED_CATEGORY_IDS, ContentCategoryDAO
                            .getInstance(MyContentViewActivity.this).selectCategoryIdsByGroup(mLang, categoryGroup));
                    intent.putExtra(KEY_CONTENT_ORDERING_ID, ContentDAO.getInstance(MyContentViewActivity.this)
                            .selectDefaultOrdering(mProject.getSearch_page(), mLang));
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the file already downloaded for this content, or downloads it with FileDownload by the
     * result of Conn.isOnline(): 1 downloads at once, 2 downloads only when
     * ApplicationContext.isUseMobileData() is true, and 2 without that or 0 shows a
     * NetCheckDialog3 offering Wi-Fi settings or a retry; any other value does nothing.
     */
    @Override
    public void saveOrShowFile(String url) {

        // The downloaded-files table is created on demand before its first query, so the path
        // lookup below always has a table to read.
        if (!DownloadedFileDAO.getInstance(ApplicationContext.getAppContext())
                .checkIfTableExist()) {

        	DownloadedFileDAO.getInstance(ApplicationContext.getAppContext())
                    .createDownloadedFilesTable();
        }

        String filePath = DownloadedFileDAO.getInstance(ApplicationContext.getAppContext())
                .selectImgPathByContentId(mContentId);

        if (Toolkit.isNullOrEmpty(filePath)) {

            int conn = Conn.isOnline();

            if (conn == 1) {

                new FileDownload(MyContentViewActivity.this, url, mContentId)
                        .execute();
            } else if (conn == 2) {

                if (ApplicationContext.isUseMobileData()) {

                    new FileDownload(MyContentViewActivity.this, url, mContentId)
                            .execute();
                } else {

                    new NetCheckDialog3(MyContentViewActivity.this) {

                        @Override
                        public void onSettings() {

                            MyContentViewActivity.this.startActivity(new Intent(
                                    android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }

                        @Override
                        public void onAgain() {

                            new FileDownload(MyContentViewActivity.this, url,
                                    mContentId).execute();

                        }
                    }.show();

                }

            } else if (conn == 0) {

                new NetCheckDialog3(MyContentViewActivity.this) {

                    @Override
                    public void onSettings() {

                        MyContentViewActivity.this.startActivity(new Intent(
                                android.provider.Settings.ACTION_WIFI_SETTINGS));

                    }

                    @Override
                    public void onAgain() {

                        new FileDownload(MyContentViewActivity.this, url,
                                mContentId).execute();
                    }
                }.show();
            }
        } else {

            showFile(filePath);
        }
    }

    public void showFile(String filePath) {

        if (filePath.endsWith(".pdf") || filePath.endsWith(".PDF")) {

            if (checkPdfReader()) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filePath), "application/pdf");
                startActivity(intent);

            }
        } else {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + filePath), "image/*");
            startActivity(intent);
        }
    }

    /**
     * Returns true when some activity can view application/pdf. Otherwise it shows a dialog whose
     * Yes opens a store page from a market link, and returns false at once without waiting for the
     * answer.
     */
    public boolean checkPdfReader() {

        Intent checkPdfIntent = new Intent("android.intent.action.VIEW");
        checkPdfIntent.setType("application/pdf");

        boolean hasPdfReader = true;

        if (!isAvailable(ApplicationContext.getAppContext(), checkPdfIntent)) {

            String title = "PDF";
            String buttonYes = getResources().getString(R.string.btn_yes);
            String buttonCancel = getResources().getString(R.string.btn_cancel);
            String question = getResources().getString(R.string.msg_app_not_found);

            BaseDialog dialog = new BaseDialog(MyContentViewActivity.this, title, buttonYes,
                    buttonCancel) {

                @Override
                public void onSend() {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    MyContentViewActivity.this.startActivity(intent);
                }

                @Override
                public void onNegativeButtonClicked() {

                    dismiss();
                }
            };

            dialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));
            dialog.setNegativeButtonColor(getResources().getColor(R.color.red_button));
            dialog.setHeaderColor(getResources().getColor(R.color.green_header));
            dialog.setQuestion(question);
            dialog.show();
            hasPdfReader = false;
        }

        return hasPdfReader;
    }

    /**
     * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY, the same
     * matching an implicit startActivity uses.
     */
    public static boolean isAvailable(Context ctx, Intent intent) {

        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Lets the user choose a radius of 10, 20 or 30 km and which category groups to include, then
     * opens the dynamic list page given by getLatnivalokDinamikusListalap, ordered by distance
     * from this page's place with ORDERING_TO_PLACE. selectedDistance starts at 10 to match the
     * initial progress 0.
     */
    public void contentPageDistanceDialog() {

        selectedDistance = 10;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ml_dialog_contentpage_map);

        // checkboxes
        final MyCheckBox chbLatnivalok = (MyCheckBox) dialog.findViewById(R.id.cb_latnivalok);
        // All five groups start checked; each one unchecked drops that group's categories from the
        // list the OK button builds.
        chbLatnivalok.setChecked(true);
        chbLatnivalok.setDrawable(hu.jalmetra.EContentViewerLib.R.drawable.cb_checked,
                hu.jalmetra.EContentViewerLib.R.drawable.cb_unchecked);
        final MyCheckBox chbEsemenyek = (MyCheckBox) dialog.findViewById(R.id.cb_esemenyek);
        chbEsemenyek.setChecked(true);
        chbEsemenyek.setDrawable(hu.jalmetra.EContentViewerLib.R.drawable.cb_checked,
                hu.jalmetra.EContentViewerLib.R.drawable.cb_unchecked);
        final MyCheckBox chbSzorakozas = (MyCheckBox) dialog.findViewById(R.id.cb_szorakozas);
        chbSzorakozas.setChecked(true);
        chbSzorakozas.setDrawable(hu.jalmetra.EContentViewerLib.R.drawable.cb_checked,
                hu.jalmetra.EContentViewerLib.R.drawable.cb_unchecked);
        final MyCheckBox chbSzallashelyek = (MyCheckBox) dialog.findViewById(R.id.cb_szallasok);
        chbSzallashelyek.setChecked(true);
        chbSzallashelyek.setDrawable(hu.jalmetra.EContentViewerLib.R.drawable.cb_checked,
                hu.jalmetra.EContentViewerLib.R.drawable.cb_unchecked);
        final MyCheckBox chbVendeglatohelyek = (MyCheckBox) dialog
                .findViewById(R.id.cb_vendeglatohelyek);
        chbVendeglatohelyek.setChecked(true);
        chbVendeglatohelyek.setDrawable(hu.jalmetra.EContentViewerLib.R.drawable.cb_checked,
                hu.jalmetra.EContentViewerLib.R.drawable.cb_unchecked);

        // end checkboxes

        TextView tv10 = (TextView) dialog.findViewById(R.id.tv10p);
        TextView tv20 = (TextView) dialog.findViewById(R.id.tv20p);
        TextView tv30 = (TextView) dialog.findViewById(R.id.tv30p);

        final ArrayList<TextView> tvList = new ArrayList<TextView>();

        tvList.add(tv10);
        tvList.add(tv20);
        tvList.add(tv30);

        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar_2);

        // Progress 0, 1 and 2 map to 10, 20 and 30 km in onStopTrackingTouch and when a label is
        // tapped. The labels in tvList use the same indexes.
        seekBar.setMax(2);
        seekBar.setProgress(0);

        tvList.get(0).setTextColor(getResources().getColor(hu.jalmetra.EContentViewerLib.R.color.ml_orange));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int value = seekBar.getProgress();

                switch (value) {

                    case 0:
                        selectedDistance = 10;
                        break;

                    case 1:
                        selectedDistance = 20;
                        break;

                    case 2:
                        selectedDistance = 30;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Highlights the label at the new progress and resets the other two; the loop
                // bound 3 matches the size of tvList and the seek bar maximum of 2.
                tvList.get(progress).setTextColor(getResources().getColor(hu.jalmetra.EContentViewerLib.R.color.ml_orange));

                for (int i = 0; i < 3; i++) {

                    if (i != progress) {

                        tvList.get(i).setTextColor(
                                getResources().getColor(hu.jalmetra.EContentViewerLib.R.color.dialog_text));
                    }
                }
            }
        });
        for (int i = 0; i < tvList.size(); i++) {

            final int index = i;
            TextView tv = tvList.get(i);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    seekBar.setProgress(index);
                    // A label tap sets both values: index 1 gives progress 1 and 10 * 2 = 20 km.
                    // Progress set from code calls onProgressChanged but not onStopTrackingTouch,
                    // so the distance is set here directly.
                    selectedDistance = 10 * (index + 1);
                }
            });
        }
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                contentPageLocation = new Location("");
                GpsCoordinates coords = new GpsCoordinates();

                // On the event page the place is the event's latitude and longitude in mLang,
                // which needs a valid eventInstanceId; other pages use the stored coordinates of
                // this content.
                if (mContentId == MyApplicationContext.getEventPageId(mLang)) {

                    EventInstance eventInstance = EventInstanceDAO
                            .getInstance(MyContentViewActivity.this).getEventInstanceById(
                                    eventInstanceId);

                    Event event = EventDAO.getInstance(MyContentViewActivity.this)
                            .selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);

                    coords.setGpsLat(event.getLatitude());
                    coords.setGpsLng(event.getLongitude());

                } else {

                    coords = GpsCoordinatesDAO
                            .getInstance(ApplicationContext.getAppContext())
                            .selectByContentId(mContentId, mLang);
                }

                ArrayList<ContentCategory> categoryList = new ArrayList<ContentCategory>();

                if (chbEsemenyek.isChecked()) {

                    categoryList.addAll(MyApplicationContext.getCategoryList(
                            CategoryGroup.CG_Esemenyek, mLang));
                }

                if (chbLatnivalok.isChecked()) {

                    categoryList.addAll(MyApplicationContext.getCategoryList(
                            CategoryGroup.CG_Latnivalok, mLang));

                }

                if (chbSzallashelyek.isChecked()) {

                    categoryList.addAll(MyApplicationContext.getCategoryList(
                            CategoryGroup.CG_Szallashelyek, mLang));
                }

                if (chbSzorakozas.isChecked()) {

                    categoryList.addAll(MyApplicationContext.getCategoryList(
                            CategoryGroup.CG_Szabadido, mLang));
                }

                if (chbVendeglatohelyek.isChecked()) {

                    categoryList.addAll(MyApplicationContext.getCategoryList(
                            CategoryGroup.CG_Vendeglatohelyek, mLang));

                }

                // Also stored in the inherited selectedCategoryIds, so later list queries on this
                // screen use the new selection as well.
                selectedCategoryIds = new ArrayList<Integer>();

                for (ContentCategory cc : categoryList) {

                    selectedCategoryIds.add(cc.getId());
                }

                // The list opens in a new screen; the place goes as lat and lng extras, the radius
                // in km as selected_distance and the ordering as ORDERING_TO_PLACE.
                Intent intent = new Intent(MyContentViewActivity.this,
                        ApplicationContext.getContentViewActivityClass());

                intent.putExtra("selected_category_ids", selectedCategoryIds);

                intent.putExtra("ContentID", MyApplicationContext.getLatnivalokDinamikusListalap(mLang));

                intent.putExtra("PageType", Enums.PageType.ptContent);

                intent.putExtra("qrcode_navigated", false);

                intent.putExtra("lat", coords.getGpsLat());

                intent.putExtra("lng", coords.getGpsLng());

                intent.putExtra("content_ordering_id", MyContentViewActivity.ORDERING_TO_PLACE);

                intent.putExtra("selected_distance", selectedDistance);

                startActivity(intent);

                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * Handles an ordering choice from the page: -1 orders by distance, -2 opens the distance
     * dialog on ordinary lists and does nothing on the event list, and any other id is a stored
     * ordering applied with refreshContent. For -1 a list already cached under a distance ordering
     * is reused; otherwise the location is read first, after the permission is asked for when
     * needed.
     */
    @Override
    public void createWithLinkOrderType(int id) {

        if (mContentId == MyApplicationContext.getEventListPageId(mLang)) {

            if (id == -1) {

                // Event list: a cached GPS or place list is reused under its own ordering, while a
                // cached position list switches the ordering to GPS_ORDERING_ID.
                if (orderedEventListItems.get(GPS_ORDERING_ID) != null) {

                    contentOrderingId = GPS_ORDERING_ID;
                    refreshContent();
                } else if (orderedEventListItems.get(ORDERING_TO_PLACE) != null) {
                    contentOrderingId = ORDERING_TO_PLACE;
                    refreshContent();
                } else if (orderedEventListItems.get(ORDERING_TO_POSITION) != null) {

                    contentOrderingId = GPS_ORDERING_ID;
                    refreshContent();

                } else {

                    // No distance list is cached yet: a location reading comes first and the page
                    // is refreshed under GPS ordering once it arrives, directly or after the
                    // permission grant.
                    if (hasLocationPermission()) {

                        new MyMyLocation(this, new Runnable() {

                            @Override
                            public void run() {

                                contentOrderingId = GPS_ORDERING_ID;
                                refreshContent();
                            }
                        }, null, null);

                    } else {

                        locationRunnable = new Runnable() {

                            @Override
                            public void run() {

                                contentOrderingId = GPS_ORDERING_ID;
                                refreshContent();
                            }
                        };

                        requestLocationPermission();
                    }
                }

            } else if (id == -2) {

            } else {

                contentOrderingId = id;
                refreshContent();
            }

        } else {

            if (id == -1) {

                if (orderedListItems.get(GPS_ORDERING_ID) != null) {

                    contentOrderingId = GPS_ORDERING_ID;
                    refreshContent();

                } else if (orderedListItems.get(ORDERING_TO_PLACE) != null) {

                    contentOrderingId = ORDERING_TO_PLACE;
                    refreshContent();

                } else if (orderedListItems.get(ORDERING_TO_POSITION) != null) {

                    contentOrderingId = ORDERING_TO_POSITION;
                    refreshContent();

                } else {

                    // The ordering is set before the location arrives, so showOnListPage, which
                    // refreshes in place when the content id is unchanged, rebuilds this page
                    // under GPS ordering.
                    contentOrderingId = GPS_ORDERING_ID;

                    if (hasLocationPermission()) {

                        new MyMyLocation(this, new Runnable() {

                            @Override
                            public void run() {

                                showOnListPage(mContentId);
                            }
                        }, null, null);
                    } else {

                        locationRunnable = new Runnable() {

                            @Override
                            public void run() {

                                showOnListPage(mContentId);
                            }
                        };

                        requestLocationPermission();
                    }
                }
            } else if (id == -2) {

                contentPageDistanceDialog();
            } else {

                contentOrderingId = id;
                refreshContent();
            }

        }
    }

    @Override
    public PageBase loadContentPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new MyCPContent(mContentId, mLang);
    }

    /**
     * Sets mContent, mProject, mLang and mPage. Content id 0 means no page was requested, and the
     * default project's start page is shown as a project list. Otherwise the content type picks
     * the page, and for event lists eventListType chooses among calendar, all, day, own,
     * content-linked, single and project events.
     */
    @Override
    protected void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

        PageFactory pf = ApplicationContext.getPageFactory();

        if (mContentId == 0) {
            int projectID = ProjectDAO.getInstance(MyContentViewActivity.this).getDefaultProject();
            Project project = ProjectDAO.getInstance(MyContentViewActivity.this).selectByPriKey(projectID, mLang);
            if (project != null) {

                // The project found becomes mProject and its start page the content; when none is
                // found mContentId stays 0 and no content is loaded.
                mContentId = project.getStart_page();
                mProject = project;
            }

            if (mContentId > 0) {

                mContent = ContentDAO.getInstance(MyContentViewActivity.this).selectByPriKey(mContentId, mLang);
            }

            mPage = pf.createPage(Enums.PageType.ptProjectList, mContentId, mLang);

        } else {

            if (mContentId > 0) {

                mContent = ContentDAO.getInstance(MyContentViewActivity.this).selectByPriKey(mContentId, mLang);

                if (mContent != null) {

                    mProject = ProjectDAO.getInstance(MyContentViewActivity.this).selectByPriKey(mContent.getProjectId(), mLang);

                    // The project's language wins over the requested one: content stored under a
                    // project in another language switches mLang for every later lookup on this
                    // screen.
                    if (mProject != null && mProject.getLang() != mLang) {

                        mLang = mProject.getLang();

                    }
                }
            }

            if (mContent != null) {

                if (mContent.getType() == Enums.ContentType.CT_LIST
                        || mContent.getType() == Enums.ContentType.CT_DYNAMICLIST) {
                    // checkIfListItemsHasGpsCoordinates is overridden in this class to return
                    // true.
                    listItemsHasGpsCoordinates = checkIfListItemsHasGpsCoordinates(mContentId, mLang);

                    // The ids of the pages a list links to are cached app-wide once per content id
                    // in parentNextPages; later visits to the same list skip the query.
                    if (ApplicationContext.parentNextPages.get(mContentId, null) == null) {

                        ArrayList<Integer> nextPageIds = ContentDAO.getInstance(
                                ApplicationContext.getAppContext())
                                .selectNextPageIdsByContentId(mContentId, mLang);
                        ApplicationContext.parentNextPages.append(mContentId, nextPageIds);
                    }
                }

                if (mContent.getType() == Enums.ContentType.CT_CONTENT) {

                    mPage = loadContentPage();

                } else if (mContent.getType() == Enums.ContentType.CT_WALKPAGE) {

                    // Walk pages leave mPage unset and hand over to MyGpxActivity, which finishes
                    // this screen.
                    walkPageHandler();
                } else if (mContent.getType() == Enums.ContentType.CT_DYNAMICLIST) {

                    if (mPageType == Enums.PageType.ptFavourite) {

                        mPage = loadFavouritePage();

                    } else {

                        mPage = loadDynamicListPage();
                    }
                } else if (mContent.getType() == Enums.ContentType.CT_LIST) {

                    if (mPageType == Enums.PageType.ptFavourite) {

                        mPage = loadFavouritePage();

                    } else {

                        mPage = loadListPage();
                    }
                } else if (mContent.getType() == Enums.ContentType.CT_EVENTLIST) {

                    // An event list type of -1 shows the project's calendar page for eventDay
                    // instead of a list.
                    if (eventListType == -1) {

                        mPage = new CPCalendar(mProject.getCalendar_page(), mLang, eventDay);


                    } else if (eventListType == Enums.EventListType.ALL_EVENT) {

                        mPage = loadEventListPage();

                    } else if (eventListType == Enums.EventListType.DAY_EVENT) {

                        mPage = loadDayEventPage();

                    } else if (eventListType == Enums.EventListType.MY_EVENT) {

                        mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType);

                    } else if (eventListType == Enums.EventListType.CONTENT_EVENT) {

                        mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, mContentId);

                    } else if (eventListType == Enums.EventListType.EVENT_CONTENT) {

                        int eventPage = mProject.getEvent_page();

                        // A project with no event page of its own (0) shows the event on the
                        // current content id.
                        if (eventPage == 0) {

                            eventPage = mContentId;
                        }

                        mPage = new CPEvent(eventInstanceId, eventPage, mLang);

                    } else if (eventListType == Enums.EventListType.PROJECT_EVENTS) {

                        mPage = new CPEventList(mProject.getEvent_list_page(), mLang,
                                eventListType, eventDay);

                    } else {

                        mPage = PageFactory.getInstance().createPage(Enums.PageType.ptContent,
                                mContentId, mLang);
                    }
                } else if (mContent.getType() == Enums.ContentType.CT_EVENT) {

                    // Single events use the same event page rule, but with the CPNativeEvent page
                    // class.
                    int eventPage = mProject.getEvent_page();

                    if (eventPage == 0) {

                        eventPage = mContentId;
                    }

                    mPage = new CPNativeEvent(eventInstanceId, eventPage, mLang);

                } else {

                    mPage = pf.createPage(mPageType, mContentId, mLang);
                }
            }

        }
    }

    @Override
    public PageBase loadFavouritePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

        Log.d("MyContentViewActivity", "loadFavouritePage");

        // The favourite page lists the list items of the pages marked as favourites; an empty
        // finalList makes myPostExecute report that nothing was found.
        finalList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(MyPreferences.getFavouriteListItems(this, mLang), mLang);

        // contentOrderingId goes along to the page, but the favourite list is not put into
        // orderedListItems, unlike the results of loadDynamicListPage.
        PageBase pageBase = new MyCPDynamicList(mContentId, mLang, finalList, contentOrderingId);
        return pageBase;
    }

    /**
     * Lists the related instances passed by linkParent/linkChildren, otherwise the event instances
     * from now on. finalEventList is what myPostExecute checks for an empty
     * result. The page gets the same scroll script as the dynamic list.
     */
    public PageBase loadEventListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

        finalEventList = getIntent().getBooleanExtra("sibling", false) ? getIntent().getIntegerArrayListExtra("siblingIds")
                : EventInstanceDAO.getInstance(MyContentViewActivity.this).selectEventInstanceIdsFromNow();
        // Kept under the current ordering so listPageMapHandler can send exactly these instances
        // to the map and createWithLinkOrderType can see which orderings are cached.
        orderedEventListItems.put(contentOrderingId, finalEventList);

        PageBase pageBase = new CPNativeEventList(mContentId, mLang, finalEventList);
        // Endless-scroll script: i starts at 10, and each time the page reaches the bottom
        // LIST.collectItems(i) is called. Every insert(html) appends to the ul and adds 1 to i, so
        // after five inserts the next call passes 15.
        pageBase.setContentPart(Enums.PagePartName.ptnScript, new String(
                "var i = 10; \n"
                        + "$(window).scroll(function(){\t\t\n"
                        + "LIST.debug(i);\n"
                        + "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n"
                        + "\t\t\tLIST.collectItems(i);\n"
                        + "\t\t\tconsole.log('*** '+i);\n"
                        + "\t\t}});\n"
                        + "function insert(html){\t\n"
                        + "\t\t$('ul').append(html);\t\n"
                        + "\t\ti++; \n"
                        + "}\t\n"));
        return pageBase;
    }

    /**
     * Builds finalList for the current contentOrderingId and wraps it in a MyCPDynamicList. A list
     * cached for that ordering is reused unchanged. Distance orderings compute and sort distances;
     * kept result ids are reordered by a stored ordering; otherwise the city, search word or plain
     * children query is used. Fresh results are capped at LIMIT, get element ids for their buttons
     * and go into the cache.
     */
    @Override
    public PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {

        finalList = new ArrayList<Content>();

        if (orderedListItems.get(contentOrderingId) != null) {

            finalList = orderedListItems.get(contentOrderingId);

        } else {


            if (contentOrderingId == ORDERING_TO_POSITION
                    || contentOrderingId == ORDERING_TO_PLACE
                    || contentOrderingId == GPS_ORDERING_ID) {

                // TreeMap keyed by distance in metres keeps the items sorted nearest first; its
                // values are content ids.
                TreeMap<Float, Integer> distanceList = new TreeMap<Float, Integer>();


                ArrayList<Integer> listItemIds = null;


                // With a search word the candidates are the search hits; under GPS_ORDERING_ID
                // they are replaced just below by the default-ordering list.
                if(!Toolkit.isNullOrEmpty(searchWord)){

                    listItemIds = MyContentDAO.getInstance(ApplicationContext.getAppContext())
                            .selectListItemIdsBySearchWord(
                                    selectedCategoryIds,
                                    mLang,
                                    searchWord,
                                    mContentId,
                                    contentOrderingId);

                }

                // GPS ordering takes its candidates from the list cached under the default
                // ordering, so that list must already have been built on this screen; the loop
                // needs it to be non-null.
                if(contentOrderingId == GPS_ORDERING_ID){


                    ArrayList<Content> listItems = orderedListItems
                            .get(ContentDAO.getInstance(ApplicationContext.getAppContext())
                            .selectDefaultOrdering(mContentId, mLang));

                    listItemIds = new ArrayList<Integer>();

                    for (Content content : listItems) {

                        listItemIds.add(content.getId());
                    }
                }

                ArrayList<GpsCoordinates> coordsList;

                GpsCoordinates coords;

                // Without candidate ids the database selects by distance from a reference point:
                // contentPageLocation for ORDERING_TO_PLACE and the last device location
                // otherwise. With no reference point the result is empty.
                if(listItemIds == null){

                    Location location = new Location("");
                    if(contentOrderingId == ORDERING_TO_PLACE){

                        location = contentPageLocation;

                    } else {

                        location = MyMyLocation.myLocation;
                    }


                    if (location == null) {

                        coordsList = new ArrayList<GpsCoordinates>();

                    } else {

                        coordsList = MyGpsCoordinatesDAO.getInstance(
                                ApplicationContext.getAppContext())
                                .selectWithDistance(mContentId, mLang,
                                        selectedCategoryIds, location, selectedDistance);
                    }
                } else {

                    // query in chunks to stay under the SQLite variable limit
                    if (listItemIds.size() >= 999) {

                        // Chunks hold 998 ids: for 2000 ids the loop queries indexes 0 to 997,
                        // then 998 to 1995, then 1996 to 1999, with k capped at the list size.
                        coordsList = new ArrayList<GpsCoordinates>();

                        int i = 0;
                        int k = 998;

                        while (i < listItemIds.size()) {

                            ArrayList<Integer> contentIdsPart = new ArrayList<Integer>();

                            for (int j = i; j < k; j++) {

                                contentIdsPart.add(listItemIds.get(j));
                            }

                            coordsList.addAll(GpsCoordinatesDAO
                                    .getInstance(ApplicationContext.getAppContext())
                                    .selectByContentIds(contentIdsPart, mLang));

                            i = k;
                            k = k + 998;

                            if (k > listItemIds.size())
                                k = listItemIds.size();
                        }

                    } else {

                        coordsList = GpsCoordinatesDAO
                                .getInstance(ApplicationContext.getAppContext())
                                .selectByContentIds(listItemIds, mLang);
                    }
                }

                // Null entries are skipped. Distances come from Location.distanceTo in metres,
                // measured from the device location for GPS and position orderings and from
                // contentPageLocation for the place ordering.
                for (int i = 0; i < coordsList.size(); i++) {

                    coords = coordsList.get(i);

                    if (coords != null) {

                        Location location = new Location("");
                        location.setLatitude(coords.getGpsLat());
                        location.setLongitude(coords.getGpsLng());
                        float distance;

                        if (contentOrderingId == GPS_ORDERING_ID
                                || contentOrderingId == MyContentViewActivity.ORDERING_TO_POSITION) {

                            distance = MyMyLocation.myLocation.distanceTo(location);

                        } else {

                            distance = contentPageLocation.distanceTo(location);
                        }


                        // GPS ordering keeps every item; the other two keep items within
                        // selectedDistance km. With 20 the limit is 20000 m, so an item at 20400 m
                        // is dropped.
                        if (contentOrderingId == GPS_ORDERING_ID
                                || (selectedDistance * 1000) >= distance) {

                            // Equal distances would overwrite each other in the map, so the key is
                            // raised by 1 m until it is free: two items at 350.0 m are stored at
                            // 350.0 and 351.0 and shown as 350 m and 351 m.
                            while (distanceList.get(distance) != null)
                                distance++;

                            distanceList.put(distance, coords.getContentId());
                        }
                    }
                }


                ArrayList<Integer> contentIds = new ArrayList<Integer>();

                for (int contentId : distanceList.values()) {

                    contentIds.add(contentId);
                }

                ArrayList<Content> orderedList = new ArrayList<Content>();

                // The content rows are fetched by these ids with the same 998-id chunking as the
                // coordinates above.
                if (contentIds.size() >= 999) {

                    int i = 0;
                    int k = 998;

                    while (i < contentIds.size()) {

                        ArrayList<Integer> contentIdsPart = new ArrayList<Integer>();

                        for (int j = i; j < k; j++) {

                            contentIdsPart.add(contentIds.get(j));
                        }

                        orderedList.addAll(ContentDAO
                                .getInstance(ApplicationContext.getAppContext())
                                .selectAllByPriKey(contentIdsPart, mLang));

                        i = k;
                        k = k + 998;

                        if (k > contentIds.size())
                            k = contentIds.size();
                    }

                } else {

                    orderedList = ContentDAO.getInstance(ApplicationContext.getAppContext())
                            .selectAllByPriKey(contentIds, mLang);
                }

                // The map is walked again in distance order and each id is matched against the
                // fetched rows, so finalList follows the distance order whatever order the rows
                // came in; ids with no row are left out.
                for (Map.Entry<Float, Integer> entry : distanceList.entrySet()) {

                    Integer value = entry.getValue();
                    Float distance = entry.getKey();

                    for (Content ct : orderedList) {

                        if (value == ct.getId()) {

                            String contentStart = ct.getContent_start();
                            String dist;

                            // From 1000 m on the label is in km with one decimal in the default
                            // locale, so 1234.5 m becomes 1.2 km; below that it is whole metres
                            // with the fraction cut off, so 850.7 m becomes 850 m. The label
                            // replaces @DISTANCE@ in the item's start HTML.
                            if ((distance.floatValue() / 1000) >= 1) {

                                dist = String.format("%.1f", distance.floatValue() / 1000) + " km";

                            } else {

                                dist = (int) (distance.floatValue()) + " m";
                            }

                            if (contentStart != null) {
                            contentStart = contentStart.replace("@DISTANCE@", dist);
                            ct.setContent_start(contentStart);

                            // make the distance label visible
                            contentStart = ct.getContent_start().replace("distance_hide", "distance");
                            ct.setContent_start(contentStart);
                            }

                            finalList.add(ct);
                            break;
                        }
                    }
                }

                // Place and position results keep their ids in resultListItemIds, so a later
                // change of ordering reorders exactly these items and showOnListPage passes them
                // on as result_ids.
                if (contentOrderingId == ORDERING_TO_POSITION
                        || contentOrderingId == MyContentViewActivity.ORDERING_TO_PLACE) {

                    resultListItemIds = new ArrayList<Integer>();

                    for (int i = 0; i < finalList.size(); i++) {

                        resultListItemIds.add(finalList.get(i).getId());
                    }
                }

            } else if (resultListItemIds != null) {

                // Reorders an earlier distance result, or ids passed in by intent, under a normal
                // ordering (0, as the search dialog passes it, is the default), limited to the
                // selected categories.
                if (contentOrderingId == 0) {
                    contentOrderingId = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId, mLang);
                }
                finalList = ContentDAO.getInstance(ApplicationContext.getAppContext())
                        .getContentsOrderedAndSelected(mContentId, mLang, contentOrderingId,
                                resultListItemIds, selectedCategoryIds);

            } else {

                // A city id from the intent limits the list to that city, with or without the
                // search word.
                if (cityId != 0) {

                    if(Toolkit.isNullOrEmpty(searchWord)){

                        finalList = ContentDAO.getInstance(ApplicationContext.getAppContext())
                                .selectListItemsByCity(cityId, mLang, mContentId, contentOrderingId,
                                        selectedCategoryIds);
                    } else {

                        finalList = ContentDAO.getInstance(ApplicationContext.getAppContext())
                                .selectListItemsByCityAndSearchWord(cityId, mLang, mContentId, contentOrderingId,
                                        selectedCategoryIds, searchWord);
                    }
                } else if(!Toolkit.isNullOrEmpty(searchWord)){

                    finalList = MyContentDAO.getInstance(ApplicationContext.getAppContext())
                            .selectListItemsBySearchWord(
                                    selectedCategoryIds,
                                    mLang,
                                    searchWord,
                                    mContentId,
                                    contentOrderingId);
                } else {

                    // Plain list: ordering 0 becomes the content's default ordering and an unset
                    // category selection the content's default categories, before the children of
                    // this list page are fetched. The result is cached under that default ordering
                    // id, which is where the GPS ordering path looks for it.
                    if (contentOrderingId == 0) {

                        contentOrderingId = ContentDAO.getInstance(ApplicationContext.getAppContext())
                                .selectDefaultOrdering(mContentId, mLang);
                    }

                    if (selectedCategoryIds == null) {

                        selectedCategoryIds = ContentDynamicItemsDAO
                                .getInstance(ApplicationContext.getAppContext())
                                .selectDefaultByContentId(mContentId);
                    }

                    finalList = ContentToContentDAO.getInstance(ApplicationContext.getAppContext())
                            .getChildrenOrderedAndSelected(mContentId, mLang, contentOrderingId, selectedCategoryIds);
                }
            }

            // max 500
            tooMuch = false;
            if (finalList != null && !finalList.isEmpty()) {

                // Only the first LIMIT items are kept: 620 found gives 500 shown and tooMuch true,
                // which makes myPostExecute warn.
                if (finalList.size() > LIMIT) {

                    ArrayList<Content> limitedList = new ArrayList<Content>();

                    for (int i = 0; i < LIMIT; i++) {

                        limitedList.add(finalList.get(i));
                    }
                    finalList = limitedList;
                    tooMuch = true;
                }

                Content ct;
                String contentStart;

                for (int i = 0; i < finalList.size(); i++) {

                    ct = finalList.get(i);

                    contentStart = ct.getContent_start();

                    if (contentStart != null) {

                        // Gives each item's favourite and rating buttons ids such as 42fav and
                        // 42rate for item 42, which the javaScriptListPage methods find with
                        // getElementById. The rewrite happens only for fresh results, since cached
                        // lists skip this whole block.
                        contentStart = contentStart.replace("class=\"kedvencek-gomb",
                                "id=\"" + ct.getId() + "fav\" class=\"kedvencek-gomb");
                        contentStart = contentStart.replace("class=\"ertekeles-gomb",
                                "id=\"" + ct.getId() + "rate\" class=\"ertekeles-gomb");
                    }
                    ct.setContent_start(contentStart);
                }
            }

            // Cached under the ordering id now in effect, which a 0 ordering has already been
            // turned into the default by this point.
            orderedListItems.put(contentOrderingId, finalList);
        }

        PageBase pageBase = new MyCPDynamicList(mContentId, mLang, finalList, contentOrderingId);
			// Same endless-scroll script as on the event list page.
			pageBase.setContentPart(Enums.PagePartName.ptnScript, new String(
	                "var i = 10; \n"
	                + "$(window).scroll(function(){\t\t\n"
	                + "LIST.debug(i);\n"
	                + "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n"
	                + "\t\t\tLIST.collectItems(i);\n"
	                + "\t\t\tconsole.log('*** '+i);\n"
	                + "\t\t}});\n"
	                + "function insert(html){\t\n"
	                + "\t\t$('ul').append(html);\t\n"
	                + "\t\ti++; \n"
	                + "}\t\n"));
        return pageBase;
    }

    /**
     * Opens the map in category mode for the project, language and this screen's category group,
     * and only when a network is available.
     */
    @Override
    public void createWithLeafletMap(ArrayList<Integer> categoryIds) {

        MyApplicationContext.doWithNetOnly(this, new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
                intent.putExtra("proj", mProject.getId());
                intent.putExtra("lang", mLang);
                intent.putExtra("has_cats", true);
                intent.putExtra("cat_handler", true);
                intent.putExtra("map_type", MyLeafletMapActivity.MapType.CATEGORIES);
                intent.putExtra("group", categoryGroup);
                startActivity(intent);
            }
        }, "");
    }


    /**
     * Map for a content: content pages go to the map-or-route dialog, lists send the ids of the
     * list cached under the current ordering, and any other type sends its own id with single set.
     * With no ids no map opens.
     */
    @Override
    public void showOnMapHandler(Content content) {

        final ArrayList<Integer> ids = new ArrayList<Integer>();

        Intent intent = new Intent(this, MyLeafletMapActivity.class);

        if (content.getType() == Enums.ContentType.CT_CONTENT) {

            contentPageMapHandler();

        } else if (content.getType() == Enums.ContentType.CT_LIST
                || content.getType() == Enums.ContentType.CT_DYNAMICLIST) {

            // With nothing cached for the current ordering the ids stay empty and the map is not
            // opened.
            ArrayList<Content> listItems = orderedListItems.get(contentOrderingId);

            if (listItems != null) {

                for (Content c : listItems) {

                    ids.add(c.getId());
                }
            }

        } else {

            ids.add(content.getId());
            intent.putExtra("single", true);
        }

        if (ids.size() > 0) {

            Log.d(TAG, "showOnMapHandler ids size: " + ids.size());

            intent.putExtra("ids", ids);
            intent.putExtra("proj", mProject.getId());
            intent.putExtra("lang", mLang);
            intent.putExtra("map_type", MyLeafletMapActivity.MapType.LIST);

            MyApplicationContext.doWithNetOnly(MyContentViewActivity.this, new Runnable() {

                @Override
                public void run() {

                    startActivity(intent);

                }
            }, "");
        }
    }

    /**
     * Lists every category of all groups in a multi-choice dialog, each with an icon when a file
     * path exists, marked from selectedCategoryIds. OK stores the choice in selectedCategoryIds
     * and rebuilds the list when it changed.
     */
    @Override
    public void categoryHandler() {

        ArrayList<ContentCategory> mContentCategories = ContentCategoryDAO
                .getInstance(ApplicationContext.getAppContext()).selectCategoriesByGroups(mLang,
                        null);

        boolean[] optional = new boolean[mContentCategories.size()];

        for (int i = 0; i < mContentCategories.size(); i++) {

            optional[i] = true;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ml_dialog_listview);

        TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
        title.setText(getResources().getString(R.string.dialog_title_categories));

        ListView list_view = (ListView) dialog.findViewById(R.id.list_view);

        Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();

        int categoryId;
        String path;

        ArrayList<Integer> contentCategoryIds = new ArrayList<Integer>();

        for (int i = 0; i < mContentCategories.size(); i++) {

            categoryId = mContentCategories.get(i).getId();

            contentCategoryIds.add(categoryId);

            path = FileDAO.getInstance(ApplicationContext.getAppContext())
                    .selectPathByContentCategoryId(categoryId, mLang);

            if (!Toolkit.isNullOrEmpty(path)) {

                categoryIconPaths.put(categoryId, path);
            }
        }

        final MyMultiChoiceAdapter myAdapter = new MyMultiChoiceAdapter(ApplicationContext.getAppContext(),
                mContentCategories, optional, 0, selectedCategoryIds, categoryIconPaths);

        list_view.setAdapter(myAdapter);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
        ok_button.setText(R.string.btn_ok);
        ok_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCategoryIds = myAdapter.getSelectedCategories();

                // Under GPS ordering the location is read again before the list is shown, asking
                // for the permission first when needed.
                if (contentOrderingId == GPS_ORDERING_ID) {

                    if(hasLocationPermission()){

                        new MyMyLocation(MyContentViewActivity.this, new Runnable() {

                            @Override
                            public void run() {

                                showOnListPage(mContentId);
                            }
                        }, null, null);

                    } else {

                        locationRunnable = new Runnable() {

                            @Override
                            public void run() {

                                showOnListPage(mContentId);
                            }
                        };

                        requestLocationPermission();
                    }
                } else {

                    // Compared as sets both ways: old [1, 2] and new [2, 1] count as equal and
                    // keep the page; new [1] differs, so the list cached for this ordering is
                    // dropped and the page is rebuilt with page type ptContent.
                    if (!oldSelectedCategoryIds.containsAll(selectedCategoryIds) ||
                            !selectedCategoryIds.containsAll(oldSelectedCategoryIds)) {

                        mPageType = Enums.PageType.ptContent;
                        orderedListItems.remove(contentOrderingId);
                        refreshContent();
                    }

                    // The baseline is copied element by element into its own list, so it stays
                    // apart from the list held in selectedCategoryIds.
                    oldSelectedCategoryIds.clear();

                    for (int i = 0; i < selectedCategoryIds.size(); i++) {

                        oldSelectedCategoryIds.add(selectedCategoryIds.get(i));
                    }

                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Another content id opens that list in a new screen under GPS ordering, carrying the group,
     * distance, category selection and result ids; the same id refreshes this screen instead.
     */
    @Override
    public void showOnListPage(int contentId) {

        if (mContentId != contentId) {

            Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
            intent.putExtra(KEY_CATEGORY_GROUP, categoryGroup);
            intent.putExtra("ContentID", contentId);
            intent.putExtra("qrcode_navigated", false);
            intent.putExtra("content_ordering_id", GPS_ORDERING_ID);
            intent.putExtra("selected_distance", selectedDistance);
            if (selectedCategoryIds != null) {

                intent.putIntegerArrayListExtra("selected_category_ids", selectedCategoryIds);
            }
            if (resultListItemIds != null) {

                intent.putIntegerArrayListExtra("result_ids", resultListItemIds);
            }
            startActivity(intent);
        } else {


            refreshContent();
        }
    }

    /**
     * Every list counts as having coordinates, so loadContentData always stores true for lists.
     */
    @Override
    public boolean checkIfListItemsHasGpsCoordinates(int parentId, String lang) {

        return true;
    }

    public ArrayList<Integer> getResultListItemIds() {

        return resultListItemIds;
    }

    /**
     * Three check boxes act as radio buttons: a click checks the clicked one and clears the
     * others, and e-mail starts checked. OK reads the tag of the checked box, 1 e-mail, 2 SMS and
     * 3 other, and builds the text from the event or from the content metadata.
     */
    private void showSendMessageDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_send_msg);

        final MyCheckBox rbEmail = (MyCheckBox) dialog.findViewById(R.id.rb_email);
        final MyCheckBox rbSms = (MyCheckBox) dialog.findViewById(R.id.rb_sms);
        final MyCheckBox rbOther = (MyCheckBox) dialog.findViewById(R.id.rb_other);

        rbEmail.setTag(1);
        rbSms.setTag(2);
        rbOther.setTag(3);

        final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<MyCheckBox>();
        myRadioButtons.add(rbEmail);
        myRadioButtons.add(rbSms);
        myRadioButtons.add(rbOther);

        for (MyCheckBox rb : myRadioButtons) {

            rb.setDrawable(hu.jalmetra.EContentViewerLib.R.drawable.radio_btn_checked,
                    hu.jalmetra.EContentViewerLib.R.drawable.radio_btn_unchecked);
            rb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    for (MyCheckBox cb : myRadioButtons) {

                        if (cb == v) {

                            cb.setChecked(true);

                        } else {

                            cb.setChecked(false);
                        }
                    }
                }
            });
        }

        myRadioButtons.get(0).setChecked(true);

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                int selected = 0;

                for (MyCheckBox cb : myRadioButtons) {

                    if (cb.isChecked()) {

                        selected = (Integer) cb.getTag();

                        break;
                    }
                }

                String s;

                switch (selected) {

                    // E-mail gets the HTML body and a subject; SMS and other share the same plain
                    // text.
                    case 1:

                        // Content of type CT_EVENT takes its data from eventInstanceId; every
                        // other type uses the metadata of mContentId.
                        if (mContent.getType() == Enums.ContentType.CT_EVENT) {

                            s = getEmailMessageFromEvent();

                        } else {

                            s = getEmailMessageFromContentMeta();
                        }

                        SendMessage.sendEmail(MyContentViewActivity.this, getEmailSubject(), s);

                        break;

                    case 2:

                        if (mContent.getType() == Enums.ContentType.CT_EVENT) {

                            s = getMessageFromEvent();

                        } else {

                            s = getMessageFromContentMeta();
                        }

                        SendMessage.sendSms(MyContentViewActivity.this, s);

                        break;

                    case 3:

                        if (mContent.getType() == Enums.ContentType.CT_EVENT) {

                            s = getMessageFromEvent();

                        } else {

                            s = getMessageFromContentMeta();
                        }

                        SendMessage.sendOther(MyContentViewActivity.this, s);
                }

                dialog.dismiss();

            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        dialog.show();

    }

    /**
     * Plain text from the page's metadata, one value per line in the order title, address, urls,
     * phone numbers, e-mails; empty values are skipped.
     */
    private String getMessageFromContentMeta() {


        String title = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "title", mLang);

        String address = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "address", mLang);

        ArrayList<String> urlList = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey(mContentId, "url", mLang);

        ArrayList<String> phonenumberList = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey(mContentId, "phonenumber", mLang);

        ArrayList<String> emailList = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey(mContentId, "email", mLang);

        String msg = "";

        if (!Toolkit.isNullOrEmpty(title)) {

            msg = msg + title + "\n";
        }

        if (!Toolkit.isNullOrEmpty(address)) {

            msg = msg + address + "\n";
        }

        for (String url : urlList) {

            if (!Toolkit.isNullOrEmpty(url)) {

                msg = msg + url + "\n";
            }
        }

        for (String phonenumber : phonenumberList) {

            if (!Toolkit.isNullOrEmpty(phonenumber)) {

                // Phone numbers are stored inside markup, and the text between the first > and the
                // first </ is kept: <span>555</span> gives 555. Each value must contain > followed
                // later by </.
                phonenumber = phonenumber.substring(phonenumber.indexOf(">") + 1,
                        phonenumber.indexOf("</"));

                msg = msg + phonenumber + "\n";
            }
        }

        for (String email : emailList) {

            if (!Toolkit.isNullOrEmpty(email)) {

                msg = msg + email + "\n";
            }
        }

        return msg;
    }

    /**
     * Plain text for an event: title, then "city, address" with the city only when an address
     * exists, homepage, the date line, phones and e-mails.
     */
    private String getMessageFromEvent() {

        EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);

        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);

        EventParams params = EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(eventInstance.getEventId()));

        String title = event.getTitle();
        String address = params.getAddress();
        String url = params.getHomepageUrl();
        String city = params.getCity();

        ArrayList<String> phonenumbers = params.getPhones();
        ArrayList<String> emails = params.getEmails();

        String msg = "";

        if (!Toolkit.isNullOrEmpty(title)) {

            msg = msg + title + "\n";
        }

        if (!Toolkit.isNullOrEmpty(address)) {

            if (!Toolkit.isNullOrEmpty(city)) {

                msg = msg + city + ", ";
            }

            msg = msg + address + "\n";
        }

        if (!Toolkit.isNullOrEmpty(url)) {

            msg = msg + url + "\n";
        }

        Calendar calFrom = Calendar.getInstance();
        Calendar calTo = Calendar.getInstance();

        Date dateFrom = new Date(eventInstance.getStart());
        Date dateTo = new Date(eventInstance.getEnd());

        calFrom.setTime(dateFrom);
        calTo.setTime(dateTo);

        boolean sameDay;

        // Same day means equal year, month and day of month in the default time zone.
        if (calFrom.get(Calendar.YEAR) == calTo.get(Calendar.YEAR) &&
                calFrom.get(Calendar.MONTH) == calTo.get(Calendar.MONTH) &&
                calFrom.get(Calendar.DAY_OF_MONTH) == calTo.get(Calendar.DAY_OF_MONTH)) {

            sameDay = true;

        } else {

            sameDay = false;
        }

        String date;

        if (sameDay) {

            // Same day: the second token of the end is its time, and 00:00 there becomes empty
            // while the start drops its own 00:00. A start of D 10:00 and an end of D 18:00 give
            // "D 10:00 - 18:00"; both at midnight give just "D".
            StringTokenizer token = new StringTokenizer(sdfWithHour.format(dateTo), " ");
            token.nextToken();
            String to = token.nextToken().replace("00:00", "");
            date = sdfWithHour.format(dateFrom).replace(" 00:00", "")
                    + (to.length() > 0 ? (" - " + to) : "");

        } else {

            // Events over several days show the two dates only, as "D1 - D2".
            date = sdf.format(dateFrom) + " - " + sdf.format(dateTo);
        }

        msg = msg + date + "\n";

        for (String phonenumber : phonenumbers) {

            if (!Toolkit.isNullOrEmpty(phonenumber)) {

                msg = msg + phonenumber + "\n";
            }
        }

        for (String email : emails) {

            if (!Toolkit.isNullOrEmpty(email)) {

                msg = msg + email + "\n";
            }
        }

        return msg;
    }

    /**
     * Fills the email_subject format string with the page title from the content metadata.
     */
    private String getEmailSubject() {


        String title = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "title", mLang);


        String subject = String.format(getResources().getString(R.string.email_subject), title);

        return subject;
    }

    /**
     * HTML e-mail body: an opening line with the group name, then labelled title, category,
     * address, phones, e-mails and urls, each followed by a blank line, and the closing text with
     * the link from resources.
     */
    private String getEmailMessageFromContentMeta() {


        String title = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "title", mLang);

        String address = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "address", mLang);

        ArrayList<String> urlList = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey(mContentId, "url", mLang);

        ArrayList<String> phonenumberList = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey
                        (mContentId, "phonenumber", mLang);

        ArrayList<String> emailList = ContentMetaDAO
                .getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey
                        (mContentId, "email", mLang);
        String categoryGroupName = "";

        // Names exist for groups 1, 2, 3, 5 and 6; any other group, 4 included, leaves the name
        // empty in the opening line.
        switch (categoryGroup) {

            case CategoryGroup.CG_Vendeglatohelyek:
                categoryGroupName = getResources().getString(R.string.email_cg_vendeglatohelyet);
                break;

            case CategoryGroup.CG_Latnivalok:
                categoryGroupName = getResources().getString(R.string.email_cg_latnivalot);
                break;

            case CategoryGroup.CG_Szallashelyek:
                categoryGroupName = getResources().getString(R.string.email_cg_szallashelyet);
                break;

            case CategoryGroup.CG_Esemenyek:
                categoryGroupName = getResources().getString(R.string.email_cg_esemenyt);
                break;

            case CategoryGroup.CG_Szabadido:
                categoryGroupName = getResources().getString(R.string.email_cg_szorakozast);
                break;
        }

        String msg = String.format(getResources().getString(R.string.email_content_start) + "<br /><br />", categoryGroupName);

        if (!Toolkit.isNullOrEmpty(title)) {

            msg = msg + "<b>" + getResources().getString(R.string.email_megnevezes) + "</b> " +
                    title + "<br /><br />";
        }

        // The content must have a category row, since its name is always written into the body.
        ContentCategory cc = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoryByContentId(mContentId, mLang);

        msg = msg + "<b>" + getResources().getString(R.string.email_kategoria) + "</b> " + cc.getName() + "<br /><br />";

        if (!Toolkit.isNullOrEmpty(address)) {

            msg = msg + "<b>" + getResources().getString(R.string.email_cim) + "</b> " +
                    address + "<br /><br />";
        }

        for (String phonenumber : phonenumberList) {

            if (!Toolkit.isNullOrEmpty(phonenumber)) {

                msg = msg + "<b>" + getResources().getString(R.string.email_tel) +
                        "</b> " + phonenumber + "<br /><br />";
            }
        }

        for (String email : emailList) {

            if (!Toolkit.isNullOrEmpty(email)) {

                msg = msg + "<b>" + getResources().getString(R.string.email_email) +
                        "</b> " + email + "<br /><br />";
            }
        }

        for (String url : urlList) {

            if (!Toolkit.isNullOrEmpty(url)) {

                msg = msg + "<b>" + getResources().getString(R.string.email_web) +
                        "</b> " + url + "<br /><br />";
            }
        }

        msg = msg + getResources().getString(R.string.email_content_end) + "<br />";

        String link = getResources().getString(R.string.email_link);

        msg += "<a href='" + link + "'>" + link + "</a>";

        return msg;
    }

    /**
     * HTML e-mail body for an event: always the event group name, then labelled title, "city,
     * address", date, phones, e-mails and homepage, closed with the end text and link.
     */
    private String getEmailMessageFromEvent() {

        EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);

        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);

        EventParams params = EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(eventInstance.getEventId()));

        String title = event.getTitle();
        String address = params.getAddress();
        String city = params.getCity();
        String url = params.getHomepageUrl();

        ArrayList<String> phonenumbers = params.getPhones();
        ArrayList<String> emails = params.getEmails();

        String categoryGroupName = getResources().getString(R.string.email_cg_esemenyt);

        String msg = String.format(getResources().getString(R.string.email_content_start) + "<br /><br />", categoryGroupName);

        if (!Toolkit.isNullOrEmpty(title)) {

            msg = msg + "<b>" + getResources().getString(R.string.email_megnevezes)
                    + "</b> " + title + "<br />" + "<br />";
        }

        if (!Toolkit.isNullOrEmpty(address)) {

            msg = msg + "<b>" + getResources().getString(R.string.email_cim) + "</b> ";

            if (!Toolkit.isNullOrEmpty(city)) {

                msg = msg + city + ", ";
            }

            msg = msg + address + "<br />" + "<br />";
        }

        Calendar calFrom = Calendar.getInstance();
        Calendar calTo = Calendar.getInstance();

        Date dateFrom = new Date(eventInstance.getStart());
        Date dateTo = new Date(eventInstance.getEnd());

        calFrom.setTime(dateFrom);
        calTo.setTime(dateTo);

        boolean sameDay;

        if (calFrom.get(Calendar.YEAR) == calTo.get(Calendar.YEAR) &&
                calFrom.get(Calendar.MONTH) == calTo.get(Calendar.MONTH) &&
                calFrom.get(Calendar.DAY_OF_MONTH) == calTo.get(Calendar.DAY_OF_MONTH)) {

            sameDay = true;

        } else {

            sameDay = false;
        }


        msg = msg + "<b>" + getString(R.string.email_date) + "</b>: ";

        String date;
        if (sameDay) {

            StringTokenizer token = new StringTokenizer(sdfWithHour.format(dateTo), " ");
            token.nextToken();
            String to = token.nextToken().replace("00:00", "");
            date = sdfWithHour.format(dateFrom).replace(" 00:00", "")
                    + (to.length() > 0 ? (" - " + to) : "");

        } else {

            date = sdf.format(dateFrom) + " - " + sdf.format(dateTo);
        }

        msg = msg + date + "<br><br>";

        // The phone and e-mail labels are written once before their lists when those lists are not
        // empty, and each value then ends with <br>.
        if (!phonenumbers.isEmpty()) {


            msg = msg + "<b>" + getResources().getString(R.string.email_tel) + "</b> ";
        }

        for (String phonenumber : phonenumbers) {

            if (!Toolkit.isNullOrEmpty(phonenumber)) {

                msg = msg + phonenumber + "<br>";
            }
        }

        if (!emails.isEmpty()) {


            msg = msg + "<b>" + getResources().getString(R.string.email_email) + "</b> ";
        }

        for (String email : emails) {

            if (!Toolkit.isNullOrEmpty(email)) {

                msg = msg + email + "<br>";
            }
        }

        if (!Toolkit.isNullOrEmpty(url)) {

            msg = msg + "<b>" + getResources().getString(R.string.email_web) +
                    "</b> " + url + "<br />" + "<br />";
        }

        msg = msg + getResources().getString(R.string.email_content_end) + "<br />";

        String link = getResources().getString(R.string.email_link);

        msg += "<a href='" + link + "'>" + link + "</a>";

        return msg;

    }

    /**
     * A non-zero id shows that content on the map; 0 shows the current page, content and event
     * pages through the map-or-route dialog and every list type through the list map.
     */
    @Override
    public void createWithMap(int id) {

        if (id != 0) {
            Content content = ContentDAO.
                    getInstance(getApplicationContext()).
                    selectByPriKey(id, mLang);
            showOnMapHandler(content);
        } else {
            if (mContent.getType() == Enums.ContentType.CT_CONTENT
                    || mContent.getType() == Enums.ContentType.CT_EVENT) {
                contentPageMapHandler();
            } else if (mContent.getType() == Enums.ContentType.CT_LIST
                    || mContent.getType() == Enums.ContentType.CT_DYNAMICLIST
                    || mContent.getType() == Enums.ContentType.CT_EVENTLIST) {
                listPageMapHandler();
            }
        }
    }

    /**
     * Starts a scan for all code types with the IntentIntegrator. The dialog handed to it has a
     * download button that opens a store page from a market link; the scan result returns in
     * onActivityResult.
     */
    @Override
    public void createWithQRCode() {

        IntentIntegrator integrator = new IntentIntegrator(this);
        BaseDialog dialog = new BaseDialog(this, "",  getString(hu.jalmetra.EContentViewerLib.R.string.download),
                getString(R.string.cancel)) {

            @Override
            public void onSend() {

                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
                MyContentViewActivity.this.startActivity(goToMarket);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.barcode_needed));
        integrator.setDialog(dialog);

        integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    /**
     * Same map-or-route dialog as contentPageMapHandler, but for one coordinate id: map opens
     * MyLeafletMapActivity for that coordinate when online, route passes the id to
     * showOnRoutePlannerToCoordinates.
     */
    @Override
    public void showOnMap(final int coordId) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contentpagemap);

        final MyCheckBox rbMap = (MyCheckBox) dialog.findViewById(R.id.rb_map);
        final MyCheckBox rbRoute = (MyCheckBox) dialog.findViewById(R.id.rb_route);

        rbMap.setTag(1);
        rbRoute.setTag(2);

        final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<MyCheckBox>();
        myRadioButtons.add(rbMap);
        myRadioButtons.add(rbRoute);

        for (MyCheckBox rb : myRadioButtons) {

            rb.setDrawable(hu.jalmetra.EContentViewerLib.R.drawable.radio_btn_checked,
                    hu.jalmetra.EContentViewerLib.R.drawable.radio_btn_unchecked);
            rb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    for (MyCheckBox cb : myRadioButtons) {

                        if (cb == v) {

                            cb.setChecked(true);

                        } else {

                            cb.setChecked(false);
                        }
                    }
                }
            });
        }

        myRadioButtons.get(0).setChecked(true);

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int selected = 0;

                for (MyCheckBox cb : myRadioButtons) {

                    if (cb.isChecked()) {

                        selected = (Integer) cb.getTag();
                        break;
                    }
                }

                switch (selected) {

                    case 1:

                        final Intent intent = new Intent(MyContentViewActivity.this,
                                MyLeafletMapActivity.class);
                        intent.putExtra("proj", mProject.getId());
                        intent.putExtra("lang", mLang);
                        intent.putExtra("map_type", MyLeafletMapActivity.MapType.GPS_COORDINATE);
                        intent.putExtra("coord_id", coordId);

                        MyApplicationContext.doWithNetOnly(MyContentViewActivity.this, new Runnable() {

                            @Override
                            public void run() {

                                startActivity(intent);

                            }
                        }, "");
                        break;

                    case 2:

                        showOnRoutePlannerToCoordinates(coordId);

                }

                dialog.dismiss();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    /**
     * Dialog choosing between showing this page on the map and planning a route to it; map is
     * preselected, and the map opens only when a network is available.
     */
    @Override
    public void contentPageMapHandler() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contentpagemap);

        final MyCheckBox rbMap = (MyCheckBox) dialog.findViewById(R.id.rb_map);
        final MyCheckBox rbRoute = (MyCheckBox) dialog.findViewById(R.id.rb_route);

        rbMap.setTag(1);
        rbRoute.setTag(2);

        final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<MyCheckBox>();
        myRadioButtons.add(rbMap);
        myRadioButtons.add(rbRoute);

        for (MyCheckBox rb : myRadioButtons) {

            rb.setDrawable(hu.jalmetra.EContentViewerLib.R.drawable.radio_btn_checked,
                    hu.jalmetra.EContentViewerLib.R.drawable.radio_btn_unchecked);
            rb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    for (MyCheckBox cb : myRadioButtons) {

                        if (cb == v) {

                            cb.setChecked(true);

                        } else {

                            cb.setChecked(false);
                        }
                    }
                }
            });
        }

        myRadioButtons.get(0).setChecked(true);

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int selected = 0;
                for (MyCheckBox cb : myRadioButtons) {

                    if (cb.isChecked()) {

                        selected = (Integer) cb.getTag();
                        break;
                    }
                }

                switch (selected) {

                    case 1:

                        final Intent intent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
                        intent.putExtra("proj", mProject.getId());
                        intent.putExtra("lang", mLang);

                        ArrayList<Integer> ids = new ArrayList<Integer>();

                        // On the event page the map shows the event when one was loaded, and
                        // without one no map_type is set; other pages pass their own id as a
                        // one-item list.
                        if (mContentId == MyApplicationContext.getEventPageId(mLang)) {

                            if (event != null) {

                                intent.putExtra("map_type", MyLeafletMapActivity.MapType.EVENT);
                                intent.putExtra("eventId",
                                        event.getEventId());
                            }
                        } else {

                            ids.add(mContentId);
                            intent.putExtra("map_type", MyLeafletMapActivity.MapType.CONTENTPAGE);
                            intent.putExtra("ids", ids);
                        }

                        MyApplicationContext.doWithNetOnly(MyContentViewActivity.this, new Runnable() {

                            @Override
                            public void run() {

                                startActivity(intent);
                            }
                        }, "");

                        break;

                    case 2:

                        showOnRoutePlanner(mContentId);
                }

                dialog.dismiss();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    /**
     * Opens the map for the current list: the event list sends its cached instance ids, other
     * lists the ids of their cached items; ids are added only when there are some.
     */
    @Override
    public void listPageMapHandler() {

        Intent intent = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
        intent.putExtra("proj", mProject.getId());
        intent.putExtra("lang", mLang);

        if (mContentId == MyApplicationContext.getEventListPageId(mLang)) {

            intent.putExtra("map_type", MyLeafletMapActivity.MapType.EVENT_LIST);
            ArrayList<Integer> eventInstanceIds = orderedEventListItems.get(contentOrderingId);

            if (eventInstanceIds != null && !eventInstanceIds.isEmpty()) {

                intent.putExtra("ids", eventInstanceIds);
            }
        } else {

            intent.putExtra("map_type", MyLeafletMapActivity.MapType.LIST);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ArrayList<Content> listItems = orderedListItems.get(contentOrderingId);

            // Falls back to the list cached under the default ordering; one of the two lists must
            // be cached, since the loop needs a list.
            if (listItems == null) {

                listItems = orderedListItems.get(MyApplicationContext.getDefaultOrdering(mLang));
            }

            for (Content c : listItems) {

                ids.add(c.getId());
            }
            if (ids.size() > 0) {

                intent.putExtra("ids", ids);
            }

        }
        MyApplicationContext.doWithNetOnly(this, new Runnable() {

            @Override
            public void run() {

                startActivity(intent);
            }
        }, "");
    }

    /**
     * The calendar opens in MyCalendarViewActivity with the project's calendar page as its content
     * id.
     */
    @Override
    public void loadCalendarPage() {

        Intent intent = new Intent(MyContentViewActivity.this, MyCalendarViewActivity.class);
        intent.putExtra("ContentID", mProject.getCalendar_page());
        startActivity(intent);
    }

    /**
     * Hands the content's share name and share link, with the application name, to a new
     * FacebookShare helper.
     */
    @Override
    public void shareIt() {

        String shareLink = mContent.getShareLink();
        String shareName = mContent.getShareName();

        new FacebookShare(MyContentViewActivity.this, getResources().getString(R.string.application_name),
                shareName, shareLink);
    }

    @Override
    public void backToFirstPage() {

        super.backToFirstPage();
    }

    /**
     * When the event has a parent (non-zero), opens the event list with all instances under that
     * parent; loadEventListPage reads the sibling extras to show exactly these.
     */
    @Override
    public void linkParent() {

        super.linkParent();

        EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);

        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);

        EventParams params = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());

        int parentId = params.getParentId();

        if (parentId != 0) {

            ArrayList<Integer> eventInstanceIds = EventInstanceDAO.getInstance(this)
                    .selectEventInstancesByParentId(parentId);

            Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
            intent.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
            intent.putIntegerArrayListExtra("siblingIds", eventInstanceIds);
            intent.putExtra("sibling", true);
            startActivity(intent);
        }
    }

    /**
     * Opens the event list with the instances whose parent is the current event's id, passed
     * through the same sibling extras as linkParent.
     */
    @Override
    public void linkChildren() {

        super.linkChildren();

        EventInstance instance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);

        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(instance.getEventId()), mLang);

        EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());

        ArrayList<Integer> eventInstanceIds = EventInstanceDAO.getInstance(this)
                .selectEventInstancesByParentId(event.getEventId());

        Intent intent = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getEventListPageId(mLang));
        intent.putIntegerArrayListExtra("siblingIds", eventInstanceIds);
        intent.putExtra("sibling", true);
        startActivity(intent);
    }

    /**
     * Toggles the content's audio. A playing player is stopped, reset and the page button set
     * back; otherwise the file <app path>/<default project>/files/<audio id>.mp3 is played, or a
     * dialog points to the download screen when it does not exist. The player is created once and
     * kept in mMPlayer with this activity as its listener.
     */
    @Override
    public void playAudio() {

        Log.d(TAG, "playAudio");

        if (mMPlayer == null) {

            mMPlayer = new MediaPlayer();
            mMPlayer.setOnPreparedListener(this);
            mMPlayer.setOnCompletionListener(this);
        }

        if (mMPlayer.isPlaying()) {

            mMPlayer.stop();
            mMPlayer.reset();
            javaScriptStop();

        } else {

            String audioPath = ApplicationContext.getAppPath() + File.separator
                    + ApplicationContext.getDefaultProject() + File.separator + "files" + File.separator;

            File file = new File(audioPath + mContent.getAudioId() + ".mp3");

            if (file.exists()) {

                try {

                    // A player whose track has ended is not idle either.
                    mMPlayer.reset();
                    // prepare is synchronous for a local file, so start can follow at once; any
                    // error only prints its trace and leaves the button as it was.
                    mMPlayer.setDataSource(file.getAbsolutePath());
                    mMPlayer.prepare();
                    mMPlayer.start();
                    javaScriptPlaying();

                } catch (IllegalArgumentException e) {

                    e.printStackTrace();
                } catch (IllegalStateException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }

            } else {

                audioDownloadDialog();
            }
        }
    }

    /**
     * Settings opens MyProjectActivity on tab 1; cancel just closes the dialog.
     */
    private void audioDownloadDialog() {

        String title = getResources().getString(R.string.application_name);
        String button = getResources().getString(R.string.btn_settings);
        String button2 = getResources().getString(R.string.btn_cancel);

        BaseDialog dialog = new BaseDialog(MyContentViewActivity.this, title, button, button2) {

            @Override
            public void onSend() {

                Intent intent = new Intent(MyContentViewActivity.this, MyProjectActivity.class);
                intent.putExtra("activetab", 1);
                MyContentViewActivity.this.startActivity(intent);
            }

            @Override
            public void onNegativeButtonClicked() {

                dismiss();
            }
        };

        dialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));
        dialog.setNegativeButtonColor(getResources().getColor(R.color.red_button));
        dialog.setHeaderColor(getResources().getColor(R.color.green_header));
        String question = getResources().getString(R.string.msg_audio_not_found);
        dialog.setQuestion(question);
        dialog.show();
    }

    /**
     * On confirm this screen finishes and System.exit(0) then ends the whole process, so no other
     * activity of the app is shown again.
     */
    @Override
    public void confirmExitHandler() {

        String title = getResources().getString(R.string.application_name);
        String button = getResources().getString(R.string.btn_exit);
        String button2 = getResources().getString(R.string.btn_cancel);

        BaseDialog dialog = new BaseDialog(MyContentViewActivity.this, title, button, button2) {

            @Override
            public void onSend() {

                MyContentViewActivity.this.finish();
                System.exit(0);
            }

            @Override
            public void onNegativeButtonClicked() {

                dismiss();
            }
        };

        dialog.setPositiveButtonColor(getResources().getColor(R.color.green_header));
        dialog.setNegativeButtonColor(getResources().getColor(R.color.red_button));
        dialog.setHeaderColor(getResources().getColor(R.color.green_header));
        String question = getResources().getString(R.string.msg_confirm_exit);
        dialog.setQuestion(question);
        dialog.show();
    }

    /**
     * Button states are applied again each time the screen comes back, so favourites and ratings
     * stored while on other screens show on return.
     */
    @Override
    protected void onResume() {

        super.onResume();

        loadJavaScript();

    }

    /**
     * Content pages get only the rated mark. Dynamic lists get fav on or off and rated on for each
     * cached item, matched by the page the item leads to (getNextPage) against the stored page
     * ids.
     */
    @Override
    public void loadJavaScript() {

        if (mContent != null && appView != null) {

            if (mContent.getType() == Enums.ContentType.CT_CONTENT) {

                if (MyPreferences.isRatedPage(this, mContentId)) {

                    javaScriptContentPageAddRated();
                }

            } else if (mContent.getType() == Enums.ContentType.CT_DYNAMICLIST) {

                ArrayList<Integer> favoriteListItems = MyPreferences.getFavouritePages(this);
                ArrayList<Integer> ratedListItems = MyPreferences.getRatedPages(this);
                ArrayList<Content> currentListItems = orderedListItems.get(contentOrderingId);

                if (currentListItems != null) {

                    for (Content c : currentListItems) {

                        if (favoriteListItems.contains(c.getNextPage())) {

                            javaScriptListPageAddFav(c.getId());

                        } else {

                            javaScriptListPageRemoveFav(c.getId());
                        }

                        if (ratedListItems.contains(c.getNextPage())) {

                            javaScriptListPageAddRated(c.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Each helper loads a javascript: URL in the web view that sets the class of one element found
     * by id; the list versions use the ids added in loadDynamicListPage, such as 42fav.
     */
    public void javaScriptContentPageAddFav() {

        appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
    }

    public void javaScriptContentPageRemoveFav() {

        appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
    }

    public void javaScriptContentPageAddRated() {

        appView.loadUrl("javascript: document.getElementById(\"rate\").setAttribute(\"class\", \"ertekeles-gomb_aktiv\");");
    }

    public void javaScriptContentPageRemoveRated() {

        appView.loadUrl("javascript: document.getElementById(\"rate\").setAttribute(\"class\", \"ertekeles-gomb\");");
    }

    public void javaScriptListPageAddFav(int listItemId) {

        appView.loadUrl("javascript: document.getElementById(\""
                + listItemId + "fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
    }

    public void javaScriptListPageRemoveFav(int listItemId) {

        appView.loadUrl("javascript: document.getElementById(\""
                + listItemId + "fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
    }

    public void javaScriptListPageAddRated(int listItemId) {

        appView.loadUrl("javascript: document.getElementById(\""
                + listItemId + "rate\").setAttribute(\"class\", \"ertekeles-gomb_aktiv\");");
    }

    public void javaScriptListPageRemoveRated(int listItemId) {

        appView.loadUrl("javascript: document.getElementById(\""
                + listItemId + "rate\").setAttribute(\"class\", \"ertekeles-gomb\");");
    }

    /**
     * The play element's class becomes stop while audio plays and play again when it stops.
     */
    public void javaScriptPlaying() {

        appView.loadUrl("javascript: document.getElementById(\"play\").setAttribute(\"class\", \"stop\");");
    }

    public void javaScriptStop() {

        appView.loadUrl("javascript: document.getElementById(\"play\").setAttribute(\"class\", \"play\");");
    }

    private boolean hasCalendarPermission(){

        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCalendarPermission(){

        ActivityCompat.requestPermissions(this,
                new String[]{ Manifest.permission.WRITE_CALENDAR },
                REQUEST_PERMISSION_CALENDAR);
    }

    private boolean hasLocationPermission(){

        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission(){

        ActivityCompat.requestPermissions(this,
                new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                REQUEST_PERMISSION_LOCATION);
    }

    /**
     * On a granted location request a fresh location reading is taken and locationRunnable then
     * runs. A denial or an empty result, as from a dismissed request, leaves it waiting; the
     * calendar case does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode){

            case REQUEST_PERMISSION_LOCATION:

                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    new MyMyLocation(MyContentViewActivity.this, new Runnable() {
                        @Override
                        public void run() {

                            locationRunnable.run();
                        }
                    }, null, null);
                }

                break;

            case REQUEST_PERMISSION_CALENDAR:

        }
    }

    /**
     * Cancelled results are ignored entirely, the base class included. parseActivityResult returns
     * null for request codes other than the scanner's, which go to the base class and then
     * refreshContent. A QR_CODE's text is looked up as a PageParam key and its value parsed as a
     * content id; a positive id opens that content. Any exception only prints its trace.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_CANCELED) {
        try {

        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (scanResult != null) {

                Log.d(TAG, "Scanned: " + scanResult.getContents() + ", " + scanResult.getFormatName());
                if (scanResult.getFormatName().equalsIgnoreCase("QR_CODE")) {

                    String url = scanResult.getContents();

                    PageParam pp = PageParamDAO.getInstance(MyContentViewActivity.this).selectByKey(url);
                    if (pp != null) {

                        int contentId = Integer.parseInt(pp.getValue());

                        if (contentId > 0) {

                            createWithContent(contentId, true);
                        }
                    }
                }
            } else {

                super.onActivityResult(requestCode, resultCode, intent);
                refreshContent();
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }
    }

    /**
     * Category group ids as used in intents, the search hints, the distance dialog and the e-mail
     * texts; 4 is referred to nowhere else in this class.
     */
    public static class CategoryGroup {

        public static final int CG_Vendeglatohelyek = 1;
        public static final int CG_Latnivalok       = 2;
        public static final int CG_Szallashelyek    = 3;
        public static final int CG_Kektura          = 4;
        public static final int CG_Esemenyek        = 5;
        public static final int CG_Szabadido        = 6;
    }
}
