/*
 * Holds one page parameter as a key and a value, both set in the constructor and open to change
 * through the setters.
 */
package hu.jalmetra.EContentViewer.bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * Key/value row of page_param.
 */
public class PageParam extends BeanBase {
	private String key;
	private String value;

	public PageParam(String key, String value) {
		this.key = key;
		this.value = value;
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
}
