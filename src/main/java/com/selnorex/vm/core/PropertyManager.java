package com.selnorex.vm.core;

import java.util.Hashtable;

/**
 * The MIDlet's application properties, as the activity sets them.
 */
public class PropertyManager {

	private Hashtable properties = new Hashtable();

	public String get(String key) {
		return (String) properties.get(key);
	}

	public void set(String key, String value) {
		properties.put(key, value);
	}
}
