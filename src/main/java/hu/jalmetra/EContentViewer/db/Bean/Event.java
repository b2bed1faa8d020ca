/*
 * Mutable holder for one event in a given language and project. It carries ids for its content,
 * its GPS coordinate and two images, plus text fields for title, location, description, url and
 * timezone. It can be built empty and filled by setters, or filled in one step through the
 * twelve-argument constructor.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Row of events. latitude and longitude (columns lat, lng) are not constructor arguments.
 */
public class Event extends BeanBase {
	private int eventId;
	private String lang;
	private int projectId;
	private int contentId;
	/**
	 * An id number kept apart from the latitude and longitude doubles; nothing here keeps them in
	 * step.
	 */
	private int gpsCoordinateId;
	private String title;
	private String location;
	private int listimageId;
	private int pageimageId;
	private String description;
	private String url;
	/**
	 * Stored as a plain string; this class does no parsing or checking of it.
	 */
	private String timezone;
	private double latitude;
	private double longitude;

	/**
	 * Leaves every field at 0, 0.0 or null, so each value must come from a setter.
	 */
	public Event() {
	}

	/**
	 * Argument order must match exactly. Several neighbouring arguments are ints (projectId,
	 * contentId, gpsCoordinateId, listimageId, pageimageId) and several are strings (description,
	 * url, timezone), so a swapped pair still compiles. Both coordinates stay 0.0 after this call.
	 */
	public Event(int eventId, String lang, int projectId, int contentId, int gpsCoordinateId, String title, String location, int listimageId, int pageimageId, String description, String url, String timezone) {
		this.eventId = eventId;
		this.lang = lang;
		this.projectId = projectId;
		this.contentId = contentId;
		this.gpsCoordinateId = gpsCoordinateId;
		this.title = title;
		this.location = location;
		this.listimageId = listimageId;
		this.pageimageId = pageimageId;
		this.description = description;
		this.url = url;
		this.timezone = timezone;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getGpsCoordinateId() {
		return gpsCoordinateId;
	}

	public void setGpsCoordinateId(int gpsCoordinateId) {
		this.gpsCoordinateId = gpsCoordinateId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getListimageId() {
		return listimageId;
	}

	public void setListimageId(int listimageId) {
		this.listimageId = listimageId;
	}

	public int getPageimageId() {
		return pageimageId;
	}

	public void setPageimageId(int pageimageId) {
		this.pageimageId = pageimageId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
