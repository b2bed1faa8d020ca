/*
 * Mutable result record for one project's update check: id, name, server and client version
 * numbers, weight, size, the updateable and checked flags, a framework number and a message map.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Update state of one project as answered to checkProjectsUpdate. updateMessages maps a language
 * code to its message.
 */
public class ProjectUpdateData {
	private int id;
	private String name;
	private int version;
	private int clientversion;
	private int weight;
	/**
	 * Declared as a long, unlike the other numbers, so sizes beyond the int range fit; toString
	 * prints it with %d.
	 */
	private long size;
	private boolean updateable;
	private boolean checked;
	private int maxFrameworkOnMarket;
	/**
	 * Created together with the object and exposed through getUpdateMessages, which has no setter,
	 * so callers add entries to this same map. A new instance's map is empty, not null.
	 */
	private Map<String, String> updateMessages = new HashMap<String, String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getClientversion() {
		return clientversion;
	}

	public void setClientversion(int clientversion) {
		this.clientversion = clientversion;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isUpdateable() {
		return updateable;
	}

	public void setUpdateable(boolean updateable) {
		this.updateable = updateable;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getMaxFrameworkOnMarket() {
		return maxFrameworkOnMarket;
	}

	public void setMaxFrameworkOnMarket(int maxFrameworkOnMarket) {
		this.maxFrameworkOnMarket = maxFrameworkOnMarket;
	}

	public Map<String, String> getUpdateMessages() {
		return updateMessages;
	}

	@Override
	public String toString() {
		// Prints id, name, both versions, size and updateable only; weight, checked,
		// maxFrameworkOnMarket and the messages are left out. A null name prints as "null".
		return String.format("ProjectUpdateData [id=%d, name=%s, version=%d, clientversion=%d, size=%d, updateable=%s]", id, name, version, clientversion, size, updateable);
	}
}
