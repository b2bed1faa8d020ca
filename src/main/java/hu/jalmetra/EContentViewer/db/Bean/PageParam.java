/*
 * Key/value string pair attached to one content id and filled through setters; all fields are null
 * or 0 before that.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class PageParam extends BeanBase {
	private String key;
	private String value;
	private int contentId;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}
}
