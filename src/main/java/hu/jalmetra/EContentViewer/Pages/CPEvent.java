/*
 * Renders one event occurrence into an HTML template taken from the page content. The constructor
 * loads the event instance, buildEventHtml fills the image, title, description, location and date
 * placeholders from its event, and renderBody adds the content's end markup. Start and end values
 * are read as milliseconds when the framework version is 2, and as seconds otherwise.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;

import java.text.MessageFormat;
import java.util.Date;

public class CPEvent extends ContentPage {

	EventInstance mEventInstance;

	/**
	 * The page content comes from templateId, while the event instance is looked up by eventId.
	 * When an instance is found, its language replaces lang.
	 */
	public CPEvent(int eventId, int templateId, String lang) {
		super(templateId, lang);
		
		mEventInstance = EventInstanceDAO.getInstance(this.getContext()).getEventInstanceById(eventId);
	
		if(mEventInstance != null){
			this.lang = mEventInstance.getEventLang();
		}
		
	}


	public CPEvent(int id, String lang) {
		super(id, lang);
	}

	
	
	/**
	 * Returns an empty string when no instance was loaded; otherwise returns the template with
	 * every placeholder replaced.
	 */
	protected String buildEventHtml(String template) {

		String result = "";
		
		EventInstance eventInstance = mEventInstance;		
		
		if(eventInstance != null){
			Event event = EventDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), eventInstance.getEventLang());

			result = template;
			String date;

			Date startDate;
			Date endDate;
			
			if(ApplicationContext.getFWVersion().equalsIgnoreCase("2")){
				startDate = new Date(eventInstance.getStart());
				endDate = new Date(eventInstance.getEnd());
			}else{
				// Seconds are multiplied by 1000L, so the product is computed as a long.
				startDate = new Date(eventInstance.getStart() * 1000L);
				endDate = new Date(eventInstance.getEnd() * 1000L);
			}
			
			// An end of -1 or the all-day flag gives the date alone. Equal start and end give the
			// date and time. A same-day range adds only the end time, and any other range shows
			// the date and time of both ends.
			if (eventInstance.getEnd() != -1 && !(eventInstance.getAllDay() == 1)) {
				if (eventInstance.getStart() == eventInstance.getEnd())
					date  = MessageFormat.format("{0, date, medium}, {0, time, HH:mm}", startDate);
				else {					
					// getDate is the day of the month, so month and year are compared too.
					if (startDate.getDate() == endDate.getDate() && startDate.getMonth() == endDate.getMonth() && startDate.getYear() == endDate.getYear()) 
						date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm} - {1, time, HH:mm}", startDate, endDate);
					else
						date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm} - {1, date, medium}, {1, time, HH:mm}", startDate, endDate);
				}
				
			} else {
				date = MessageFormat.format("{0, date, medium}", startDate);				
			}
			
			if (event.getPageimageId() > 0) {
				Files image = FileDAO.getInstance(this.getContext()).selectByPriKey(event.getPageimageId(), event.getContentId(), lang);
				
				// Falls back to a lookup by project. If that also finds nothing, the img tag gets
				// an empty src.
				if (image == null) 
					image = FileDAO.getInstance(this.getContext()).selectByProject(event.getPageimageId(), event.getProjectId());
				
				result = result.replace("<!-- PH_IMAGE_PH -->", String.format("<img src=\"%s\"/>", image != null ? image.getPath() : ""));
			} else {
				result = result.replace("<!-- PH_IMAGE_PH -->", "");
			}

			result = result.replace("<!-- PH_TITLE_PH -->", event.getTitle());
			result = result.replace("<!-- PH_DESCRIPTION_PH -->", String.format(" %s", event.getDescription()));
			result = result.replace("<!-- PH_LOCATION_PH -->", String.format(" %s", event.getLocation()));
			result = result.replace("<!-- PH_DATE_PH -->",  " " + date);
		}
		
		return result;
	}

	@Override
	protected void renderBody() {
		String tmp = "";
		
		// The template is filled only when the content has non-empty start markup; otherwise the
		// body stays empty.
		if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
			tmp += getContent().getContent_start();
			tmp = buildEventHtml(tmp);		
			tmp = tmp.concat(getContent().getContent_end());
		}
		
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}
}
