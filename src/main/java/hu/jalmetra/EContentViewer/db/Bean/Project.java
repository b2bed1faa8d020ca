/*
 * Mutable holder of one project's settings: its name and framework number, and the ids of several
 * special pages (start, favourite, event, event list, event list item, search, help and calendar).
 * It also holds three publish dates, a default language and timezone, a version, several collect_
 * settings, a share setting and a weight. Every field has a plain getter and setter and starts at
 * 0 or null, so a bean is filled one setter at a time.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * One row of project (one per id and lang). Cloneable, so BeanBase.copy returns a field-by-field
 * copy.
 */
public class Project extends BeanBase implements Cloneable {
	private int id;
	private String lang;
	private String name;
	private int framework;
	/**
	 * The page fields hold page ids as ints, and each is 0 until its setter runs.
	 */
	private int start_page;
	/**
	 * Dates are long values, unlike the int fields around them; this class does no unit conversion
	 * on them.
	 */
	private long publish_date;
	/**
	 * The accessors for this field use a capital P (getPrev_Publish_date and
	 * setPrev_Publish_date), unlike getPublish_date, so callers must match that exact spelling.
	 */
	private long prev_publish_date;
	private int favorite_page;
	private int event_page;
	private int event_list_page;
	private int event_list_item_page;
	private int search_page;
	private int help_page;
	private String default_lang;
	private int version;
	/**
	 * The collect_ fields are ints, not booleans; callers read them as numbers, and they default
	 * to 0.
	 */
	private int collect_gps;
	private int collect_audio;
	private String default_timezone;
	private int calendar_page;
	private int collect_events;
	private int collect_rss;
	/**
	 * A third long date field, set independently of publish_date and prev_publish_date.
	 */
	private long media_publish_date;
	/**
	 * Written in camelCase, unlike the underscored fields beside it, which gives getCanShare and
	 * setCanShare.
	 */
	private int canShare;
	/**
	 * A plain int set and read as given; no bounds are enforced here.
	 */
	private int weight;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFramework() {
		return framework;
	}

	public void setFramework(int framework) {
		this.framework = framework;
	}

	public int getStart_page() {
		return start_page;
	}

	public void setStart_page(int start_page) {
		this.start_page = start_page;
	}

	public long getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(long publish_date) {
		this.publish_date = publish_date;
	}

	public long getPrev_Publish_date() {
		return prev_publish_date;
	}

	public void setPrev_Publish_date(long prev_publish_date) {
		this.prev_publish_date = prev_publish_date;
	}

	public int getFavorite_page() {
		return favorite_page;
	}

	public void setFavorite_page(int favorite_page) {
		this.favorite_page = favorite_page;
	}

	public int getEvent_page() {
		return event_page;
	}

	public void setEvent_page(int event_page) {
		this.event_page = event_page;
	}

	public int getEvent_list_page() {
		return event_list_page;
	}

	public void setEvent_list_page(int event_list_page) {
		this.event_list_page = event_list_page;
	}

	public int getEvent_list_item_page() {
		return event_list_item_page;
	}

	public void setEvent_list_item_page(int event_list_item_page) {
		this.event_list_item_page = event_list_item_page;
	}

	public int getSearch_page() {
		return search_page;
	}

	public void setSearch_page(int search_page) {
		this.search_page = search_page;
	}

	public int getHelp_page() {
		return help_page;
	}

	public void setHelp_page(int help_page) {
		this.help_page = help_page;
	}

	public String getDefault_lang() {
		return default_lang;
	}

	public void setDefault_lang(String default_lang) {
		this.default_lang = default_lang;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getCollect_gps() {
		return collect_gps;
	}

	public void setCollect_gps(int collect_gps) {
		this.collect_gps = collect_gps;
	}

	public int getCollect_audio() {
		return collect_audio;
	}

	public void setCollect_audio(int collect_audio) {
		this.collect_audio = collect_audio;
	}

	public String getDefault_timezone() {
		return default_timezone;
	}

	public void setDefault_timezone(String default_timezone) {
		this.default_timezone = default_timezone;
	}

	public int getCalendar_page() {
		return calendar_page;
	}

	public void setCalendar_page(int calendar_page) {
		this.calendar_page = calendar_page;
	}

	public int getCollect_events() {
		return collect_events;
	}

	public void setCollect_events(int collect_events) {
		this.collect_events = collect_events;
	}

	public int getCollect_rss() {
		return collect_rss;
	}

	public void setCollect_rss(int collect_rss) {
		this.collect_rss = collect_rss;
	}

	public long getMedia_publish_date() {
		return media_publish_date;
	}

	public void setMedia_publish_date(long media_publish_date) {
		this.media_publish_date = media_publish_date;
	}

	public int getCanShare() {
		return canShare;
	}

	public void setCanShare(int canShare) {
		this.canShare = canShare;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
