/*
 * Stores a project id and name, a language, a long size and an int file count as a plain mutable
 * value with getters, setters and a formatted toString. It does not extend BeanBase, so it has no
 * copy() method.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class AudioPackage {
	private int projectid;
	private String lang;
	private long size;
	private int files;
	private String projectname;
	
	public AudioPackage () {
		
	}
	
	/**
	 * Leaves projectname null; only setProjectName fills it.
	 */
	public AudioPackage (String lang, long size, int files, int projectid) {
		this.lang = lang;
		this.size = size;
		this.files = files;
		this.projectid = projectid;
	}

	public int getFiles() {
		return files;
	}

	public String getLang() {
		return lang;
	}

	public int getProjectId() {
		return projectid;
	}

	public String getProjectName() {
		return projectname;
	}

	public long getSize() {
		return size;
	}

	public void setFiles(int files) {
		this.files = files;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setProjectId(int value) {
		this.projectid = value;
	}

	public void setProjectName(String projectname) {
		this.projectname = projectname;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	/**
	 * projectname is left out of the output, so two packages that differ only by name print the
	 * same text.
	 */
	@Override
	public String toString() {
		return String.format("AudioPackage [projectid=%d, lang=%s, size=%d, files=%d]", projectid, lang, size, files);
	}
}
