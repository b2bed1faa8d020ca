/*
 * Ties one gallery image to its event by eventId, keeping the remote url beside the local path, a
 * name and a description. All five are strings stored and returned exactly as given.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * Gallery image of an event; path is where the file is saved locally.
 */
public class EventImage extends BeanBase {
	/**
	 * A string here, while EventParams keeps its event id as an int, so matching the two needs a
	 * conversion.
	 */
	private String eventId;
	private String url;
	private String path;
	private String name;
	private String description;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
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
