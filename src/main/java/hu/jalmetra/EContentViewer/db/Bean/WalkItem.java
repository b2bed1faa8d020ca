/*
 * Mutable holder of one walk stop in a given language and project. It holds the stop's own id,
 * linked content and GPS category ids, title, description, url, a position as two doubles and a
 * weight. Every field has an underscored getter and setter, such as getWalk_item_id, and starts at
 * 0, 0.0 or null.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class WalkItem extends BeanBase {
	private int walk_item_id;
	private String lang;
	private int project_id;
	private int content_id;
	private int gps_category_id;
	private String title;
	private String description;
	private String url;
	/**
	 * Coordinates are doubles held as given; no range check on latitude or longitude happens here.
	 */
	private double gps_lat;
	private double gps_lng;
	/**
	 * An int set independently of the other fields; nothing in this class sorts or compares by it.
	 */
	private int weight;

	public int getWalk_item_id() {
		return walk_item_id;
	}

	public void setWalk_item_id(int walk_item_id) {
		this.walk_item_id = walk_item_id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public int getContent_id() {
		return content_id;
	}

	public void setContent_id(int content_id) {
		this.content_id = content_id;
	}

	public int getGps_category_id() {
		return gps_category_id;
	}

	public void setGps_category_id(int gps_category_id) {
		this.gps_category_id = gps_category_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public double getGps_lat() {
		return gps_lat;
	}

	public void setGps_lat(double gps_lat) {
		this.gps_lat = gps_lat;
	}

	public double getGps_lng() {
		return gps_lng;
	}

	public void setGps_lng(double gps_lng) {
		this.gps_lng = gps_lng;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
