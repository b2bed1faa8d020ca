package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Key/value row of metadata; type names the Java type of the value, e.g. long.class.getName().
 */
public class Metadata extends BeanBase {
	private String key;
	private String value;
	private String type;

	public Metadata() {
	}

	public Metadata(String key, String value, String type) {
		this.key = key;
		this.value = value;
		this.type = type;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
