/*
 * Process-wide mutable settings read by the activity and the ad views; fetchJson overwrites
 * haloAdCount and mHaloAds, and onCreate replaces mDpi with the device density.
 */
package j2me.sample;

public class GameConfig {
	public static String gamename = "castle";

	public static boolean passMoveTouchEvent = true;
	/**
	 * Logical game resolution; onCreate divides the screen size by these to get the VM's scale.
	 */
	public static int gameWidth = 640;
	public static int gameHeight = 360;
	// 默认不显示顶部小广告banner
	public static boolean TOPADBANNER = false;
	public static boolean PROGRESSADBANNER = true;
	public static boolean QUITADBANNER = true;
	public static boolean EXTRABACKKEY = true;

	public static long PROGRESS_MIN_TIMEMILLIS = 10 * 1000;
	public static long PROGRESS_MAX_TIMEMILLIS = 10 * 1000;

	public static int haloAdCount = 0;
	public static HaloAd[] mHaloAds = new HaloAd[1];
	
	public static float mDpi = 240;
}
