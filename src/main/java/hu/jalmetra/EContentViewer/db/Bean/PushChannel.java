package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A push notification channel; registered tells whether this device is subscribed to it.
 */
public class PushChannel {
	private String id;
	private String name;
	private boolean registered;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
