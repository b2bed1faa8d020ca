/*
 * Point of interest whose fields, including the GPS category id and both coordinate doubles, are
 * set only by the constructor; this class offers getters alone.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Poi extends BeanBase {
	private int poiId;
	private String lang;
	private int projectId;
	private int gpsCategoryId;
	private String title;
	private String description;
	private double gpsLat;
	private double gpsLng;

	/**
	 * Argument order mirrors the field order. poiId, projectId and gpsCategoryId are all ints, and
	 * gpsLat and gpsLng are both doubles, so swapped arguments compile without any error.
	 */
	public Poi(int poiId, String lang, int projectId, int gpsCategoryId, String title, String description, double gpsLat, double gpsLng) {
		this.poiId = poiId;
		this.lang = lang;
		this.projectId = projectId;
		this.gpsCategoryId = gpsCategoryId;
		this.title = title;
		this.description = description;
		this.gpsLat = gpsLat;
		this.gpsLng = gpsLng;
	}

	public int getPoiId() {
		return poiId;
	}

	public String getLang() {
		return lang;
	}

	public int getProjectId() {
		return projectId;
	}

	public int getGpsCategoryId() {
		return gpsCategoryId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public double getGpsLat() {
		return gpsLat;
	}

	public double getGpsLng() {
		return gpsLng;
	}
}
