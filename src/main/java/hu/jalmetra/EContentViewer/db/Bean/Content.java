/*
 * Carries one content record's values: int ids that refer to other records (project, help, next
 * page, template, audio, favourite item, event page, schematic map link, quiz), text fields, and
 * ordering and city values. Callers either pass everything to the long constructor or start from
 * the empty one and use setters. No field is checked or defaulted except event_page. Several
 * accessor pairs do not share a name (getNextPage/setNext_page_id, getProjectId/setProject), and
 * setEvent_page takes a String, so code that maps values by name must use these exact methods.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import hu.jalmetra.EContentViewer.Util.Toolkit;

public class Content extends BeanBase
{
	private int id;
	
	private int type;
	
	private int project_id;
	
	private int help_id;
	
	private int next_page;
	
	private String orientation;
	
	private int template_id;
	
	private int audio_id;
	
	private int favourite_item_id;
	
	private int event_page;
	
	private int schematic_map_link_id;
	
	private String content_start;
	
	private String content_end;
	
	private String lang;
	
	private String search;
	
	private int translated;
	
	private String meta;
	
	private String share_name;
	
	private String share_link;
	
	private int rss_link;
	
	private int ordering;
	
	private int city;

	private int quizId;

	public Content()
	{
		
	}
	
	/**
	 * Arguments map to fields by position, and several names differ: project goes to project_id,
	 * next_page_id to next_page, audio_file to audio_id, favorite_page to favourite_item_id, and
	 * quiz to quizId. With 23 arguments, many of them int, a swapped pair still compiles, so keep
	 * the order in step with every caller.
	 */
	public Content (int id, int type, int project, int help_id, int next_page_id, String orientation, int template_id,
					int audio_file, int favorite_page, int event_page, int schematic_map_link_id, String content_start,
					String content_end, String lang, String search, int translated, String meta, String share_name, String share_link, int rss_link, int ordering, int city, int quiz){
		this.id = id;
		
		this.type = type;
		
		this.project_id = project;
		
		this.help_id = help_id;
		
		this.next_page = next_page_id;
		
		this.orientation = orientation;
		
		this.template_id = template_id;
		
		this.audio_id = audio_file;
		
		this.favourite_item_id = favorite_page;
		
		this.event_page = event_page;
		
		this.schematic_map_link_id = schematic_map_link_id;
		
		this.content_start = content_start;
		
		this.content_end = content_end;
		
		this.lang = lang;
		
		this.search = search;
		
		this.translated = translated;
		
		this.meta = meta;
		
		this.share_name = share_name;
		
		this.share_link = share_link;
		
		this.rss_link = rss_link;
		
		this.ordering = ordering;

		// city is the only value routed through its setter; setCity just assigns, so the effect is
		// the same as the direct assignments around it.
		setCity(city);

		this.quizId = quiz;
	}

	public int getAudioId()
	{
		return audio_id;
	}

	public String getContent_end()
	{
		return content_end;
	}

	public String getContent_start()
	{
		return content_start;
	}

	public int getEvent_page()
	{
		return event_page;
	}

	public int getFavoriteItemId()
	{
		return favourite_item_id;
	}

	public int getHelp_id()
	{
		return help_id;
	}

	public int getId()
	{
		return id;
	}

	public String getLang()
	{
		return lang;
	}

	public int getNextPage()
	{
		return next_page;
	}

	public String getOrientation()
	{
		return orientation;
	}

	public int getProjectId()
	{
		return project_id;
	}

	public int getSchematic_map_link_id()
	{
		return schematic_map_link_id;
	}

	public String getSearch()
	{
		return search;
	}

	public int getTemplate_id()
	{
		return template_id;
	}

	public int getTranslated()
	{
		return translated;
	}

	public int getType()
	{
		return type;
	}
		
	public String getMeta()
	{
		return meta;
	}
	
	public String getShareName()
	{
		return share_name;
	}
	
	public String getShareLink()
	{
		return share_link;
	}
	
	public int getRssLink()
	{
		return rss_link;
	}
	
	public int getOrdering()
	{
		return ordering;
	}
	
	public void setAudioId(int audio_id)
	{
		this.audio_id = audio_id;
	}

	public void setContent_end(String content_end)
	{
		this.content_end = content_end;
	}

	public void setContent_start(String content_start)
	{
		this.content_start = content_start;
	}

	/**
	 * Converts text to the stored int. Strings for which Toolkit.isNullOrEmpty returns true become
	 * 0, and anything else goes to Integer.parseInt. For example, "42" stores 42, while "4a" or
	 * "3000000000" throws NumberFormatException and leaves the field unchanged.
	 */
	public void setEvent_page(String event_page)
	{
		if (Toolkit.isNullOrEmpty(event_page))
			this.event_page = 0;
		else
			this.event_page = Integer.parseInt(event_page);
	}

	public void setFavoriteItemId(int favorite_page)
	{
		this.favourite_item_id = favorite_page;
	}

	public void setHelp_id(int help_id)
	{
		this.help_id = help_id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setLang(String lang)
	{
		this.lang = lang;
	}

	/**
	 * Writes the field that getNextPage reads.
	 */
	public void setNext_page_id(int next_page_id)
	{
		this.next_page = next_page_id;
	}

	public void setOrientation(String orientation)
	{
		this.orientation = orientation;
	}

	/**
	 * Writes the field that getProjectId reads.
	 */
	public void setProject(int project)
	{
		this.project_id = project;
	}

	public void setSchematic_map_link_id(int schematic_map_link_id)
	{
		this.schematic_map_link_id = schematic_map_link_id;
	}

	public void setSearch(String search)
	{
		this.search = search;
	}

	public void setTemplate_id(int template_id)
	{
		this.template_id = template_id;
	}

	public void setTranslated(int translated)
	{
		this.translated = translated;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setMeta(String meta)
	{
		this.meta= meta;		
	}
	
	public void setShareName(String share_name)
	{
		this.share_name = share_name;
	}
	
	public void setShareLink(String share_link)
	{
		this.share_link = share_link;
	}
	
	public void setRssLink(int rss_link)
	{
		this.rss_link = rss_link;
	}
	
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getQuizId() {
		return quizId;
	}

	public void setQuizId(int quizId) {
		this.quizId = quizId;
	}
}
