package com.selnorex.vm.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps each record store in one file under the rms path, named after the store. The file holds the
 * next record id, the record count, then each record as id, length and bytes.
 */
public class RMSManager {

	private String rmsPath;

	public void setRmsPath(String path) {
		this.rmsPath = path;
		new File(path).mkdirs();
	}

	private File storeFile(String name) {
		return new File(rmsPath, name.replace('/', '_'));
	}

	public boolean exists(String name) {
		return storeFile(name).exists();
	}

	/**
	 * Fills records (Integer id to byte[]) from the store's file and returns the next record id.
	 */
	public int load(String name, TreeMap records) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(storeFile(name)));
		try {
			int nextId = in.readInt();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				records.put(Integer.valueOf(id), data);
			}
			return nextId;
		} finally {
			in.close();
		}
	}

	public void save(String name, int nextId, TreeMap records) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(storeFile(name)));
		try {
			out.writeInt(nextId);
			out.writeInt(records.size());
			for (Iterator it = records.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				byte[] data = (byte[]) e.getValue();
				out.writeInt(((Integer) e.getKey()).intValue());
				out.writeInt(data.length);
				out.write(data);
			}
		} finally {
			out.close();
		}
	}
}
