/*
 * Shows one of two things inside a bordered box: the enterad ad layout through showAd, or a game
 * thumbnail through showHaloGames, and each call clears the inner layout first. The thumbnail is a
 * clickable ImageView whose clicks and image loads come back through listener objects holding this
 * view.
 */
package j2me.sample;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

import com.freezgame.tools.ad.AdLayout;
import com.freezgame.tools.ad.AdLayout$AdSize;
import com.freezgame.tools.ad.AdLayout$CloseType;
import com.umeng.analytics.MobclickAgent;
import com.selnorex.vm.core.Util;

public class HaloAdView extends FrameLayout {
	private LinearLayout view;

	private AdLayout adlayout;
	ImageView mFreeZAdImage;

	HaloAd mAd;

	public HaloAdView(Context context, HaloAd ad) {
		super(context);

		this.mAd = ad;

		view = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.enter_ad, null);
		view.setGravity(Gravity.CENTER);
		if (adlayout == null) {
			// The cast requires the view to be built with an Activity as its context.
			adlayout = new AdLayout((Activity) getContext(), AdLayout$AdSize.Rect,
					"enterad", AdLayout$CloseType.None);
			adlayout.setAdEventListener(new HaloAdEventListener(this));

		}

		if (mFreeZAdImage == null) {
			mFreeZAdImage = new ImageView(getContext());
			mFreeZAdImage.setClickable(true);
			mFreeZAdImage.setOnClickListener(new HaloAdClickListener(this));
		}

		addView(view);
		setBackgroundResource(R.drawable.border);
	}

	
	public void showAd() {

		view.removeAllViews();

		// Sized by the width and height the ad layout reports for itself.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				adlayout.getAdWidth(), adlayout.getAdHeight(),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		view.addView(adlayout, layoutParams);

		MobclickAgent.onEvent(getContext(), "show_exit_ad" );
	}

	public void showHaloGames(HaloAd ad) {
		this.mAd = ad;
		view.removeAllViews();
		
		MobclickAgent.onEvent(getContext(), "show_haload",  ad.pkgname);
		
		
		// Converts a 300x250 dp box to pixels; at 240 dpi that is 300*240/160 = 450 by 250*240/160
		// = 375.
		int adWidth = (int)(300*GameConfig.mDpi/DisplayMetrics.DENSITY_DEFAULT);
		int adHeight = (int)(250*GameConfig.mDpi/DisplayMetrics.DENSITY_DEFAULT);

		String dirPath = Util.getStoragePath()+GameConfig.gamename+"/";
		// pkgname comes from server data, so this path is only used when isInsideDir confirms it
		// stays within dirPath.
		String filePath = dirPath + ad.pkgname +".png";
		String id = ad.pkgname;
		mFreeZAdImage.setTag(id);
		android.graphics.drawable.Drawable cachedImage = null;
		if (isInsideDir(dirPath, filePath)) {
			cachedImage = AsyncImageLoader
					.loadDrawable(filePath, ad.thumbUrl, id,
							new HaloAdLoadListener(this));
		}

		// A null result leaves the image view's current drawable in place.
		if (cachedImage != null) {
			mFreeZAdImage.setImageDrawable(cachedImage);
		}

		
		view.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				adWidth, adHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		view.addView(mFreeZAdImage, layoutParams);
	}

	private static boolean isInsideDir(String dirPath, String filePath) {
		try {
			// The trailing separator stops a sibling such as ".../castle2" from passing as inside
			// ".../castle"; a name such as "../x" resolves outside the directory and gives false.
			String base = new File(dirPath).getCanonicalPath() + File.separator;
			return new File(filePath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
