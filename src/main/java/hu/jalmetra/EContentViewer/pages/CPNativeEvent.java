/*
 * Renders the detail page of one event occurrence. The constructor loads the EventInstance by id
 * and creates both date formatters. buildEventHtml takes an HTML template, looks up the Event and
 * its EventParams, and swaps the "<!-- PH_..._PH -->" comment markers for HTML-encoded data. The
 * date range, address, contact lists, links, parent and child markers are filled by a fixed
 * sequence of String.replace calls on one result string. If no instance was loaded, the method
 * returns an empty string instead of the template.
 */
package hu.jalmetra.EContentViewer.pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Az eseményadatokhoz tartozó üzleti logikát és megjelenítést
 * valósítja meg az androidos platformra.
 *
 */
public class CPNativeEvent extends CPEvent {

    /**
     * If this is null, buildEventHtml returns an empty string.
     */
    private EventInstance eventInstance;
    /**
     * Date-only and date-with-minutes patterns in the default locale and time zone; the with-hour
     * output is split on its single space to get the HH:mm part.
     */
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfWithHour;

    /**
     * Konstruktor
     */
    public CPNativeEvent(int eventId, int id, String lang) {
        super(id, lang);

        // context is inherited; the instance is loaded once here and reused on every render.
        this.eventInstance = EventInstanceDAO.getInstance(context).getEventInstanceById(eventId);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }


    /**
     * Az esemény leíró tartalmáért felelős metódus.
     */
    @Override
    protected String buildEventHtml(String eventHtml) {
        String result = "";

        if (this.eventInstance == null) {
            return result;
        }
        // The instance keeps the event id as a string, so it is parsed here; a non-numeric id
        // throws NumberFormatException.
        Event event = EventDAO.getInstance(context).selectByPriKey(Integer.parseInt(this.eventInstance.getEventId()), lang);
        EventParams eventParams = EventParamsDAO.getInstance(context).selectByEventId(event.getEventId());
        Date dateFrom;
        Date dateTo;

        result = eventHtml;
        dateFrom = new Date(this.eventInstance.getStart());
        dateTo = new Date(this.eventInstance.getEnd());
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.setTime(dateFrom);
        to.setTime(dateTo);
        // Compares calendar fields rather than timestamps, so two times on the same local day
        // count as one day whatever their hours.
        boolean sameDay = from.get(Calendar.YEAR) == to.get(Calendar.YEAR) &&
                from.get(Calendar.MONTH) == to.get(Calendar.MONTH) &&
                from.get(Calendar.DAY_OF_MONTH) == to.get(Calendar.DAY_OF_MONTH);

        String date = "";
        if (sameDay) {
            // Takes the HH:mm part of each end and blanks exactly 00:00, treating midnight as no
            // time given.
            StringTokenizer tokenTo = new StringTokenizer(sdfWithHour.format(dateTo), " ");
            tokenTo.nextToken();
            String toHour = tokenTo.nextToken().replace("00:00", "");

            StringTokenizer tokenFrom = new StringTokenizer(sdfWithHour.format(dateFrom), " ");
            tokenFrom.nextToken();
            String fromHour = tokenFrom.nextToken().replace("00:00", "");

            // Worked cases, with D a day: 10:00 to 12:30 gives "D 10:00 - 12:30"; 00:00 to 00:00
            // gives "D"; 10:00 to 00:00 gives "D 10:00"; 10:00 to 10:00 gives "D 10:00 - ",
            // because an end equal to the start is dropped but the separator stays.
            date = sdfWithHour.format(dateFrom).replace(" 00:00", "") + (toHour.length() > 0 ? " - " + (toHour.equals(fromHour) ? "" : toHour) : "");
        } else {
            // Spans over several days show only the two dates, as "D1 - D2", with no times.
            date = sdf.format(dateFrom) + " - " + sdf.format(dateTo);
        }

        // Values are HTML-encoded before insertion, so characters such as < and & in stored text
        // show as text rather than markup.
        result = result.replace("<!-- PH_TITLE_PH -->", TextUtils.htmlEncode(event.getTitle()));
        // The street address is appended only when non-empty, giving "city, address" or just the
        // city.
        String address = eventParams.getCity();
        if (eventParams.getAddress() != null
                && eventParams.getAddress().length() > 0)
            address += ", " + eventParams.getAddress();
        result = result.replace("<!-- PH_ADDRESS_PH -->", String.format(" %s", TextUtils.htmlEncode(address)));
        // Location always joins city and location name with a comma, even if either is empty.
        result = result.replace("<!-- PH_LOCATION_PH -->", String.format(" %s", TextUtils.htmlEncode(eventParams.getCity() + ", " + eventParams.getLocationName())));
        result = result.replace("<!-- PH_DATE_PH -->", " " + date);
        // CRLF line breaks become <br> after encoding; this works because htmlEncode leaves CR and
        // LF untouched.
        result = result.replace("<!-- PH_DESCRIPTION_PH -->", " " + TextUtils.htmlEncode(eventParams.getLongDescription()).replaceAll("\r\n", "<br>"));

        // Emails, phones and YouTube entries each become one <li> per entry, with mailto, tel or a
        // fixed link; an empty list removes its marker. The sEmails buffer is reused and cleared
        // before each list.
        String sEmails = "";
        ArrayList<String> emails = eventParams.getEmails();
        if (!emails.isEmpty()) {
            for (String email : emails) {
                String encodedEmail = TextUtils.htmlEncode(email);
                sEmails += "<li> " +
                        "<div class=\"image\">&nbsp;</div><div class=\"text\">" +
                        "<a href=\"mailto:" + encodedEmail + "\">" + encodedEmail + "</a>" +
                        "</div> </li>";
            }
            result = result.replace("<!-- PH_EMAIL_PH -->", sEmails);
        } else {
            result = result.replace("<!-- PH_EMAIL_PH -->", "");
        }

        ArrayList<String> phones = eventParams.getPhones();
        sEmails = "";
        if (!phones.isEmpty()) {
            for (String phone : phones) {
                String encodedPhone = TextUtils.htmlEncode(phone);
                sEmails += "<li> " +
                        "<div class=\"image\">&nbsp;</div><div class=\"text\">" +
                        "<a href=\"tel:" + encodedPhone + "\">" + encodedPhone + "</a>" +
                        "</div> </li>";
            }
            result = result.replace("<!-- PH_PHONENUMBER_PH -->", sEmails);
        } else {
            result = result.replace("<!-- PH_PHONENUMBER_PH -->", "");
        }

        ArrayList<String> youtubes = eventParams.getYoutubeUrls();
        sEmails = "";
        if (!youtubes.isEmpty()) {
            for (String youtube : youtubes) {
                sEmails += "<li> " +
                        "<div class=\"image\">&nbsp;</div><div class=\"text\">" +
                        "<a href=\"http://youtube.com\">" + TextUtils.htmlEncode(youtube) + "</a>" +
                        "</div> </li>";
            }
            result = result.replace("<!-- PH_YOUTUBE_PH -->", sEmails);
        } else {
            result = result.replace("<!-- PH_YOUTUBE_PH -->", "");
        }

        // Homepage and social links replace their marker only when the URL is non-empty; otherwise
        // the marker stays in the output as an invisible HTML comment.
        if (eventParams.getHomepageUrl() != null
                && eventParams.getHomepageUrl().length() > 0) {
            String homepageUrl = TextUtils.htmlEncode(eventParams.getHomepageUrl());
            String sHomepageUrl = "<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\"" + homepageUrl + "\">" + homepageUrl + "</a> </div>";
            result = result.replace("<!-- PH_HOMEPAGE_PH -->", sHomepageUrl);
        }

        if (eventParams.getFacebookUrl() != null
                && eventParams.getFacebookUrl().length() > 0) {
            String facebookUrl = TextUtils.htmlEncode(eventParams.getFacebookUrl());
            String sFacebookUrl = "<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\"" + facebookUrl + "\">" + facebookUrl + "</a> </div>";
            result = result.replace("<!-- PH_FACEBOOK_PH -->", sFacebookUrl);
        }

        if (eventParams.getGooglePlusUrl() != null
                && eventParams.getGooglePlusUrl().length() > 0) {
            String googlePlusUrl = TextUtils.htmlEncode(eventParams.getGooglePlusUrl());
            String sGooglePlusUrl = "<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\"" + googlePlusUrl + "\">" + googlePlusUrl + "</a> </div>";
            result = result.replace("<!-- PH_GOOGLEPLUS_PH -->", sGooglePlusUrl);
        }

        if (eventParams.getTwitterUrl() != null
                && eventParams.getTwitterUrl().length() > 0) {
            String twitterUrl = TextUtils.htmlEncode(eventParams.getTwitterUrl());
            String sTwitterUrl = "<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\"" + twitterUrl + "\">" + twitterUrl + "</a> </div>";
            result = result.replace("<!-- PH_TWITTER_PH -->", sTwitterUrl);
        }

        if (eventParams.getPinterestUrl() != null
                && eventParams.getPinterestUrl().length() > 0) {
            String pinterestUrl = TextUtils.htmlEncode(eventParams.getPinterestUrl());
            String sTwitterUrl = "<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\"" + pinterestUrl + "\">" + pinterestUrl + "</a> </div>";
            result = result.replace("<!-- PH_PINTEREST_PH -->", sTwitterUrl);
        }

        if (eventParams.getInstagramUrl() != null
                && eventParams.getInstagramUrl().length() > 0) {
            String instagramUrl = TextUtils.htmlEncode(eventParams.getInstagramUrl());
            String sInstagramUrl = "<div class=\"info_col1 image\">&nbsp;</div><div class=\"info_col2 slicer\"><a href=\"" + instagramUrl + "\">" + instagramUrl + "</a> </div>";
            result = result.replace("<!-- PH_INSTAGRAM_PH -->", sInstagramUrl);
        }

        // Parent id 0 means no parent and clears the marker; for a non-zero id whose event is not
        // found, the marker is left in place.
        if (eventParams.getParentId() == 0) {
            result = result.replace("<!-- PH_PARENT_PH -->", "");
        } else {
            Event parent = EventDAO.getInstance(context).selectByPriKey(eventParams.getParentId(), lang);
            if (parent != null)
                result = result.replace("<!-- PH_PARENT_PH -->", TextUtils.htmlEncode(parent.getTitle()));
        }
        // Child occurrences are looked up with this event's id as their parent; if any exist, the
        // marker gets this event's own title.
        if (EventInstanceDAO.getInstance(getContext()).selectEventInstancesByParentId(event.getEventId()).isEmpty()) {
            result = result.replace("<!-- PH_CHILDREN_PH -->", "");
        } else {
            result = result.replace("<!-- PH_CHILDREN_PH -->", TextUtils.htmlEncode(event.getTitle()));
        }

        if (this.eventInstance.getOccasions() == null || this.eventInstance.getOccasions().isEmpty()) {
            // With no occasions, the times button gets id fav and an inline display:none; the
            // replacement closes the class value right after times_button, so any further text of
            // the original class attribute ends up inside the style value.
            result = result.replace("class=\"times_button", "id=\"fav\" class=\"times_button\" style=\"display:none;");
        }

        return result;
    }
}
