package com.gallelix.keyvaluemanagerlibrary;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.TreeMap;

/**
 * The XML form of a KeyValueManager's entries, read and written by Simple XML.
 */
@Root(name = "KeyValueWrapper")
public class KeyValueWrapper {
	@ElementMap(entry = "entry", key = "key", value = "value", attribute = true, inline = true, required = false)
	public TreeMap<String, String> KeyValueTreeMap;
}
