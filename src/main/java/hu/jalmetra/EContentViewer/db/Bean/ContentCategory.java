/*
 * Mutable holder of one content category: id, language, name, a group number and an icon path,
 * each with a plain getter and setter.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class ContentCategory extends BeanBase {
	private int id;
	private String lang;
	private String name;
	private int group;
	/**
	 * Path string held as given; nothing in this class checks that it points to anything.
	 */
	private String iconPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
