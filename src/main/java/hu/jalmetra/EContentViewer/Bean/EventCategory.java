/*
 * Holds one event category as three strings (id, name and slug), each read and written through a
 * plain getter and setter with no checks.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

public class EventCategory extends BeanBase {
	private String id;
	private String name;
	private String slug;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}
}
