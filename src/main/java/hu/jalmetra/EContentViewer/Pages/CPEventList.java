/*
 * Renders a list of event occurrences and the script that drives it. On each render,
 * initDataSource fetches the instances for the list type, buildListItem turns each one into an li
 * item, and the items are wrapped in the page content's start and end markup. buildListItem tags
 * every li with event_id and content_id attributes. renderDeviceReadyScript reads those attributes
 * to toggle an event as the user's own or to navigate when an item is clicked.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class CPEventList extends CPList {

	/**
	 * The content whose events are listed for type 3. The value 0 means none, and that leaves the
	 * type-3 list empty.
	 */
	protected int mContentId = 0;
    protected ContentPage mEventListItemPage = null;
    /**
     * The day passed to the day query for type 2.
     */
    protected long mActiveDay = 0;
    /**
     * Read by initDataSource and by the toggle script. The first constructor sets it to 0 right
     * away.
     */
    protected int mListType = -1;
    private ArrayList<EventInstance> mEventsToDisplay;
	
    /**
     * Every other constructor chains here, so the project lookup runs for each of them. When the
     * project has an event list item page, a CPEventListItem is made from it; it supplies the item
     * template and decides how a clicked item navigates.
     */
    public CPEventList(int id, String lang) {
        super(id, lang);
        
        Project project = ProjectDAO.getInstance(this.getContext()).selectByPriKey(this.getContent().getProjectId(), lang);
        mListType = 0; // ALL
        
        if (project.getEvent_list_item_page() != 0) {
        	mEventListItemPage = new CPEventListItem(project.getEvent_list_item_page(), lang);
		}
    }
    
    public CPEventList(int id, String lang, int listType) {
        this(id, lang);
        
        mListType = listType;
    }

    public CPEventList(int id, String lang, int listType, int contentId) {
        this(id, lang, listType);
        
        mContentId = contentId;
    }

    public CPEventList(int id, String lang, int listType, long day) {
        this(id, lang, listType);
        
        mActiveDay = day;
    }
	
	/**
	 * The template comes from the project's item page when one is set; otherwise from the content
	 * returned by selectContentByNextPageId for the event's content. A null instance gives an
	 * empty string.
	 */
	protected String buildListItem(EventInstance eventInstance) {
		
		String template = "";
		
		if (eventInstance != null) {
			Event event = EventDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), eventInstance.getEventLang());
			
			if (mEventListItemPage != null && mEventListItemPage.getId() != 0) {
				template = mEventListItemPage.getContent().getContent_start();
			}
			else {
				Content listItem = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectContentByNextPageId(event.getContentId(), event.getLang());
						
				if (listItem != null) {
					template = listItem.getContent_start();
				}
			}
			
			String result = template;
			
			// Every li in the template gets the instance id and the event's content id, which the
			// click handlers in renderDeviceReadyScript read.
			result = result.replace("<li>", 
									String.format("<li event_id='%d' content_id='%d'>", 
												  eventInstance.getEventInstanceId(),
												  event.getContentId()));	
			
			// A selected instance has its toggle switched to on. An event id of 0 removes the
			// opening off div instead, and all other cases stay off.
			if (eventInstance.getSelected() == 1 && event.getEventId() != 0) {
				result = result.replace("<div class=\"off\">", "<div class=\"on\">");				
			}
			else if (event.getEventId() == 0) {
				result = result.replace("<div class=\"off\">", "");
			}
			
			if (event.getListimageId() > 0) {
				Files image = FileDAO.getInstance(getContext()).selectById(event.getListimageId());
				result = result.replace("<!-- PH_IMAGE_PH -->", String.format("<img src=\"%s\"/>", image != null ? image.getPath() : ""));
			} else {
				result = result.replace("<!-- PH_IMAGE_PH -->", "");
			}

			result = result.replace("<!-- PH_TITLE_PH -->", event.getTitle());		
			result = result.replace("<!-- PH_LOCATION_PH -->", event.getLocation());
			
			String date;

			Date startDate;
			Date endDate;
			
			if(ApplicationContext.getFWVersion().equalsIgnoreCase("2")){
				startDate = new Date(eventInstance.getStart());
				endDate = new Date(eventInstance.getEnd());
			}else{
				startDate = new Date(eventInstance.getStart() * 1000L);
				endDate = new Date(eventInstance.getEnd() * 1000L);
			}
			
			// The same rules as in CPEvent. The date alone is shown for an end of -1 or an all-day
			// event, and the date and time when start equals end. A same-day range shows one date
			// with two times; other ranges show full start and end.
			if (eventInstance.getEnd() != -1 && !(eventInstance.getAllDay() == 1)) {
				if (eventInstance.getStart() == eventInstance.getEnd())
					date  = MessageFormat.format("{0, date, medium}, {0, time, HH:mm}", startDate);
				else {				
					if (startDate.getDate() == endDate.getDate() && startDate.getMonth() == endDate.getMonth() && startDate.getYear() == endDate.getYear()) 
						date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm} - {1, time, HH:mm}", startDate, endDate);
					else
						date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm} - {1, date, medium}, {1, time, HH:mm}", startDate, endDate);
				}
				
			} else {
				date = MessageFormat.format("{0, date, medium}", startDate);				
			}
				
			
			// When the event id is 0, the date placeholder is left in the markup.
			if (event.getEventId() != 0) {		
				result = result.replace("<!-- PH_DATE_PH -->", date);
			}
				
			template = result;
		}
		return template;	
	}
	
	private void initDataSource() {
		mEventsToDisplay = new ArrayList<EventInstance>();
		
		// Types 0 and 6 run the same all-events query. Type 3 runs only when a content id is set,
		// and any other type leaves the list empty.
		switch (mListType) {
			case 0: // ALL_EVENT
				Log.d("CPEventList", "EventListType.ALL_EVENT");   
				Log.d("CPEventList", "project_id: " + this.getOwnerProjectID() + " lang: " + lang + " mActiveDay: " + mActiveDay);
				mEventsToDisplay = EventInstanceDAO.getInstance(this.getContext()).getAllEvents(this.getOwnerProjectID(), lang);
				break;
		
			case 1: // MY_EVENT
				Log.d("CPEventList", "EventListType.MY_EVENT");
				mEventsToDisplay = EventInstanceDAO.getInstance(this.getContext()).getMyEvents(this.getOwnerProjectID(), lang);
				break;
		
			case 2: // DAY_EVENT
				Log.d("CPEventList", "EventListType.DAY_EVENT mActiveDay: " + mActiveDay);
				mEventsToDisplay = EventInstanceDAO.getInstance(this.getContext()).getDayEvents(this.getOwnerProjectID(), lang, mActiveDay);
				break;
		
			case 3: // CONTENT_EVENT
				Log.d("CPEventList", "EventListType.CONTENT_EVENT");
				if (mContentId != 0) {
					mEventsToDisplay = EventInstanceDAO.getInstance(this.getContext()).getContentEvents(this.getOwnerProjectID(), lang, mContentId);
				}
				break;
				
			case 6: // PROJECT_EVENTS
				Log.d("CPEventList", "EventListType.PROJECT_EVENTS");
				mEventsToDisplay = EventInstanceDAO.getInstance(this.getContext()).getAllEvents(this.getOwnerProjectID(), lang);
				break;
		}
	}

	@Override
	protected void renderBody() {
     	// The queries run again on every render.
     	initDataSource();
		
		String tmp = getContent().getContent_start();
		
		for (EventInstance item : mEventsToDisplay) {
			String s = buildListItem(item);
			tmp = tmp.concat(s);
		}
		
		if (mEventsToDisplay.size() == 0) {
			String s = buildListItem(null);
			tmp = tmp.concat(s);
		}
				
		tmp = tmp.concat(getContent().getContent_end());
		
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}
	
	@Override
    protected void renderDeviceReadyScript() {
		super.renderDeviceReadyScript();
        
        StringBuilder script = new StringBuilder();
        
        // Clicking a toggle sends the page's content id, the item's event_id and the list type to
        // MyPlugin and flips the off/on class. It then returns false, so jQuery stops the click
        // from reaching the li handler below.
        script.append("$('.off,.on').click(function() {");
        script.append(String.format("   MyPlugin.addremoveMyEvent(%d, $(this).closest('li').attr('event_id'), %d);", mContentId, mListType));
        script.append("   if ($(this).hasClass('off')) {");
        script.append("     $(this).removeClass('off').addClass('on');");
        script.append("   }");
        script.append("   else if ($(this).hasClass('on')) {");
        script.append("     $(this).removeClass('on').addClass('off');");
        script.append("   }");
        script.append("   return false;");
        script.append("});");
        
        // With an item page, a click on an li opens the event by its event_id; without one, it
        // links to the li's content_id.
        if (mEventListItemPage != null && mEventListItemPage.getId() != 0) {
        	script.append("$('li').click(function(){MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'));});");
        }
        else {
        	script.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        }
        
        this.setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
    }
}
