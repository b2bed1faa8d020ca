/*
 * Builds the HTML of one event page by overriding CPEvent's buildEventHtml. The constructor loads
 * the event instance by its id and then its parent event, and buildEventHtml reads both fields to
 * fill the template's placeholder comments with an image, title, description, location and a
 * formatted date. The constructor must therefore succeed before any HTML is built.
 */
package hu.jalmetra.EContentViewer.pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;

import java.text.MessageFormat;
import java.util.Date;

public class MyCPEvent extends CPEvent
{
    private EventInstance eventInstance;
    private Event event;
    private int eventInstanceId;


    public MyCPEvent(int eventInstanceId, int templateId, String lang)
    {
        super(templateId, lang);

        this.eventInstanceId = eventInstanceId;
        // The instance must exist, and its event id is a String, so a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        eventInstance = EventInstanceDAO.getInstance(getContext()).getEventInstanceById(eventInstanceId);
        event = EventDAO.getInstance(getContext()).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), eventInstance.getEventLang());
    }


    @Override
    protected String buildEventHtml(String template)
    {
        String result = template;

        Date startDate;
        Date endDate;

        // When the framework version string equals "2" (ignoring case), start and end are used as
        // milliseconds as they stand; otherwise they are seconds, so a start of 1000 becomes
        // 1000000 ms.
        if (ApplicationContext.getFWVersion().equalsIgnoreCase("2"))
        {
            startDate = new Date(eventInstance.getStart());
            endDate = new Date(eventInstance.getEnd());
        }
        else
        {
            startDate = new Date(eventInstance.getStart() * 1000L);
            endDate = new Date(eventInstance.getEnd() * 1000L);
        }

        String date;

        // An end of -1 or an all-day flag of 1 gives only the start date, with no time.
        if (eventInstance.getEnd() == -1 || eventInstance.getAllDay() == 1)
        {
            date = MessageFormat.format("{0, date, medium}", startDate);
        }
        else
        {
            // Equal start and end give a single time. The same calendar day gives one date with
            // two times. Otherwise both dates and times are written.
            if (eventInstance.getStart() == eventInstance.getEnd())
            {
                date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm}", startDate);
            }
            else
            {
                // The deprecated Date getters compare day, month and year in the default time
                // zone.
                if (startDate.getDate() == endDate.getDate() && startDate.getMonth() == endDate.getMonth() && startDate.getYear() == endDate.getYear())
                {
                    date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm} - {1, time, HH:mm}", startDate, endDate);
                }
                else
                {
                    date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm} - {1, date, medium}, {1, time, HH:mm}", startDate, endDate);
                }
            }
        }

        if (event.getPageimageId() > 0)
        {
            // The image is looked up by page image id, content id and language, then by page image
            // id and project if that fails; if neither finds it, the img tag gets an empty src.
            Files image = FileDAO.getInstance(getContext()).selectByPriKey(event.getPageimageId(), event.getContentId(), lang);

            if (image == null)
            {
                image = FileDAO.getInstance(getContext()).selectByProject(event.getPageimageId(), event.getProjectId());
            }

            result = result.replace("<!-- PH_PAGE_IMAGE_PH -->", String.format("<img src=\"%s\"/>", image != null ? image.getPath() : ""));
        }
        else
        {
            result = result.replace("<!-- PH_PAGE_IMAGE_PH -->", "");
        }

        result = result.replace("<!-- PH_TITLE_PH -->", event.getTitle());

        // Description, location and date each get a leading space before they are inserted.
        result = result.replace("<!-- PH_DESCRIPTION_PH -->", String.format(" %s", event.getDescription()));
        result = result.replace("<!-- PH_LOCATION_PH -->", String.format(" %s", event.getLocation()));
        result = result.replace("<!-- PH_DATE_PH -->", (" " + date));

        return result;
    }
}
