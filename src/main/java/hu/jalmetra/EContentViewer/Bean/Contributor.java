/*
 * Plain holder for an id and a name, both strings, with setters but no getters.
 */
package hu.jalmetra.EContentViewer.Bean;

public class Contributor {
	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
