/*
 * Mutable key/value pair attached to a content id and a language; all four fields are 0 or null
 * until their setters run.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Row of content_meta; lang is stored in the language column.
 */
public class ContentMeta extends BeanBase {
	/**
	 * The accessors keep the underscore: getContent_id and setContent_id.
	 */
	private int content_id;
	private String key;
	private String value;
	private String lang;

	public int getContent_id() {
		return content_id;
	}

	public void setContent_id(int content_id) {
		this.content_id = content_id;
	}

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

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
