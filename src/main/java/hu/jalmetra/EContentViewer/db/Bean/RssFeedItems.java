/*
 * Mutable holder of one feed item: title, link, description, publish date, owning feed id and an
 * image path, each with a getter and setter.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Row of rss_feed_items; description is stored in the desc column.
 */
public class RssFeedItems extends BeanBase {
	private String title;
	private String link;
	private String description;
	/**
	 * A long rather than a string, so a date must be converted to a number before setPubDate; it
	 * starts at 0.
	 */
	private long pubDate;
	/**
	 * Id of the feed this item belongs to, stored as an int.
	 */
	private int rssFeedId;
	private String imgPath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getPubDate() {
		return pubDate;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public int getRssFeedId() {
		return rssFeedId;
	}

	public void setRssFeedId(int rssFeedId) {
		this.rssFeedId = rssFeedId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
