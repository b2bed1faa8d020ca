/*
 * Pairs a content id with a project id; this class has only getters, so both keep the values given
 * to the constructor.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Favourite extends BeanBase {
	private int content_id;
	private int project_id;

	public Favourite(int content_id, int project_id) {
		this.content_id = content_id;
		this.project_id = project_id;
	}

	public int getContent_id() {
		return content_id;
	}

	public int getProject_id() {
		return project_id;
	}
}
