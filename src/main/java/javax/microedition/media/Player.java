/*
 * The state constants rise by 100 from UNREALIZED to STARTED, with CLOSED at 0.
 */
package javax.microedition.media;

/**
 * A sound. stop, deallocate, close and getState throw no checked exception: the game calls them
 * outside any try.
 */
public interface Player {

	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;

	void realize() throws MediaException;

	void prefetch() throws MediaException;

	void start() throws MediaException;

	void stop();

	void deallocate();

	void close();

	void setLoopCount(int count);

	int getState();
}
