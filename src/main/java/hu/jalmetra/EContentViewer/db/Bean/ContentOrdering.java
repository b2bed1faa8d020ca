/*
 * Named ordering tied to a project and a language, built either empty and filled by setters or in
 * one step through the four-argument constructor.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class ContentOrdering extends BeanBase {
	private int id;
	private int project;
	private String lang;
	private String name;

	/**
	 * Leaves id and project at 0 and lang and name null until they are set.
	 */
	public ContentOrdering() {
	}

	public ContentOrdering(int id, int project, String lang, String name) {
		this.id = id;
		this.project = project;
		this.lang = lang;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProject() {
		return project;
	}

	public void setProject(int project) {
		this.project = project;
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
}
