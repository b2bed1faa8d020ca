/*
 * Renders an event list page. The constructor reads the owning project to decide whether a
 * dedicated list item page supplies the per-item template. renderBody calls initDataSource, which
 * picks the event instances by mListType, then joins the page's content start, one fragment per
 * instance from buildListItem, and the content end. renderDeviceReadyScript adds jQuery handlers
 * that toggle each item's selection icon and navigate when an item is tapped, reading the event_id
 * and content_id attributes that buildListItem writes into each li tag.
 */
package hu.jalmetra.EContentViewer.pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPEventListItem;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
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

public class MyCPEventList extends CPList
{
      /**
       * The filter for list type 3, also passed to MyPlugin.addremoveMyEvent in the script; 0
       * means type 3 lists nothing.
       */
      protected int mContentId = 0;

      /**
       * A list type value that makes initDataSource show receivedEvents instead of running a
       * query.
       */
      private static final int FILTERED_EVENTS = 123;
      private ArrayList<EventInstance> receivedEvents = new ArrayList<EventInstance>();

      /**
       * Non-null only when the project names a list item page; it decides both the item template
       * source and which navigation the tap handler uses.
       */
      protected ContentPage mEventListItemPage = null;
      private ArrayList<EventInstance> mEventsToDisplay;

      /**
       * Day filter for list type 2, passed to getDayEvents.
       */
      protected long mActiveDay = 0;
      /**
       * Selects the data source in initDataSource; the constructor sets it to 0.
       */
      protected int mListType = -1;

      /**
       * Konstruktor
       *
       * @param id
       * @param lang
       */
      public MyCPEventList(int id, String lang)
      {
            // The project lookup below uses getContent(), so it relies on the content the super
            // constructor set up.
            super(id, lang);

            // Projekt
            Project project = ProjectDAO.getInstance(getContext()).selectByPriKey(getContent().getProjectId(), lang);

            mListType = 0;


            // Ha a projektnek van eseménylista-elem oldala --> CPEventListItem
            if( project.getEvent_list_item_page() != 0 )
            {
                  // Kept so buildListItem can use this page's content start as the template for
                  // every item.
                  mEventListItemPage = new CPEventListItem(project.getEvent_list_item_page(),lang);
            }
      }


      /**
       *
       * @param eventInstance
       * @return the html code of one item in eventlist
       */
      protected String buildListItem(EventInstance eventInstance)
      {
            // A null instance returns this empty string, which renderBody uses when the list is
            // empty.
            String template = "";

            if(eventInstance != null)
            {
                  Event event = EventDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), eventInstance.getEventLang());

                  // Without a list item page, the template is the content whose next page id is
                  // the event's content id; if none is found, the template stays empty and every
                  // replace below leaves it empty.
                  if (mEventListItemPage != null && mEventListItemPage.getId() != 0)
                  {
                        template = mEventListItemPage.getContent().getContent_start();
                  }
                  else
                  {
                        Content listItem = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectContentByNextPageId(event.getContentId(), event.getLang());

                        if (listItem != null)
                        {
                              template = listItem.getContent_start();
                        }
                  }

                  // Placeholder replace
                  String result = template;
                  // String.replace changes every li tag; for instance 7 and content 42 the tag
                  // becomes <li event_id='7' content_id='42'>, which the click handlers read.
                  result = result.replace("<li>", String.format("<li event_id='%d' content_id='%d'>", eventInstance.getEventInstanceId(), event.getContentId()));

                  // Kijelölt esemény
                  if (eventInstance.getSelected() == 1 && event.getEventId() != 0)
                  {
                        // A selected instance whose event has an id gets the active icon class;
                        // otherwise the off class stays.
                        result = result.replace("<div class=\"off\">", "<div class=\"on\">");
                  }
                  // Esemény azonosító nélkül nincs kijelölő ikon
                  else if (event.getEventId() == 0)
                  {
                        // Only the opening tag text is removed, so items without an event id show
                        // no selection icon.
                        result = result.replace("<div class=\"off\">", "");
                  }

                  // Kép
                  if (event.getListimageId() > 0)
                  {
                        // Looked up by list image id alone, with no project fallback; a missing
                        // file gives an empty src.
                        Files image = FileDAO.getInstance(getContext()).selectById(event.getListimageId());
                        result = result.replace("<!-- PH_IMAGE_PH -->",
                                String.format("<img src=\"%s\"/>", image != null ? image.getPath() : ""));
                  }
                  else
                  {
                        result = result.replace("<!-- PH_IMAGE_PH -->", "");
                  }

                  // Title
                  result = result.replace("<!-- PH_TITLE_PH -->", event.getTitle());

                  // Location
                  result = result.replace("<!-- PH_LOCATION_PH -->", event.getLocation());

                  // Idopont
                  Date startDate;
                  Date endDate;

                  // Same time unit rule as the event page: with version "2" the values are
                  // milliseconds, otherwise seconds times 1000.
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

                  if (eventInstance.getEnd() == -1 || eventInstance.getAllDay() == 1)
                  {
                        date = MessageFormat.format("{0, date, medium}", startDate);
                  }
                  else
                  {
                      // Azonos kezdő és befejező időpont
                      if (eventInstance.getStart() == eventInstance.getEnd())
                      {
                        date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm}", startDate);
                      }
                      else
                      {
                        // Ha azonos a kezdő és a befejezés dátuma
                        if (startDate.getYear() == endDate.getYear() && startDate.getMonth() == endDate.getMonth() && startDate.getDate() == endDate.getDate())
                        {
                          date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm} - {1, time, HH:mm}", startDate, endDate);
                        }
                        // Tetszőleges (de fix) kezdő és befejezés dátum között.
                        else
                        {
                          date = MessageFormat.format("{0, date, medium}, {0, time, HH:mm} - {1, date, medium}, {1, time, HH:mm}", startDate, endDate);
                        }
                      }
                  }

                  // Dátum csak esemény azonosítóval rendelkező elemnél
                  if (event.getEventId() != 0)
                  {
                        // For an event id of 0 the date placeholder comment stays in the HTML.
                        result = result.replace("<!-- PH_DATE_PH -->", date);
                  }

                  template = result;
            }

            return template;
      }


      /**
       * Esemény lista adatforrásának kialakítása
       */
      private void initDataSource()
      {
            // A fresh list on each render; list types not handled below, such as -1, 4 or 5, leave
            // it empty.
            mEventsToDisplay = new ArrayList<EventInstance>();

            switch(mListType)
            {
                  case 0:
                    {
                          Log.d("CPEventList", "EventListType.ALL_EVENT");
                          Log.d("CPEventList", "project_id: " + getOwnerProjectID() + " lang: " + lang + " mActiveDay: " + mActiveDay);
                          mEventsToDisplay = EventInstanceDAO.getInstance(getContext()).getAllEvents(getOwnerProjectID(), lang);
                          break;
                    }
                  case 1:
                    {
                          Log.d("CPEventList", "EventListType.MY_EVENT");
                          mEventsToDisplay = EventInstanceDAO.getInstance(getContext()).getMyEvents(getOwnerProjectID(), lang);
                          break;
                    }
                  case 2:
                    {
                          Log.d("CPEventList", "EventListType.DAY_EVENT mActiveDay: " + mActiveDay);
                          mEventsToDisplay = EventInstanceDAO.getInstance(getContext()).getDayEvents(getOwnerProjectID(), lang, mActiveDay);
                          break;
                    }
                  case 3:
                    {
                          Log.d("CPEventList", "EventListType.CONTENT_EVENT");
                          if(mContentId != 0)
                          {
                                mEventsToDisplay = EventInstanceDAO.getInstance(getContext()).getContentEvents(getOwnerProjectID(), lang, mContentId);
                          }
                          break;
                    }
                  case 6:
                    {
                          Log.d("CPEventList", "EventListType.PROJECT_EVENTS");
                          // Type 6 runs the same query as type 0.
                          mEventsToDisplay = EventInstanceDAO.getInstance(getContext()).getAllEvents(getOwnerProjectID(), lang);
                          break;
                    }
                  case FILTERED_EVENTS:
                    {
                          Log.d("CPEventList", "FILTERED_EVENTS");
                          // The list is used itself, not a copy.
                          mEventsToDisplay = receivedEvents;
                          break;
                    }
            }
      }


    /**
     * Renderbe function override
     */
    @Override
    protected void renderBody()
    {
          // Adatforrás beolvasása
          initDataSource();

          String tmp = getContent().getContent_start();

          for (EventInstance item : mEventsToDisplay)
          {
                tmp = tmp.concat(buildListItem(item));
          }

          // buildListItem(null) returns an empty string, so an empty list renders only content
          // start and end.
          if(mEventsToDisplay.size() == 0)
          {
                tmp = tmp.concat(buildListItem(null));
          }

          tmp = tmp.concat(getContent().getContent_end());

          setContentPart(Enums.PagePartName.ptnBody, tmp);
    }


    /**
     * Renderdevice function override
     */
    @Override
    protected void renderDeviceReadyScript()
    {
          super.renderDeviceReadyScript();
          StringBuilder script = new StringBuilder();

          // Esemény kijelölése
          script.append("$('.off,.on').click(function() {");
          // Sends the content id, list type and the event_id attribute of the tapped item's li to
          // the plugin.
          script.append(String.format("   MyPlugin.addremoveMyEvent(%d, $(this).closest('li').attr('event_id'), %d);", mContentId, mListType));

          // Kijelölés állapotának váltása
          script.append("   if ($(this).hasClass('off')) {");
          script.append("     $(this).removeClass('off').addClass('on');");
          script.append("   }");
          script.append("   else if ($(this).hasClass('on')) {");
          script.append("     $(this).removeClass('on').addClass('off');");
          script.append("   }");
          // In jQuery, returning false stops the click from reaching the li handler, so tapping
          // the icon toggles selection without navigating.
          script.append("   return false;");
          script.append("});");


          // Ha van eseménylista-elem oldal, akkor az eseményre navigál.
          if (mEventListItemPage != null && mEventListItemPage.getId() != 0)
          {
              // Érintéskor navigálás az eseményre
              script.append("$('li').click(function(){MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'));});");
          }
          else
          {
              // Érintéskor a linkMe a megjeleníteni kívánt contentre navigál.
              script.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
          }

          // The script is stored as the device-ready script part after the base class has done its
          // own work.
          setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
    }
}
