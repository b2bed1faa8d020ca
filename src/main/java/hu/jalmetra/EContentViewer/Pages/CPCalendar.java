/*
 * Renders a content page whose body holds a one-month calendar built as an HTML table. startdate
 * chooses the month. getCalendarHtml builds the header with navigation arrows, the localized month
 * label and weekday names, then the day cells, marked with CSS classes from EventInstanceDAO's
 * per-day event flags. renderBody swaps that table into the page's calendar table.
 * renderDeviceReadyScript adds jQuery click handlers that call navigateCalendar for the previous
 * and next month and navigateCalendarDay for days with events.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.format.DateFormat;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CPCalendar extends ContentPage {
	
	/**
	 * Milliseconds of any instant in the month to show; it defaults to construction time, so the
	 * two-argument constructor shows the current month.
	 */
	protected long startdate = System.currentTimeMillis();	


	public CPCalendar(int id, String lang) {
		super(id, lang);
	}	
	
	public CPCalendar(int id, String lang, long date) {
		this(id,lang);	
		startdate = date;
	}	
	
	private String getCalendarHtml()
	{
	    String s;

	    try {
	    	
	        GregorianCalendar cal = new GregorianCalendar(ApplicationContext.getCurrentLocale());
	        GregorianCalendar cal_now = new GregorianCalendar(ApplicationContext.getCurrentLocale());

	        String[] dayNames = new DateFormatSymbols(ApplicationContext.getCurrentLocale()).getShortWeekdays();
	        
	        // Both today and each day cell are cut to local midnight, so the equality test for
	        // today's cell and the before/after tests compare whole days.
	        cal_now.setTimeInMillis(new Date().getTime());
	        cal_now.set(GregorianCalendar.HOUR_OF_DAY, 0);
	        cal_now.set(GregorianCalendar.MINUTE, 0);
	        cal_now.set(GregorianCalendar.SECOND, 0);
	        cal_now.set(GregorianCalendar.MILLISECOND, 0);
	        long now = cal_now.getTimeInMillis();
	        
	        cal.setTimeInMillis(startdate);
	        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
	        cal.set(GregorianCalendar.MINUTE, 0);
	        cal.set(GregorianCalendar.SECOND, 0);
	        cal.set(GregorianCalendar.MILLISECOND, 0);
	        // Moved to the 1st so that date, used for the event lookup, is the start of the month.
	        cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
	        
	        long date = cal.getTimeInMillis(); 
	        
	        
	        
	        
	        String tmp = new String("<table id =\"calendar\">");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMMM",new Locale(getLang()));
            String labelText = sdf.format(startdate);
            tmp += "<thead>";
            tmp += "<tr>";

            if (ApplicationContext.isDebugMode()){
	        	tmp += "<th id=\"prevMonth\"><div class=\"nyil_balra\">&nbsp;</div></th>";
	        }
	        else{
	        	// Outside debug mode, an empty cell replaces the previous-month arrow while the
	        	// current month is displayed, so navigation cannot go back past it; debug mode
	        	// always shows the arrow.
	        	if ((cal_now.get(GregorianCalendar.MONTH) == cal.get(GregorianCalendar.MONTH)) && (cal_now.get(GregorianCalendar.YEAR) == cal.get(GregorianCalendar.YEAR))){
	        		tmp += "<th/>";
	        	}
	        	else{
		        	tmp += "<th id=\"prevMonth\"><div class=\"nyil_balra\">&nbsp;</div></th>";
	        	}
	        }
            
            
            // Whitespace becomes &nbsp; so the label does not wrap; the label's 5 columns plus the
            // two arrow cells make 7.
            tmp += String.format("<th colspan=\"5\">%s</th>",labelText.replaceAll("\\s","&nbsp;") );
	        tmp += "<th id=\"nextMonth\"><div class=\"nyil_jobbra\">&nbsp;</div></th>";
            tmp += "</tr>";
            
            tmp += "<tr> <td class=\"elvalaszto\"></td></tr>";
            
            tmp += "<tr class=\"napok\">";
            
            for (int i=1; i < 8; i++) {                
                // offset shifts the 1-based index so the row begins with the locale's first day.
                // With a Monday-first locale (first day 2), i = 1..6 gives 2..7 and i = 7 gives 8
                // % 8 = 0, mapped to 1 (Sunday). These values index getShortWeekdays, whose
                // entries 1 to 7 hold the names.
                int offset = cal.getFirstDayOfWeek()-1;  
                int newday = (i+offset)%8 == 0 ? 1 : (i+offset)%8;
                
                tmp += String.format("<th%s>%s</th>",(newday == GregorianCalendar.SATURDAY || newday == GregorianCalendar.SUNDAY) ? " class=\" hetvege\"" : "", dayNames[newday]);
            }
            tmp += "</tr>";


            tmp += "</thead>";
            
            int row = 1; int col = 1;
            tmp += "<tbody>";
            tmp += "<tr> <td class=\"elvalaszto\"></td></tr>";
            tmp += "<tr>";            //1. row            
          
            
            // One flag per day of the month is expected, read as hasEvent.get(i-1) for day i.
            ArrayList<Boolean> hasEvent = (new EventInstanceDAO(ApplicationContext.getAppContext())).HasEvents(getOwnerProjectID(), getLang(), date);

            	
            for(int i = 1; i <= cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH); i++)
        	{
	            cal.set(GregorianCalendar.DAY_OF_MONTH, i);       	

	            date = cal.getTimeInMillis();
	            
	            int weekday = cal.get(GregorianCalendar.DAY_OF_WEEK);
	            // Gives the number of blank cells before the 1st. With Monday first and a month
	            // starting on Wednesday (4), 4 - 2 = 2; starting on Sunday (1), 1 - 2 = -1, which
	            // wraps to 6.
	            int dayoffset = weekday - (cal.getFirstDayOfWeek());
	            if(dayoffset<0)dayoffset+=7;

	            // Only for day 1 in the first row, blanks fill columns until col reaches dayoffset
	            // + 1.
	            while(i==1 && col<=dayoffset && row==1) {
	                tmp += String.format("<td>%s</td>", "&nbsp;");
	                col++;
	            }
	            if(col==8){
	            	tmp += "</tr>";
	                if(i<cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH))
	                    {col=1;tmp += "<tr>";row++;}
	            }
	            
	            
	            
	  	            	            	           	            
	            
	            
	            
	            Log.d("***","date: " + date + " now: " + now + " hasEvent.get(i-1): " + hasEvent.get(i-1));
	            // Today gets aktualis_nap; days with events get van_esemeny plus elmult_esemenyek
	            // before today or jovobeli_esemenyek after it; the date attribute carries the day
	            // as yyyy-MM-dd for the click handlers.
	            tmp += String.format("<td class='day%s%s%s%s' date='%s'>%d</td>", date == now ? " aktualis_nap" : "", date < now && hasEvent.get(i-1) ? " elmult_esemenyek" : "", date > now && hasEvent.get(i-1) ? " jovobeli_esemenyek" : "", hasEvent.get(i-1) ? " van_esemeny" : "", DateFormat.format("yyyy-MM-dd", date) , i);
	            col++;

	            // col 8 means seven cells were written; a new row is opened only while days
	            // remain.
	            if(col==8){
	                tmp += "</tr>";
	                if(i<cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH))
	                    {col=1;tmp += "<tr>";row++;}
	            }
        	}
            // Blank cells pad the last week out to seven columns.
            while(col!=8)
            {
                tmp += String.format("<td>%s</td>", "&nbsp;");
                col++;
            }
            tmp += "</tr>";
            
            tmp += "</tbody>";
            
            tmp += "</table>";	


	        s = tmp;
	        
	    } catch (Exception ex) {	        	
	    	ex.printStackTrace();
	    	Log.d("Exception",ex.getMessage());
	        return null;
	    }

	    return s;
	}
	

	
	@Override
	protected void renderBody() {
		
		String tmp = replaceCalendarTable(getContent().getContent_start(), getCalendarHtml());
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}
	
	@Override
	protected void renderDeviceReadyScript() {
		super.renderDeviceReadyScript();
		String script = "";
		
		
		
		
        GregorianCalendar cal = new GregorianCalendar(ApplicationContext.getCurrentLocale());
        cal.setTimeInMillis(startdate);
        cal.set(GregorianCalendar.HOUR,0);
        cal.set(GregorianCalendar.MINUTE,0);
        cal.set(GregorianCalendar.SECOND,0);
        cal.set(GregorianCalendar.MILLISECOND,0);
        cal.set(GregorianCalendar.DAY_OF_MONTH,1);
        // Going back from January gives MONTH -1, which the default lenient calendar rolls to
        // December of the previous year; the +2 below then lands on the month after startdate's
        // month.
        cal.set(GregorianCalendar.MONTH, cal.get(GregorianCalendar.MONTH)-1);
        cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
        long date = cal.getTimeInMillis(); 
		script += String.format("$('#prevMonth').click(function(){window.MyPlugin.navigateCalendar('%s','%s');});",getContent().getId(), DateFormat.format("yyyy-MM-dd", date));

        cal.set(GregorianCalendar.MONTH, cal.get(GregorianCalendar.MONTH)+2);
        cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
        date = cal.getTimeInMillis(); 
		script += String.format("$('#nextMonth').click(function(){window.MyPlugin.navigateCalendar('%s','%s');});",getContent().getId(), DateFormat.format("yyyy-MM-dd", date));
		
		
		
		// Only days carrying van_esemeny together with one of the today, past or future classes
		// are clickable; each passes the content id and its date attribute.
		script += String.format("$('.day.jovobeli_esemenyek.van_esemeny').click(function(){window.MyPlugin.navigateCalendarDay('%s', $(this).attr('date'));});",getContent().getId());
		script += String.format("$('.day.aktualis_nap.van_esemeny').click(function(){window.MyPlugin.navigateCalendarDay('%s', $(this).attr('date'));});",getContent().getId());
		script += String.format("$('.day.elmult_esemenyek.van_esemeny').click(function(){window.MyPlugin.navigateCalendarDay('%s', $(this).attr('date'));});",getContent().getId());
		setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script);
	}	
	
	private String replaceCalendarTable(String in, String to) {

			    
	    // Case-insensitive, but without DOTALL the dot does not match line breaks, so the opening
	    // tag and the table content must each sit on one line to be replaced; each match becomes
	    // the whole generated table.
	    String pattern = "(?i)(<table.*?id=\"calendar\".*?>)(.+?)(</table>)";

		return in.replaceAll(pattern , to);
	}	
	
	
}
