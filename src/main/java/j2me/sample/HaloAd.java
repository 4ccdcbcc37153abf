package j2me.sample;

/**
 * One ad of the exit list, as the remote config gives it. Type 1 is the ad network's box; other types
 * show the thumbnail from thumbUrl and open contentUrl.
 */
public class HaloAd {
	public int type;
	public String thumbUrl;
	public String contentUrl;
	public String pkgname;
	public boolean selfpkg;
}
