/*
 * Stores one parent/child pair of ids with a weight, project id, language and ordering value, as a
 * mutable bean with getters and setters. It performs no checks, so a pair whose parent equals its
 * child, or a repeated pair, is kept as given.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class ContentToContent extends BeanBase
{	
	private int parent_id;
	
	private int child_id;
	
	private int weight;
	
	private int project_id;
	
	private String lang;
	
	private int ordering;
	
	public ContentToContent()
	{
		
	}
	
	/**
	 * Arguments fill fields in order; parent and child are both ints, so swapping them compiles
	 * but reverses the pair.
	 */
	public ContentToContent(int parent, int child, int weight, int project, String lang, int ordering)
	{
		this.parent_id = parent;
		
		this.child_id = child;
		
		this.weight = weight;
		
		this.project_id = project;
		
		this.lang = lang;
		
		this.ordering = ordering;
	}

	public int getChildId()
	{
		return child_id;
	}

	public String getLang()
	{
		return lang;
	}

	public int getWeight()
	{
		return weight;
	}

	public int getParentId()
	{
		return parent_id;
	}

	public int getProjectId()
	{
		return project_id;
	}
	
	public int getOrdering() {
		return ordering;
	}

	public void setChildId(int child_id)
	{
		this.child_id = child_id;
	}

	public void setLang(String lang)
	{
		this.lang = lang;
	}

	public void setWeight(int weight)
	{
		this.weight = weight;
	}

	public void setParentId(int parent_id)
	{
		this.parent_id = parent_id;
	}

	public void setProjectId(int project_id)
	{
		this.project_id = project_id;
	}
	
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
}
