/*
 * Static entry point that leaves sound creation to the VM's MediaManager; the private constructor
 * keeps it from being instantiated.
 */
package javax.microedition.media;

import com.selnorex.vm.VM;

import java.io.InputStream;

public final class Manager {

	private Manager() {
	}

	/**
	 * May return null for a type the MediaManager cannot play.
	 */
	public static Player createPlayer(InputStream stream, String type) throws MediaException {
		return VM.getMediaManager().getPlayer(stream, type);
	}
}
