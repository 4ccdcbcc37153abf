package j2me.sample;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Thumbnails: each is kept in a file under storage and, once read, in memory by its id.
 */
public class AsyncImageLoader {
	private static final HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the thumbnail when it is in memory or in its file. Otherwise returns null, downloads
	 * it into the file on another thread and hands it to the listener on the UI thread.
	 */
	public static Drawable loadDrawable(final String filePath, final String url, final String id,
			final HaloAdLoadListener listener) {
		synchronized (imageCache) {
			Drawable cached = imageCache.get(id);
			if (cached != null) {
				return cached;
			}
		}
		if (new File(filePath).exists()) {
			return readDrawable(filePath, id);
		}
		new Thread() {
			public void run() {
				downloadThumb(filePath, url);
				final Drawable d = readDrawable(filePath, id);
				handler.post(new Runnable() {
					public void run() {
						listener.imageLoaded(d, id);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable readDrawable(String filePath, String id) {
		Drawable d = Drawable.createFromPath(filePath);
		if (d != null) {
			synchronized (imageCache) {
				imageCache.put(id, d);
			}
		}
		return d;
	}

	/**
	 * Saves the image at url into filePath; nothing is written when the download fails.
	 */
	public static void downloadThumb(String filePath, String url) {
		try {
			HttpResponse response = NetworkApis.httpGet(url);
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = EntityUtils.toByteArray(response.getEntity());
				FileOutputStream fos = new FileOutputStream(filePath);
				fos.write(data);
				fos.close();
			}
		} catch (Exception e) {
		}
	}
}
