package com.selnorex.vm.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Serves the MIDlet's resources from res.z, a zip of them. Names are absolute within the zip; a
 * leading '/' is dropped.
 */
public class ResourceManager {

	private String resPath;
	private ZipFile zip;

	public void setResPath(String path) {
		resPath = path;
		zip = null;
	}

	/**
	 * The class is ignored. Returns null when the resource or the file is missing.
	 */
	public InputStream open(Class clazz, String name) {
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		try {
			if (zip == null) {
				zip = new ZipFile(resPath);
			}
			ZipEntry entry = zip.getEntry(name);
			if (entry == null) {
				return null;
			}
			return zip.getInputStream(entry);
		} catch (IOException e) {
			return null;
		}
	}
}
