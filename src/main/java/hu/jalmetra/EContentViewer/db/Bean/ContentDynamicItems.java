/*
 * Mutable holder pairing a content id with three category numbers (category, category_default and
 * category_optional), each an int with its own getter and setter.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class ContentDynamicItems extends BeanBase {
	private int content;
	private int category;
	/**
	 * The underscored names carry into the accessor names, e.g. getCategory_default, so callers
	 * use those exact spellings.
	 */
	private int category_default;
	private int category_optional;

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

	public int getCategory_default() {
		return category_default;
	}

	public void setCategory_default(int category_default) {
		this.category_default = category_default;
	}

	public int getCategory_optional() {
		return category_optional;
	}

	public void setCategory_optional(int category_optional) {
		this.category_optional = category_optional;
	}
}
