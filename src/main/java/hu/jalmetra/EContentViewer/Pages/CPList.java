/*
 * Builds a list page's body from the page's own start HTML, each child entry's start HTML and the
 * page's end HTML, in that order. Children come from ContentToContentDAO in the page language, and
 * their next-page ids are recorded in ApplicationContext.parentNextPages under this page's id.
 * When the static locationReady flag is set, the children are reordered by distance from
 * MyLocation.myLocation and their distance placeholder is filled in. The flag is then cleared, so
 * each setting affects one render. The final list is kept for getListItems, which returns null
 * until renderBody has run.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class CPList extends ContentPage {
    /**
     * Shared by every instance. When true, the next renderBody sorts by distance and then resets
     * it, together with the CPDynamicList and SearchPage flags.
     */
    public static boolean locationReady = false;
    private static final String TAG = "CPList";
    ArrayList<Content> listItems;
    public CPList(int contentId, String toolbarStr) {
        super(contentId, toolbarStr);
    }
    public ArrayList<Content> getListItems() {
        return listItems;
    }

    @Override
    protected void renderBody() {
        Log.d(TAG, "renderBody");
        String tmp = "";
        if (getContent().getContent_start() != null) {
            tmp = tmp + getContent().getContent_start();
        }
        ArrayList<Content> c2cs = ContentToContentDAO.getInstance(getContext()).getChildren(getContent().getId(), getLang());
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Content c : c2cs) {
            ids.add(c.getNextPage());
        }
        // Recorded before any sorting, so the ids keep the DAO order and include children that
        // have no coordinates.
        ApplicationContext.parentNextPages.append(getContent().getId(),ids);



        // MyLocation.myLocation must be non-null here, because distanceTo is called on it for each
        // child that has coordinates.
        if (locationReady) {
            Log.d(TAG, "getMyLocation");
            ArrayList<Content> orderedList = new ArrayList<>();
            // Keyed by distance, so children come out nearest first. A child with no coordinates
            // is left out of the ordered list. Children at exactly the same float distance keep
            // their DAO order.
            TreeMap<Float,ArrayList<Content>> distanceList = new TreeMap<>();
            for (Content ct : c2cs) {
                Log.d(TAG, "listaElem: "+ct.getId());
                // Only the first coordinate record of a child is used.
                GpsCoordinates gpsKoordinatak = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(ct.getId());
                if (gpsKoordinatak!=null) {
                    Log.d(TAG,"gps: "+gpsKoordinatak.getGpsLat()+" "+gpsKoordinatak.getGpsLng());
                    Location pontGps = new Location("");
                    pontGps.setLatitude(gpsKoordinatak.getGpsLat());
                    pontGps.setLongitude(gpsKoordinatak.getGpsLng());

                    // Android's distanceTo gives metres, which is what the km/m formatting below
                    // expects.
                    float distance = MyLocation.myLocation.distanceTo(pontGps);
                    Log.d(TAG,"distance: "+MyLocation.myLocation.distanceTo(pontGps));
                    if (!distanceList.containsKey(distance)) {
                        distanceList.put(distance, new ArrayList<Content>());
                    }
                    distanceList.get(distance).add(ct);
                    // For example, 1534 m becomes "1.5 km" (the decimal separator follows the
                    // default locale) and 850.7 m becomes "850 m" (truncated).
                    if (ct.getContent_start() != null) {
                    String dist = ct.getContent_start().replace("@DISTANCE@", (distance/1000>=1?String.format("%.1f",(distance/1000))+" km":(int)distance+" m"));
                    ct.setContent_start(dist);
                    // Every occurrence of "distance_hide" becomes "distance", for example a class
                    // name, so the distance markup is revealed only for children that were
                    // measured.
                    String show = ct.getContent_start().replace("distance_hide","distance");
                    ct.setContent_start(show);
                    }
                }
            }
            // TreeMap values iterate in ascending key order, so this flattening yields nearest
            // first.
            for(Iterator<ArrayList<Content>> iterator = distanceList.values().iterator(); iterator.hasNext();) {
                ArrayList<Content> content = iterator.next();
                orderedList.addAll(content);
            }
            // From here on, children without coordinates are missing from both the body and
            // listItems.
            c2cs = orderedList;
            locationReady = false;
            CPDynamicList.locationReady = false;
            SearchPage.locationReady = false;
        }

        // The children's start HTML is concatenated in list order: sorted when locationReady was
        // set, DAO order otherwise.
        for (Content ct : c2cs) {
            if (ct.getContent_start() != null) {
                tmp = tmp + ct.getContent_start();
            }
        }
        if (getContent().getContent_end() != null) {
            tmp = tmp + getContent().getContent_end();
        }
        setContentPart(Enums.PagePartName.ptnBody, tmp);
        listItems = c2cs;
    }

    @Override
    protected void renderStyle() {
        super.renderStyle();
    }

}
