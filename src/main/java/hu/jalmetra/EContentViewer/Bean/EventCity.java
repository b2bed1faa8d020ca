package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * A city of eventCity or sightCity.
 */
public class EventCity extends BeanBase {
	private String id;
	private String name;
	private double latitude;
	private double longitude;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	/** A null (NULL column) is stored as 0. */
	public void setLatitude(Double latitude) {
		this.latitude = latitude == null ? 0 : latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** A null (NULL column) is stored as 0. */
	public void setLongitude(Double longitude) {
		this.longitude = longitude == null ? 0 : longitude;
	}
}
