/*
 * Checked exception for the Player calls that declare it.
 */
package javax.microedition.media;

public class MediaException extends Exception {

	public MediaException() {
		super();
	}

	public MediaException(String reason) {
		super(reason);
	}
}
