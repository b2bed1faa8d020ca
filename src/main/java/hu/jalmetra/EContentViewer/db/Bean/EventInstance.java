/*
 * Holds one event instance: string ids for the event and calendar, a language, a start and end
 * value, int flags, and a list of extra from/to ranges. Ranges are added one at a time with
 * addOccasion, or replaced wholesale with setOccasions or the full constructor. In either case the
 * list object itself is kept, not copied.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.ArrayList;

public class EventInstance extends BeanBase
{
	private int event_instance_id;
	
	private String event_id;
	
	private String calendar_id;
	
	private String event_lang;
	
	private long start, end;
	
	private int all_day;
	
	private int selected;
	
	private int deleted;
	
	private int sync;
	
	/**
	 * Starts as an empty list so addOccasion works on an instance built with the no-arg
	 * constructor; each element is a two-item array {from, to}.
	 */
	private ArrayList<long[]> occasions = new ArrayList<long[]>();
	
	public EventInstance()
	{
		
	}
	
	public EventInstance(int event_instance_id, String event_id, String calendar_id, String event_lang, long start,
			long end, int all_day, int selected, int deleted, int sync, ArrayList<long[]> occasions)
	{
		this.event_instance_id = event_instance_id;
		
		this.event_id = event_id;
		
		this.calendar_id = calendar_id;
		
		this.event_lang = event_lang;
		
		this.start = start;
		
		this.end = end;
		
		this.all_day = all_day;
		
		this.selected = selected;
		
		this.deleted = deleted;
		
		this.sync = sync;
		
		// Keeps the caller's list itself, so later changes made through either reference are seen
		// by both. Passing null makes a later addOccasion throw NullPointerException.
		this.occasions = occasions;
	}

	public int getEventInstanceId()
	{
		return event_instance_id;
	}

	public String getEventId()
	{
		return event_id;
	}

	public String getCalendarId()
	{
		return calendar_id;
	}

	public String getEventLang()
	{
		return event_lang;
	}

	public long getStart()
	{
		return start;
	}

	public long getEnd()
	{
		return end;
	}

	public int getAllDay()
	{
		return all_day;
	}
	
	public int getSelected()
	{
		return selected;
	}

	public int getDeleted()
	{
		return deleted;
	}

	public int getSync()
	{
		return sync;
	}

	public void setEventInstanceId(int event_instance_id)
	{
		this.event_instance_id = event_instance_id;
	}

	public void setEventId(String event_id)
	{
		this.event_id = event_id;
	}

	public void setCalendarId(String calendar_id)
	{
		this.calendar_id = calendar_id;
	}

	public void setEventLang(String event_lang)
	{
		this.event_lang = event_lang;
	}

	public void setStart(long start)
	{
		this.start = start;
	}

	public void setEnd(long end)
	{
		this.end = end;
	}

	public void setAllDay(int all_day)
	{
		this.all_day = all_day;
	}

	public void setSelected(int sel)
	{
		this.selected = sel;
	}
	
	public void setDeleted(int deleted)
	{
		this.deleted = deleted;
	}

	public void setSync(int sync)
	{
		this.sync = sync;
	}

	/**
	 * Returns the live list, not a copy, so changes to it alter this instance.
	 */
	public ArrayList<long[]> getOccasions()
	{
		return occasions;
	}

	public void setOccasions(ArrayList<long[]> occasions)
	{
		this.occasions = occasions;
	}
	
	/**
	 * Appends without checking order or overlap: addOccasion(100, 50) stores {100, 50} as given.
	 */
	public void addOccasion(long from, long to){
		this.occasions.add(new long[]{from, to});
	}
}
