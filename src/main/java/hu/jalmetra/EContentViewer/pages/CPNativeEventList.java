/*
 * Renders a filtered list of event occurrences as HTML. The three-argument constructor loads each
 * EventInstance by id and picks the list-item template source and content id. renderBody then
 * wraps one buildListItem result per instance in the page's start and end markup. Each item
 * carries event_id and content_id attributes, which the script from renderDeviceReadyScript reads
 * on click to toggle bookmarks or to navigate. setLocation, if called before rendering, makes
 * items show a distance. Only the three-argument constructor sets events and the date formatters
 * that renderBody and buildListItem use.
 */
package hu.jalmetra.EContentViewer.pages;

import android.location.Location;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.Pages.CPEventListItem;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Az eseménylistákhoz tartozó üzleti logikát és megjelenítést
 * valósítja meg az androidos platformra.
 */
public class CPNativeEventList extends CPList
{
	/**
	 * List type code passed to the bookmark script as the last argument of addremoveMyEvent.
	 */
	private static final int FILTERED_EVENTS = 123;

	//region Members
	protected int mContentId = 0;
	/**
	 * Optional item template page from the project; when set with a non-zero id, it decides both
	 * the item markup and that clicks navigate by event id.
	 */
	protected ContentPage mEventListItemPage = null;
	protected long mActiveDay = 0;
	protected int mListType = -1;
	private String lang;
	private Location location;
	private ArrayList<EventInstance> events;
	private SimpleDateFormat sdf;
	private SimpleDateFormat sdfWithHour;
	//endregion Members

	//region Construction
	/**
	 * Konstruktor
	 */
	public CPNativeEventList( int id, String lang )
	{
		super( id, lang );
		this.lang = lang;
	}

	/**
	 * A megadott eseménypéldányokból álló, szűrt lista konstruktora.
	 */
	public CPNativeEventList( int id, String lang, ArrayList<Integer> events )
	{
		super( id, lang );
		this.lang = lang;

		// getContent() is the page loaded by the superclass; its project supplies the optional
		// list-item page.
		Project project = ProjectDAO.getInstance( getContext() ).selectByPriKey( getContent().getProjectId(), lang );

		this.events = new ArrayList<>();
		for ( Integer inst : events )
		{
			// Entries are added as returned, in input order; a null entry later renders as an
			// empty string.
			this.events.add( EventInstanceDAO.getInstance( context ).getEventInstanceById( inst ) );
		}

		mListType = FILTERED_EVENTS;
		if ( project.getEvent_list_item_page() != 0 )
		{
			mEventListItemPage = new CPEventListItem( project.getEvent_list_item_page(), lang );
		}
		// The list's own content id, looked up per language, selects the fallback item template
		// and is written into each item.
		mContentId = MyApplicationContext.getEventListId( lang );

		sdf = new SimpleDateFormat( "yyyy-MM-dd" );
		sdfWithHour = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
	}
	//endregion Construction

	/**
	 * Beállítja a helymeghatározás eredményét
	 *
	 * @param _location helymeghatározás eredménye
	 */
	public void setLocation( Location _location )
	{
		location = _location;
	}

	//region Rendering

	/**
	 * Listaelem felépítéséért felelős.
	 */
	protected String buildListItem(EventInstance inst)
	{
		String contentListItem = "";

		if ( inst != null )
		{
			Event event = EventDAO.getInstance( context ).selectByPriKey( Integer.parseInt( inst.getEventId() ), lang );
			EventParams eventParams = EventParamsDAO.getInstance( context ).selectByEventId( Integer.parseInt( inst.getEventId() ) );
			// If neither template source yields markup, contentListItem stays empty and every
			// replacement below is a no-op, so the item adds nothing.
			if ( mEventListItemPage != null && mEventListItemPage.getId() != 0 )
			{
				contentListItem = mEventListItemPage.getContent().getContent_start();
			}
			else
			{
				Content listItem = ContentDAO.getInstance( ApplicationContext.getAppContext() ).selectContentByNextPageId( mContentId, lang );
				// Get the template for list item
				if ( listItem != null )
				{
					contentListItem = listItem.getContent_start();
				}
			}
			// Fill the placeholders with the proper details.
			contentListItem = contentListItem.replace( "<li>", String.format( "<li event_id='%d' content_id='%d'>", inst.getEventInstanceId(), mContentId ) );
			contentListItem = contentListItem.replace( "<!-- PH_TITLE_PH -->", TextUtils.htmlEncode( event.getTitle() ) );
			contentListItem = contentListItem.replace( "<!-- PH_LOCATION_PH -->", TextUtils.htmlEncode( event.getLocation() ) );
			contentListItem = contentListItem.replace( "<!-- PH_ADDRESS_PH -->", TextUtils.htmlEncode( eventParams.getCity() + ", " + eventParams.getAddress() ) );

			Date date_start = null;
			Date date_end = null;

			date_start = new Date( inst.getStart() );
			date_end = new Date( inst.getEnd() );
			String date = "";
			Calendar from = Calendar.getInstance();
			Calendar to = Calendar.getInstance();
			from.setTime( date_start );
			to.setTime( date_end );
			// Same date text rules as the event detail page: one day shows its date with the start
			// time and a differing end time, with 00:00 counting as none; several days show only
			// both dates.
			boolean sameDay = from.get( Calendar.YEAR ) == to.get( Calendar.YEAR ) &&
					from.get( Calendar.MONTH ) == to.get( Calendar.MONTH ) &&
					from.get( Calendar.DAY_OF_MONTH ) == to.get( Calendar.DAY_OF_MONTH );
			if ( sameDay )
			{
				StringTokenizer tokenTo = new StringTokenizer( sdfWithHour.format( date_end ), " " );
				tokenTo.nextToken();
				String toHour = tokenTo.nextToken().replace( "00:00", "" );

				StringTokenizer tokenFrom = new StringTokenizer( sdfWithHour.format( date_start ), " " );
				tokenFrom.nextToken();
				String fromHour = tokenFrom.nextToken().replace( "00:00", "" );

				date = sdfWithHour.format( date_start ).replace( " 00:00", "" ) + (toHour.length() > 0 ? " - " + (toHour.equals( fromHour ) ? "" : toHour) : "");
			}
			else
			{
				date = sdf.format( date_start ) + " - " + sdf.format( date_end );
			}

			// "0" azonosítójú eseménynél a dátum nem kerül kiírásra.
			if (!inst.getEventId().equals("0")) {
				contentListItem = contentListItem.replace("<!-- PH_DATE_PH -->", date);
			}

			// Without a location set, "@DISTANCE@" and the distance_hide class stay in the item
			// unchanged.
			if ( location != null )
			{
				Location destLocation = new Location( "" );
				destLocation.setLatitude( event.getLatitude() );
				destLocation.setLongitude( event.getLongitude() );
				// Distance is in metres: 2345 gives 2345/1000 = 2.345, shown as "2.3 km" with
				// default-locale formatting, while 850 gives "850 m" after truncation to int.
				float dist = MyLocation.myLocation.distanceTo( destLocation );
				contentListItem = contentListItem.replace( "@DISTANCE@",
														   dist / 1000 >= 1.0f ? String.format( "%.1f", dist / 1000 ) + " km" : (int) dist + " m" );
				contentListItem = contentListItem.replace( "distance_hide", "distance" );
			}
		}

		return contentListItem;
	}
	//endregion Rendering

	//region Rendering parts

	private void initDataSource()
	{

	}

	/**
	 * Az alábbi dokumentumrészért felel: ptnBody.
	 */
	@Override
	protected void renderBody()
	{
		initDataSource();
		String tmp = getContent().getContent_start();
		for ( EventInstance inst : events )
		{
			tmp = tmp.concat( buildListItem( inst ) );
		}
		// An empty list calls buildListItem(null), which returns an empty string, so the body is
		// just the page start and end.
		if ( events.size() == 0 )
		{
			tmp = tmp.concat( buildListItem( null ) );
		}
		tmp = tmp.concat( getContent().getContent_end() );
		setContentPart( Enums.PagePartName.ptnBody, tmp );
	}
	//endregion Rendering parts

	//region Other views (Service events, Javascript events)

	/**
	 * Az alábbi dokumentumrészért felel: ptnDeviceReadyScript.
	 */
	@Override
	protected void renderDeviceReadyScript()
	{
		super.renderDeviceReadyScript();

		StringBuilder script = new StringBuilder();

		// Use bookmark event
		script.append( "$('.off,.on').click(function() {" );
		// The handler sends the content id, the clicked item's event_id and the list type to the
		// native plugin, then flips the off/on class; returning false stops the click from
		// reaching the li navigation handler below.
		script.append( String.format( "   MyPlugin.addremoveMyEvent(%d, $(this).closest('li').attr('event_id'), %d);", mContentId, mListType ) );
		script.append( "   if ($(this).hasClass('off')) {" );
		script.append( "     $(this).removeClass('off').addClass('on');" );
		script.append( "   }" );
		script.append( "   else if ($(this).hasClass('on')) {" );
		script.append( "     $(this).removeClass('on').addClass('off');" );
		script.append( "   }" );
		script.append( "   return false;" );
		script.append( "});" );

		// Navigation mirrors the template choice in buildListItem: with an item page it goes by
		// event_id, otherwise to the list's content_id.
		if ( mEventListItemPage != null && mEventListItemPage.getId() != 0 )
		{
			script.append( "$('li').click(function(){MyPlugin.navigateEventContent($(this).closest('li').attr('event_id'));});" );
		}
		else
		{
			script.append( "$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});" );
		}

		// Store the functions for replacing the placeholder on the template.
		setContentPart( Enums.PagePartName.ptnDeviceReadyScript, script.toString() );
	}
	//endregion Other views (Service events, Javascript events)
}
