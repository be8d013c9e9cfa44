/*
 * Replacement for JOELib's IOTypeHolder, which no registry serves: it hands out the IOType
 * that names a format; the formats themselves are read and written by CDK.
 */
package joelib.io;

import java.util.HashMap;

/**
 * Shared holder of the known formats, one IOType per upper-case name.
 */
public class IOTypeHolder {
	private static final IOTypeHolder holder = new IOTypeHolder();

	private final HashMap<String, IOType> types = new HashMap<String, IOType>();

	public static IOTypeHolder instance() {
		return holder;
	}

	public synchronized IOType getIOType(String name) {
		String key = name.toUpperCase();
		IOType type = types.get(key);
		if (type == null) {
			type = new IOType(key);
			types.put(key, type);
		}
		return type;
	}
}
