/*
 * Stores one placement record: an id, a type, a name, a project and language, a content id, an
 * image id, integer x and y coordinates and a map id. Getter names are mixed (getId for
 * schematic_map_link_id, getProject_id, getMap_id), so callers must use them as written.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class SchematicMapLinks extends BeanBase{
	
	private int schematic_map_link_id;
	
	private int type;
	
	private String name;
	
	private int project_id;
	
	private String lang;
	
	private int content_id;
	
	private int image_id;
	
	private int coord_x;
	
	private int coord_y;
	
	private int map_id;
	
	public SchematicMapLinks(){
		
	}
	
	public SchematicMapLinks(int id, int type, String name, int project, String lang, int content, int image_id, int coord_x, int coord_y, int map_id){
		this.schematic_map_link_id = id;
		
		this.type = type;
		
		this.name = name;
		
		// project, lang and map_id go through their setters while the rest are assigned directly.
		// Each setter only assigns, so the result is the same either way, but any logic added to
		// those setters would also run during construction.
		this.setProject_id(project);
		
		this.setLang(lang);
		
		this.content_id = content;
		
		this.image_id = image_id;
		
		this.coord_x = coord_x;
		
		this.coord_y = coord_y;
		
		this.setMap_id(map_id);
	}
	
	public int getImageId() {
		return image_id;
	}
	
	public int getCoordX() {
		return coord_x;
	}
	
	public int getCoordY() {
		return coord_y;
	}
	
	public int getId() {
		return schematic_map_link_id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getContentId() {
		return content_id;
	}
	
	public int getType() {
		return type;
	}
	
	public void setImageId(int image_id) {
		this.image_id = image_id;
	}
	
	public void setCoordX(int coordx) {
		this.coord_x = coordx;
	}
	
	public void setCoordY(int coordy) {
		this.coord_y = coordy;
	}
	
	public void setId(int id) {
		this.schematic_map_link_id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setContentId(int page) {
		this.content_id = page;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getMap_id() {
		return map_id;
	}

	public void setMap_id(int map_id) {
		this.map_id = map_id;
	}
}
