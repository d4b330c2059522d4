package com.gallelix.keyvaluemanagerlibrary;

/**
 * One row of the config list, shown as a key button and its value text.
 */
public interface KeyValueEntry {
	/**
	 * @return the key of the entry
	 */
	public String getKey();

	/**
	 * @return the value of the entry
	 */
	public String getValue();
}
