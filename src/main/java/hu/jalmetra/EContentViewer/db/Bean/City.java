/*
 * Mutable holder for one city row: a key, a zip number, name, county and a GPS position as two
 * doubles. Every field has a getter and setter and starts at 0, 0.0 or null.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class City extends BeanBase {
	/**
	 * zipNumKey and zipNum are separate fields with their own setters, and nothing here ties one
	 * to the other.
	 */
	private int zipNumKey;
	private int zipNum;
	private String name;
	private String county;
	private double gpsLat;
	private double gpsLng;

	public int getZipNumKey() {
		return zipNumKey;
	}

	public void setZipNumKey(int zipNumKey) {
		this.zipNumKey = zipNumKey;
	}

	public int getZipNum() {
		return zipNum;
	}

	public void setZipNum(int zipNum) {
		this.zipNum = zipNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public double getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(double gpsLat) {
		this.gpsLat = gpsLat;
	}

	public double getGpsLng() {
		return gpsLng;
	}

	public void setGpsLng(double gpsLng) {
		this.gpsLng = gpsLng;
	}
}
