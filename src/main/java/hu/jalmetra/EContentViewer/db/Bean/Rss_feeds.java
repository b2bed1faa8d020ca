/*
 * Mutable holder of one feed definition for a project and language: feed id, title, url and an int
 * type.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Rss_feeds extends BeanBase {
	/**
	 * Underscores carry into the accessor names, such as getRss_feed_id and getProject_id.
	 */
	private int rss_feed_id;
	private int project_id;
	private String lang;
	private String title;
	private String url;
	/**
	 * A plain int; no range of values is checked here.
	 */
	private int type;

	public int getRss_feed_id() {
		return rss_feed_id;
	}

	public void setRss_feed_id(int rss_feed_id) {
		this.rss_feed_id = rss_feed_id;
	}

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
