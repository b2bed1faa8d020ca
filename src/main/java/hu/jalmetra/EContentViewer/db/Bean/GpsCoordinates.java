/*
 * Stores one map point: an id, latitude and longitude as doubles, a category id, a title, a
 * description, a language, a content id, a project id, a type, an info-bubble value and a note. It
 * is filled either through the long constructor or field by field with setters, and nothing
 * validates the values.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class GpsCoordinates extends BeanBase{
	
	private int gps_coordinate_id;
	
	private double gps_lat;
	
	private double gps_lng;
	
	private int gps_category_id;
	
	private String title;
	
	private String description;
	
	private String lang;
	
	private int content_id;
	
	private int project_id;
	
	private int type;
	
	private int infoBubble;
	
	private String note;
	
	public GpsCoordinates(){
		
	}
	
	/**
	 * The argument order is id, latitude, longitude, category, title, description, lang,
	 * content_id, project, type, infoBubble. Swapping latitude and longitude still compiles
	 * because both are doubles. note is not a parameter and stays null until setNote is called.
	 */
	public GpsCoordinates(int id, double gpslatitude, double gpslongitude, int category, String title, String description,
						String lang, int content_id, int project, int type, int infoBubble){
		
		this.gps_coordinate_id = id;
		
		this.gps_lat = gpslatitude;
		
		this.gps_lng = gpslongitude;
		
		this.gps_category_id = category;
		
		this.title = title;
		
		this.description = description;
		
		this.lang = lang;
		
		this.content_id = content_id;
		
		this.project_id = project;
		
		this.type = type;
		
		this.infoBubble = infoBubble;
	}

	public int getInfoBubble() {
		return infoBubble;
	}

	public void setInfoBubble(int infoBubble) {
		this.infoBubble = infoBubble;
	}

	public int getGpsCategoryId() {
		return gps_category_id;
	}
	
	public int getContentId() {
		return content_id;
	}
	
	public String getDescription() {
		return description;
	}

	public double getGpsLat() {
		return gps_lat;
	}

	public double getGpsLng() {
		return gps_lng;
	}

	public int getGpsCoordinateId() {
		return gps_coordinate_id;
	}

	public String getLang() {
		return lang;
	}

	public int getProjectId() {
		return project_id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public void setGpsCategoryId(int category) {
		this.gps_category_id = category;
	}
	
	public void setContentId(int content_id) {
		this.content_id = content_id;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * No range check: a latitude such as 123.4, or NaN, is stored as given.
	 */
	public void setGpsLat(double gpslatitude) {
		this.gps_lat = gpslatitude;
	}

	public void setGpsLng(double gpslongitude) {
		this.gps_lng = gpslongitude;
	}

	public void setGpsCoordinateId(int id) {
		this.gps_coordinate_id = id;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setProjectId(int project) {
		this.project_id = project;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns null unless setNote was called, since no constructor sets it.
	 */
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
