/*
 * Link row joining one content id to one category id; both are plain ints that can be set after
 * construction.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class ContentToCategory extends BeanBase {
	private int content;
	private int category;

	public int getContent() {
		return content;
	}

	public void setContent(int content) {
		this.content = content;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
