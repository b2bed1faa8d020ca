/*
 * A process-wide string-to-object map, reached through static methods that all go through one
 * instance. initInstance must run before any other static call, because they dereference the
 * instance directly and throw NullPointerException while it is null.
 */
package hu.jalmetra.EContentViewer;

import java.util.HashMap;

public final class SharedContext {
	private static SharedContext instance = null;
	private HashMap<String, Object> mContextDictionary;
	
	public SharedContext() {
		mContextDictionary = new HashMap<String, Object>();
	}
	
	public static boolean containsKey(String key) {
		return SharedContext.instance.mContextDictionary.containsKey(key);
	}
	
	public static SharedContext getInstance() {
		return SharedContext.instance;
	}
	
	public static Object getValue(String key) {
		return SharedContext.getValue(key, null);
	}
	
	/**
	 * Tests presence before reading, so a key stored with a null value returns null, not the
	 * default: after pushValue("k", null), getValue("k", "d") gives null.
	 */
	public static Object getValue(String key, Object def_val) {
		if (SharedContext.instance.mContextDictionary.containsKey(key)) {
			return SharedContext.instance.mContextDictionary.get(key);
		} else {
			return def_val;
		}
	}
	
	public static void initInstance() {
		if (SharedContext.instance == null) {
			SharedContext.instance = new SharedContext();
		}
	}
	
	public static void pushValue(String key, Object value) {
		SharedContext.instance.mContextDictionary.put(key, value);
	}
	
	public static void removeValue(String key) {
		SharedContext.instance.mContextDictionary.remove(key);
	}

}
