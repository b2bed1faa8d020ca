/*
 * Builds a list page's HTML body by joining the page content's start markup, each list item's
 * start markup and the page's end markup. The items are the list passed to the constructor or,
 * when there is none, the result of one of four queries that renderBody picks from listItemId,
 * resultIds and the static locationReady flag. In the location case the items are filtered by a
 * radius stored in the distance_pref preferences, sorted nearest first, narrowed to the selected
 * categories and given their distance in their markup. The flags and the radius are then reset, so
 * they apply to one render only.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class CPDynamicList extends ContentPage {

	private static final String TAG = "CPDynamicList";
	public ArrayList<Content> listItems;
	/**
	 * Stays 10 until renderBody sets it to the number of items it rendered; getMaxNum reads it.
	 */
	int maxNum = 10;

	int listItemId;
	ArrayList<Integer> resultIds;
	int orderingId;
	ArrayList<Integer> selected;

	/**
	 * Static, so one flag is shared by every instance. When it is true and neither listItemId nor
	 * resultIds is set, renderBody lists GPS-tagged children and sorts them by distance.
	 * renderBody clears it after a result-id or location render.
	 */
	public static boolean locationReady = false;

	public CPDynamicList(int ownerContentId, String lang) {
		super(ownerContentId, lang);

	}

	public CPDynamicList(int ownerContentId, String lang, ArrayList<Content> listItems) {
		super(ownerContentId, lang);

		this.listItems = listItems;
	}

	public ArrayList<Content> getListItems() {
		return this.listItems;
	}

	public int getMaxNum(){
		return maxNum;
	}

	@Override
	protected void renderBody() {
		Log.d(TAG,"renderBody");

		String tmp = "";

		if (getContent().getContent_start() != null) {
			tmp += getContent().getContent_start();
			
		}
		
		// A list passed to the constructor is rendered as is. Otherwise the source is chosen in
		// this order: a single item by listItemId, then resultIds, then the ordered children, then
		// the GPS children when locationReady is set.
		if(listItems == null){
			listItems =new ArrayList<Content>();
			if(listItemId != 0){
				Content c = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(listItemId, lang);
				listItems.add(c);
			}
			else if(resultIds!=null){
				Log.d(TAG," resultIds != null");
				// Keeps only the result ids whose content belongs to one of the selected
				// categories, in resultIds order.
				ArrayList<Integer> selectedList = new ArrayList<Integer>();
				ArrayList<Integer> contentIdsInCategories = ContentToCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectContentIdsByCategories(selected);
				for(int i=0;i<resultIds.size();i++){
					if(contentIdsInCategories.contains(resultIds.get(i))){
						selectedList.add(resultIds.get(i));
					}
				}
				listItems = ContentDAO.getInstance(ApplicationContext.getAppContext()).getContentsOrdered(id, lang, orderingId,selectedList);
				locationReady = false;
			}
			else if(!locationReady){
				listItems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(
						getContent().getId(), lang, orderingId, selected);
				
			}
			else{
				listItems = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenWithGps(id, lang);			
			}
			Log.d(TAG, "c2cs size: " + listItems.size());

			// The stored radius is in kilometres and 0 means no limit. distanceTo gives metres,
			// hence the multiplication by 1000: a radius of 5 keeps items up to 5000 m.
			// MyLocation.myLocation must be set before this block runs.
			if(locationReady){
				SharedPreferences pref = ApplicationContext.getAppContext().getSharedPreferences("distance_pref", Context.MODE_PRIVATE);
				int selectedDistance = pref.getInt("distance", 0);
				ArrayList<Content> selectedList = new ArrayList<Content>();
				// Keyed by distance, so iteration runs nearest first. Items at exactly the same
				// distance keep their list order.
				TreeMap<Float,ArrayList<Content>> distanceList = new TreeMap<Float, ArrayList<Content>>();
				ArrayList<Integer> contentIds = new ArrayList<Integer>();

				for(Content c:listItems){
					contentIds.add(c.getId());				
				}

				for(int i=0;i<listItems.size();i++){
					Content ct = listItems.get(i);

					GpsCoordinates coords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(ct.getId());


					// Items with no stored coordinates are dropped from the location list.
					if(coords!=null){

						Location location = new Location("");
						location.setLatitude(coords.getGpsLat());
						location.setLongitude(coords.getGpsLng());
						float distance = MyLocation.myLocation.distanceTo(location);

						if(selectedDistance == 0 || selectedDistance*1000 >= distance){

							if (!distanceList.containsKey(distance)) {
								distanceList.put(distance, new ArrayList<Content>());
							}
							distanceList.get(distance).add(ct);
							if (ct.getContent_start() != null) {
							// Distances of 1000 m or more are shown in km with one decimal, so
							// 2345 m becomes 2.3 km in a locale with a decimal dot. Shorter ones
							// are truncated to whole metres, so 850.7 becomes 850 m. The bean is
							// changed in place, so the placeholder is gone for any later render of
							// the same object.
							String dist = ct.getContent_start().replace("@DISTANCE@", (distance/1000 >= 1) ? String.format("%.1f", (distance/1000))+" km":""+(int)distance+" m");
							ct.setContent_start(dist);

							String show = ct.getContent_start().replace("distance_hide", "distance");
							ct.setContent_start(show);
							}
						}


					}

					
				}

				ArrayList<Content> nearestFirst = new ArrayList<Content>();
				for (ArrayList<Content> sameDistance : distanceList.values()) {
					nearestFirst.addAll(sameDistance);
				}
				// Categories are filtered after the sort, so the result stays nearest first.
				Iterator<Content> iterator = nearestFirst.iterator();
				while (iterator.hasNext()) {
					Content content = iterator.next();
					if(ContentToCategoryDAO.getInstance(ApplicationContext.getAppContext()).contentIsInCategories(content.getId(), selected)){
						selectedList.add(content);
					}
				}

				listItems = selectedList;
				// Both list classes' flags and, below, a non-zero radius are reset, so the
				// location filter affects only this render.
				locationReady = false;
				CPList.locationReady = false;

				if(selectedDistance!=0){
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("distance", 0);
					editor.commit();
				}
			}

					
		}
		// From here on maxNum equals the item count. Items whose start markup is null add nothing
		// to the body.
		maxNum = listItems.size();
		for (int i = 0; i < maxNum; i++) {
			Content ct = listItems.get(i);
			if (ct.getContent_start() != null) {
				tmp += ct.getContent_start();
				Log.d(TAG, "listaelem: " + i + ". " + ct.getContent_start());
			}

		}

		if (getContent().getContent_end() != null) {
			tmp += getContent().getContent_end();
		}
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}
}
