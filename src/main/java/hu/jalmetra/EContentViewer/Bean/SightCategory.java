/*
 * Holds one sight category: an int id, of the same type Sight uses for its category ids, plus
 * name, lang, fileId and gpsId strings. All are stored without checks.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

public class SightCategory extends BeanBase {
	/**
	 * Reads 0 both before setId runs and after setId(null).
	 */
	private int id;
	private String name;
	private String lang;
	private String fileId;
	private String gpsId;

	public int getId() {
		return id;
	}

	/** A null (NULL column) is stored as 0. */
	public void setId(Integer id) {
		this.id = id == null ? 0 : id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getGpsId() {
		return gpsId;
	}

	public void setGpsId(String gpsId) {
		this.gpsId = gpsId;
	}
}
