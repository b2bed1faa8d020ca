/*
 * Holds one gallery image of a sight, the element type of Sight's imageGallery. It keeps the
 * image's own int id, the owning sight's id, the remote url, a local path, a name and a
 * description.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

public class SightImage extends BeanBase {
	private int id;
	/**
	 * A string, while Sight.id is an int, so matching an image to its sight needs a conversion.
	 */
	private String sightId;
	private String url;
	private String path;
	private String name;
	private String description;

	public int getId() {
		return id;
	}

	/** A null (NULL column) is stored as 0. */
	public void setId(Integer id) {
		// For example, setId(7) stores 7 and setId(null) stores 0.
		this.id = id == null ? 0 : id;
	}

	public String getSightId() {
		return sightId;
	}

	public void setSightId(String sightId) {
		this.sightId = sightId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
