/*
 * Renders a list of result contents between the start and end text of the page's own content. The
 * five-argument constructor keeps only the result ids that ContentToCategoryDAO places in the
 * selected categories, and loads them in the order ContentDAO gives for orderingId. The
 * two-argument constructor leaves the list empty. When the static locationReady flag is set,
 * renderBody reorders the items by distance from MyLocation.myLocation and writes that distance
 * into each item's text.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.util.ArrayList;
import java.util.TreeMap;

public class SearchPage extends ContentPage {

    private static final String TAG = "SearchPage";
    /**
     * Shared by all instances; while it is true, renderBody needs MyLocation.myLocation to be set.
     */
    public static boolean locationReady;
    public ArrayList<Integer> resultIds = new ArrayList<Integer>();
    protected ArrayList<Content> listItems = new ArrayList<Content>();
    
    public SearchPage(int id, String lang) {
        // The list stays empty, so the body is only the start and end text of the page's content.
        super(id, lang);
        
        Log.d(TAG, "result: " + resultIds.size());
    }
    
    
    public SearchPage(int id, String lang,  int orderingId, ArrayList<Integer> selectedCategories, ArrayList<Integer> resultListItemIds) {
        super(id, lang);
        
        Log.d(TAG, "***" + orderingId + " " + selectedCategories);
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Filtering keeps the input order and makes one category lookup per id.
        for (int i = 0; i < resultListItemIds.size(); i++) {
                if (ContentToCategoryDAO.getInstance(ApplicationContext.getAppContext()).contentIsInCategories(resultListItemIds.get(i), selectedCategories)) {
                    list.add(resultListItemIds.get(i));
                }
            }
        listItems = ContentDAO.getInstance(ApplicationContext.getAppContext()).getContentsOrdered(id, lang, orderingId, list);
        
        Log.d(TAG, "result: " + resultIds.size());
    }

    @Override
    protected void renderBody() {
        Log.d(TAG, "renderBody()");
        Log.d(TAG, "result: " + resultIds.size());

        String body = getContent().getContent_start();
        
        if(locationReady) {
            Log.d(TAG, "getMyLocation");
            ArrayList<Content> rendezettLista = new ArrayList<Content>();
            // items with coordinates, ordered by distance from the current location
            TreeMap<Float, ArrayList<Content>> tav = new TreeMap<Float, ArrayList<Content>>();
            for(Content ct : listItems) {
                Log.d(TAG, "listaElem: " + ct.getId());
                GpsCoordinates gpsKoordinatak = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(ct.getId());
                
                if(gpsKoordinatak != null) {
                    Log.d(TAG, "gps: " + gpsKoordinatak.getGpsLat() + " " + gpsKoordinatak.getGpsLng());
                    // Distance comes from Location.distanceTo in metres; the provider name is
                    // empty because this Location only carries coordinates.
                    Location loc = new Location("");
                    loc.setLatitude(gpsKoordinatak.getGpsLat());
                    loc.setLongitude(gpsKoordinatak.getGpsLng());
                    float dist = MyLocation.myLocation.distanceTo(loc);
                    Log.d(TAG, "distance: " + MyLocation.myLocation.distanceTo(loc));
                    // Items without coordinates are left out of the sorted list. Items at exactly
                    // the same distance keep their list order.
                    if (!tav.containsKey(dist)) {
                        tav.put(dist, new ArrayList<Content>());
                    }
                    tav.get(dist).add(ct);
                
                    String distText;
                    // Distances under 1000 are truncated to whole metres, e.g. 850.7 gives "850
                    // m". From 1000 up, the value is shown in km with one decimal in the default
                    // locale's format, e.g. 1530 gives "1.5 km".
                    distText = dist/1000.0F >= 1.0F ? String.format("%.1f", dist/1000.0F) + " km" : (int) dist + " m";
                    
                    // The filled text is written back into the Content object, so a later render
                    // of the same items finds no @DISTANCE@ token left; the second replace renames
                    // the distance_hide marker to distance.
                    if (ct.getContent_start() != null) {
                        String s = ct.getContent_start().replace("@DISTANCE@", distText);
                        ct.setContent_start(s);

                        s = ct.getContent_start().replace("distance_hide", "distance");
                        ct.setContent_start(s);
                    }
                    
                }
            }
            
            // TreeMap values come out in ascending distance order, so the nearest item is first.
            for(ArrayList<Content> ct : tav.values()) {
                rendezettLista.addAll(ct);
            }
            
            // Replaces the field, so items without coordinates stay out of later renders too.
            listItems = rendezettLista;
            
        }
            

        
        // Items with null start text are skipped.
        for (Content content : listItems) {
            if (content.getContent_start() != null) {
                body += content.getContent_start();
            }
        }
        
        body += getContent().getContent_end();

        setContentPart(Enums.PagePartName.ptnBody, body);
    }

    @Override
    protected void renderTitle() {
        // Sets the title without calling super's renderTitle.
        setContentPart(Enums.PagePartName.ptnTitle, "Favorites");
    }
}
