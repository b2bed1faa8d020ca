/*
 * Mutable holder of one file entry: project, file and content ids, a path, a language and a
 * downloaded value, each with a getter and setter.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Files extends BeanBase {
	private int projectId;
	private int fileId;
	private String path;
	private String lang;
	private int contentId;
	/**
	 * Held as an int rather than a boolean, so callers compare it against a number; it starts at
	 * 0.
	 */
	private int downloaded;

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}
}
