/*
 * Keeps a store's records in a TreeMap from Integer id to byte array and writes the whole map,
 * with the next id, to the RMSManager after every add or set. openRecordStore loads the file or
 * creates it, and every other call first checks that this object has not been closed.
 */
package javax.microedition.rms;

import com.selnorex.vm.VM;

import java.io.IOException;
import java.util.TreeMap;

/**
 * A record store kept by the RMSManager in one file. Record ids start at 1; every change is written
 * through, so the records survive a restart.
 */
public class RecordStore {

	private String name;
	private TreeMap records = new TreeMap();
	private int nextId = 1;
	private boolean open = true;

	private RecordStore(String name) {
		this.name = name;
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException {
		RecordStore rs = new RecordStore(recordStoreName);
		try {
			if (VM.getRMSManager().exists(recordStoreName)) {
				// load fills records and returns the next id, so ids stay unique across restarts.
				rs.nextId = VM.getRMSManager().load(recordStoreName, rs.records);
			} else if (createIfNecessary) {
				rs.save();
			} else {
				throw new RecordStoreException(recordStoreName);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		return rs;
	}

	public void closeRecordStore() throws RecordStoreException {
		checkOpen();
		// Only marks this object closed; the records are already saved, and a second close throws.
		open = false;
	}

	public int getNumRecords() throws RecordStoreException {
		checkOpen();
		return records.size();
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		// Ids are never reused: nextId only grows here, and nothing removes records.
		int id = nextId++;
		// Stores a copy, so later changes to the caller's array leave the record alone.
		records.put(Integer.valueOf(id), copy(data, offset, numBytes));
		save();
		return id;
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		Integer key = Integer.valueOf(recordId);
		if (!records.containsKey(key)) {
			throw new RecordStoreException("" + recordId);
		}
		records.put(key, copy(newData, offset, numBytes));
		save();
	}

	public byte[] getRecord(int recordId) throws RecordStoreException {
		checkOpen();
		byte[] data = (byte[]) records.get(Integer.valueOf(recordId));
		if (data == null) {
			throw new RecordStoreException("" + recordId);
		}
		// Returns a copy as well, so the caller cannot change the stored bytes.
		return copy(data, 0, data.length);
	}

	private void checkOpen() throws RecordStoreException {
		if (!open) {
			throw new RecordStoreException(name);
		}
	}

	private void save() throws RecordStoreException {
		try {
			VM.getRMSManager().save(name, nextId, records);
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	/**
	 * numBytes 0 gives an empty array without reading data, so data may then be null; a negative
	 * numBytes throws NegativeArraySizeException.
	 */
	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] b = new byte[numBytes];
		if (numBytes > 0) {
			System.arraycopy(data, offset, b, 0, numBytes);
		}
		return b;
	}
}
