package j2me.sample;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The exit view's list: one HaloAdView per ad of GameConfig.mHaloAds. Type 1, and a slot the config
 * has not filled yet, show the ad network's box; the others show their thumbnail.
 */
class ExitListAdapter extends BaseAdapter {
	private final ExitAdView exitView;
	private final HaloAd[] ads = GameConfig.mHaloAds;

	ExitListAdapter(ExitAdView exitView) {
		this.exitView = exitView;
	}

	public int getCount() {
		return ads.length;
	}

	public Object getItem(int position) {
		return ads[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HaloAd ad = ads[position];
		HaloAdView view = new HaloAdView(exitView.getContext(), ad);
		if (ad == null || ad.type == 1) {
			view.showAd();
		} else {
			view.showHaloGames(ad);
		}
		return view;
	}
}
