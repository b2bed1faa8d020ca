/*
 * Stores one category record: an id, a name, an int icon, a project id, a language and an icon
 * path, with getters and setters.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class GpsCategories extends BeanBase{
	
	private int gps_category_id;
	
	private String name;
	
	private int icon;
	
	private int project_id;
	
	private String lang;
	
	private String iconPath;
	
	public GpsCategories(){
		
	}
	
	public GpsCategories(int id, String name, int icon, int project, String lang, String iconPath){
		this.gps_category_id = id;
		
		this.name = name;
		
		this.icon = icon;
		
		this.project_id = project;
		
		this.lang = lang;
		
		this.iconPath = iconPath;
	}
	
	/**
	 * BeanBase.copy() calls clone(), which dispatches here. Copying a GpsCategories therefore
	 * builds a new instance through the full constructor instead of using Object.clone, and the
	 * new object refers to the same String objects. Nothing here throws CloneNotSupportedException
	 * despite the throws clause.
	 */
	@Override
	protected GpsCategories clone() throws CloneNotSupportedException {
		return new GpsCategories(this.gps_category_id, this.name, this.icon, this.project_id, this.lang, this.iconPath);
	}
	
	public int getIcon() {
		return icon;
	}
	
	public int getGpsCategoryId() {
		return gps_category_id;
	}
	
	public String getLang() {
		return lang;
	}
	
	public String getName() {
		return name;
	}
	
	public int getProjectId() {
		return project_id;
	}
	
	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	public void setGpsCategoryId(int id) {
		this.gps_category_id = id;
	}
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setProjectId(int project) {
		this.project_id = project;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
