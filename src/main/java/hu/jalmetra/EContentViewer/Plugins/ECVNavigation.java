/*
 * Receives named actions with a JSON argument array from the web layer and turns each one into a
 * single call on the hosting Android activity. execute matches the action string against a fixed
 * set of names and reads and converts any arguments on the calling thread. It then posts a
 * Runnable that reads the inherited cordova reference, casts its activity to ContentViewActivity
 * or CalendarViewActivity, calls the matching method and reports success through the callback
 * context. Bad arguments, including unparseable calendar dates, leave execute as JSONException
 * before anything is posted. The boolean result only says whether the name was recognized, and the
 * callback is answered later, once the UI-thread work has run.
 */
package hu.jalmetra.EContentViewer.Plugins;

import android.util.Log;

import hu.jalmetra.EContentViewer.Activity.CalendarViewActivity;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.cordova.CallbackContext;
import hu.jalmetra.EContentViewer.cordova.CordovaPlugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Forwards navigation actions called from JavaScript to the hosting activity on the UI thread.
 */
public class ECVNavigation extends CordovaPlugin {
    /**
     * Dispatches on the exact, case-sensitive action name through one if/else chain, so at most
     * one branch runs per call. Every branch keeps the same order: read arguments, post the UI
     * work, then set result. A null action throws NullPointerException at the first equals call,
     * because action is the receiver.
     */
    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {
        // Logs every incoming action, including names that no branch below recognizes.
        Log.d("ECVNavigation", "Plugin Called: " + action);
        // Stays false unless a branch matches, and that false is how the caller learns the action
        // name is unknown.
        boolean result = false;

        if (action.equals("linkMe")) {
            // The id is read here rather than inside the Runnable, so a missing or non-numeric
            // value at index 0 throws JSONException out of execute and nothing is posted.
            final int contentId = data.getInt(0);
            // The activity method has to run on the UI thread, so the work is posted and execute
            // returns before it has happened. The callback is answered from inside the Runnable
            // instead.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is fetched when the Runnable runs, not when it was posted, so
                    // the cast applies to whichever activity hosts the plugin at that moment.
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createWithContent(contentId);
                    // success is sent only after the controller method returns. If that method
                    // throws, the JavaScript side gets no reply.
                    callbackContext.success();
                }
            });
            // true reports the action as handled even though the UI work is still pending.
            result = true;
        } else if (action.equals("linkNext")) {
            // linkNext, linkPrev, linkCalendar and linkQRCode take no arguments, so the data array
            // is never read and may be empty.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createNextContent();
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkPrev")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createPrevContent();
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkCalendar")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createWithCalendar();
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkQRCode")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createWithQRCode();
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkMap")) {
            // The map and offline map branches differ only in which controller method receives the
            // content id from index 0.
            final int contentId = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createWithMap(contentId);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkOfflineMap")) {
            final int contentId = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createWithOfflineMap(contentId);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkNative")) {
            // linkNative carries a string rather than an id. getString throws JSONException when
            // index 0 is absent.
            final String str = data.getString(0);
            // The value is logged before posting, so it shows in the log even if the UI-side call
            // later fails.
            Log.d("ECVNavigation", "ECVNavigation: " + str);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createWithNative(str);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkRSS")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createWithRSS();
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("audioHandler")) {
            // audioHandler takes its own content id, while playAudio further down takes no
            // argument at all.
            final int audioContentId = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.audioHandler(audioContentId);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("navigateCalendar")) {
            final int contentId = data.getInt(0);
            final String strStartDate = data.getString(1);

            // A new formatter is built on each call, so no SimpleDateFormat instance, which holds
            // mutable parsing state, is shared between threads. It uses the default locale and
            // time zone. In its default lenient mode an out-of-range month or day rolls over into
            // the next one instead of failing, and text after a parsed date is ignored.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // If parsing fails, a JSONException is thrown before anything is posted.
            long parsedDay = 0;
            try {
                // The parsed Date becomes epoch milliseconds, which is the form refreshCalendar
                // receives.
                parsedDay = sdf.parse(strStartDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                // ParseException is checked and not in the throws clause, so it is rethrown as
                // JSONException to leave execute.
                throw new JSONException("Invalid date: " + strStartDate);
            }
            // parsedDay is assigned more than once, so it is not effectively final and the
            // anonymous Runnable cannot capture it. This final copy can be captured.
            final long startMillis = parsedDay;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the link actions above, this branch casts to the calendar activity,
                    // so it expects that activity to host the plugin.
                    CalendarViewActivity controller = (CalendarViewActivity) cordova.getActivity();
                    controller.refreshCalendar(contentId, startMillis);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("navigateCalendarDay")) {
            final int contentId = data.getInt(0);
            final String strStartDate = data.getString(1);

            // Follows the same parsing rules as navigateCalendar: local midnight, or a
            // JSONException when the string does not parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            long parsedDay = 0;
            try {
                parsedDay = sdf.parse(strStartDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                throw new JSONException("Invalid date: " + strStartDate);
            }
            final long startMillis = parsedDay;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CalendarViewActivity controller = (CalendarViewActivity) cordova.getActivity();
                    // Takes the same inputs as navigateCalendar, but hands them to
                    // createWithDayEvent instead of refreshCalendar.
                    controller.createWithDayEvent(contentId, startMillis);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("navigateEventContent")) {
            final int eventInstanceId = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {// to call from ContentViewActivity
                        // The host's type chooses the handler. The calendar cast is tried first,
                        // and its ClassCastException switches to the content activity, which has a
                        // method of the same name. Both paths end in the same success call.
                        CalendarViewActivity controller = (CalendarViewActivity) cordova.getActivity();
                        controller.createWithEventContent(eventInstanceId);
                    } catch (ClassCastException e) {
                        ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                        controller.createWithEventContent(eventInstanceId);
                    }

                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("navigateSupplierContent")) {
            final int supplierId = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                        controller.createWithSupplierContent(supplierId);
                    } catch (ClassCastException cce) {

                    }
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("navigatePackContent")) {
            final int supplierId = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                        controller.createWithPackContent(supplierId);
                    } catch (ClassCastException cce) {

                    }
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("navigateSightContent")) {
            final int sightId = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createWithSightContent(sightId);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("navigateCalendarMonth")) {
            // The value at index 0 goes to createWithEventsOfMonth as an event instance id.
            final int eventInstanceId = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CalendarViewActivity controller = (CalendarViewActivity) cordova.getActivity();
                    controller.createWithEventsOfMonth(eventInstanceId);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkContentWithEvent")) {
            final int menticontentId = data.getInt(0);
            // Both ids are required, and a missing second value throws JSONException even though
            // the first was read.
            final int eventInstanceId = data.getInt(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CalendarViewActivity controller = (CalendarViewActivity) cordova.getActivity();
                    controller.createWithContentWithEvent(menticontentId, eventInstanceId);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("addremoveMyEvent")) {
            final int contentId = data.getInt(0);
            final int eventInstanceId = data.getInt(1);
            // listType must be present even when the content activity ends up handling the call.
            // Only the calendar variant receives all three values, and the fallback passes
            // contentId and eventInstanceId alone.
            final int listType = data.getInt(2);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {// to call from ContentViewActivity, as navigateEventContent does
                        CalendarViewActivity controller = (CalendarViewActivity) cordova.getActivity();
                        controller.addremoveMyEvent(contentId, eventInstanceId, listType);
                    } catch (ClassCastException e) {
                        ((ContentViewActivity) cordova.getActivity()).addremoveMyEvent(contentId, eventInstanceId);
                    }
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("gpsCoordinate")) {
            // gpsCoordinate hands its id to showOnMap on the content activity.
            final int coordId = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.showOnMap(coordId);
                    callbackContext.success();
                }
            });
            result = true;
        } else if(action.equals("linkLeafletMap")) {
            // Every element of the array is read as an integer, so the array length sets the list
            // size. An empty array yields an empty list. One non-numeric element throws
            // JSONException before posting, so no partial list ever reaches the activity.
            ArrayList<Integer> categoryIds = new ArrayList<>();
            for(int i = 0; i < data.length(); i++)
                categoryIds.add(data.getInt(i));
            // The list is fully built on the calling thread before it is handed over, and this
            // method does not touch it again.
            final ArrayList<Integer> finalCategoryIds = categoryIds;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createWithLeafletMap(finalCategoryIds);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkOrderType")) {
            // linkOrderType and linkCalculatorID each read a single int id and hand it to
            // createWithLinkOrderType and startCartWithNewFood respectively.
            final int id = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.createWithLinkOrderType(id);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkCalculatorID")) {
            final int id = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.startCartWithNewFood(id);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkFileDownload")) {
            // The string at index 0 is passed unchanged to saveOrShowFile. No checking of its form
            // happens in this method.
            final String url = data.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.saveOrShowFile(url);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkContentCategory")) {
            final int contentCategoryId = data.getInt(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.linkContentCategory(contentCategoryId);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkFavorites")) {
            // linkFavorites, playAudio, linkParent and linkChildren take no arguments and differ
            // only in the content activity method they call.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.linkFavorites();
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkPic")) {
            final String src = data.getString(0);
            // Both src and alt are required. A missing alt throws JSONException even though src
            // was already read.
            final String alt = data.getString(1);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.linkPic(src, alt);
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("playAudio")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.playAudio();
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkParent")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.linkParent();
                    callbackContext.success();
                }
            });
            result = true;
        } else if (action.equals("linkChildren")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContentViewActivity controller = (ContentViewActivity) cordova.getActivity();
                    controller.linkChildren();
                    callbackContext.success();
                }
            });
            result = true;
        }
        // Unrecognized actions reach here with result still false. For them nothing was posted and
        // the callback is never invoked.
        return result;
    }

}
