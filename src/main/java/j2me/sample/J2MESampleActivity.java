/*
 * Hosts the J2ME VM in a FrameLayout. onCreate checks external storage, counts runs, unpacks the
 * resource archive from assets and starts the VM with its paths and properties. It stacks an
 * optional top banner, the progress ad view and a hidden exit view over the VM. showExitAdView
 * pauses the VM and hideExitAdView resumes it; the back key, onPause and the exit view's buttons
 * all go through these two. fetchServer starts a thread with ServiceFetchRunnable. fetchJson reads
 * the server config into GameConfig's ad list and may post ADDTOPBANNER to the handler.
 */
package j2me.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.freezgame.tools.ad.AdLayout;
import com.freezgame.tools.ad.AdLayout$AdSize;
import com.freezgame.tools.ad.AdLayout$CloseType;
import com.google.ads.AdView;
import com.umeng.analytics.MobclickAgent;
import com.selnorex.vm.VM;
import com.selnorex.vm.core.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class J2MESampleActivity extends Activity implements ExitAdView.ButtonListener {

	static {
		// Loads the native library behind haloOnAppStart and haloOnAppResume when the class is
		// first initialised.
		System.loadLibrary("halo");
	}

	/**
	 * Set in onCreate and read elsewhere, for example by MediaManager to open a bundled asset; it
	 * stays null when storage is unavailable.
	 */
	public static Context mContext;

	public static boolean DEBUG = false;
	public static boolean DEBUG_RGB = false;
	public static boolean DEBUG_REG = false;

	// handler message that adds the top banner
	protected final int ADDTOPBANNER = 0;

	protected AdView mAdvView;
	protected FrameLayout mFrame;
	protected ProgressAdView mEnterAdView;
	protected AdLayout topAdBanner;
	protected ExitAdView mExitAdView;
	protected Handler mHandler = new ActivityHandler(this);

	/**
	 * Number of launches, stored under "runcount" in the preferences named after the game.
	 */
	private int mRunCount = 0;

	/*********************** 远程服务器JSON访问参数 ************************/
	public static final String WEB_SERVICE_PKG_INFO = "http://config.example/client/1/config";
	public static final String EX_PREFIX = "halogames.";

	public static final String SUGGESTGAME_ROOT = "http://cdn.example/suggest/";

	/*********************** 参数设置结束 *******************************/

	private final String SDCARD = Environment.getExternalStorageDirectory()
			.getPath();

	private SharedPreferences sPref;
	private SharedPreferences.Editor prefEdit;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		File sdcard = new File(SDCARD);
		// Everything below needs writable external storage. Without it only an alert is shown and
		// no views or VM are built, which is why later code checks mExitAdView for null.
		if (sdcard.exists() && sdcard.canWrite()) {
			// 初始化SharedPref
			sPref = getSharedPreferences(GameConfig.gamename, MODE_PRIVATE);
			prefEdit = sPref.edit();

			countRun();
			haloOnAppStart();

			mContext = this;
			
			// Writes the res.z file that VM.setResPath points the VM at further down.
			releaseResPackage(this, Util.getStoragePath() + GameConfig.gamename+"/", "res");

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// HaloAdView reads this later to size its thumbnail.
			GameConfig.mDpi = dm.densityDpi;
			
			int deviceHeight = dm.heightPixels;
			int deviceWidth = dm.widthPixels;

			mFrame = new FrameLayout(this);
			// set screen resolution
			VM.init(this, GameConfig.gameWidth, GameConfig.gameHeight,
					(float) deviceWidth / GameConfig.gameWidth,
					(float) deviceHeight / GameConfig.gameHeight);

			// The VM view is taken only after VM.init has its scale factors; a 1280x720 screen
			// over the 640x360 game gives 2.0 in each direction.
			mFrame.addView(VM.getView(), new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL));

			// The banner goes in right after the VM view, so the progress and exit views added
			// later draw over it.
			if (GameConfig.TOPADBANNER) {

				// 顶部小广告条
				topAdBanner = new AdLayout(this, AdLayout$AdSize.Banner, "topbanner",
						AdLayout$CloseType.OuterRight);
				topAdBanner.setAdEventListener(new TopBannerEventListener(this));
				mFrame.addView(topAdBanner, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL));
			}

			
			
			// The progress view covers the whole frame and starts its timer at once; while it is
			// visible the back key does nothing.
			if (GameConfig.PROGRESSADBANNER) {
				mEnterAdView = new ProgressAdView(this);
				mFrame.addView(mEnterAdView, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						Gravity.CENTER));
				mEnterAdView.startProgress(
						GameConfig.PROGRESS_MIN_TIMEMILLIS,
						GameConfig.PROGRESS_MAX_TIMEMILLIS);

			}

			
			
			mExitAdView = new ExitAdView(this);
			mExitAdView.setButtonListener(this);
			// Starts hidden, and because it is added last it draws above everything else in the
			// frame.
			mExitAdView.setVisibility(View.GONE);
			mFrame.addView(mExitAdView, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					Gravity.CENTER));
			setContentView(mFrame);

			// Paths and properties are set before loadApp, and onStart runs only after the app is
			// loaded.
			VM.setResPath(Util.getStoragePath() + GameConfig.gamename + "/res.z");
			VM.setMediaCachePath(Util.getStoragePath() + GameConfig.gamename + "/cache/");
			VM.setRmsPath(Util.getStoragePath() + GameConfig.gamename + "/rms/");

			VM.setProperty("Nokia-MIDlet-On-Screen-Keypad", "no");

			VM.setProperty("Nokia-MIDlet-App-Orientation", "landscape");
			VM.setProperty("MIDlet-Version", "1.1.0");
			VM.setProperty("MicroEdition-Profile", "MIDP-2.0");
			VM.setProperty("MicroEdition-Configuration", "CLDC-1.0");
			VM.loadApp("GloftCAOF");
			
			System.setProperty("microedition.platform", "N97");
			VM.onStart();

			// Runs after the VM has started, on its own thread, so onCreate does not wait for the
			// server.
			fetchServer();

		} else {
			AlertDialog dialog = new AlertDialog.Builder(J2MESampleActivity.this)
			.create();
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("SDCARD NOT FOUND");
			dialog.setMessage("Please mount the sd card and try again.");
			dialog.setButton("Ok", new SdcardAlertOkListener(this));
			dialog.show();
		}
	}

	/**
	 * Releasing the back key shows or hides the exit view.
	 * 
	 * @param event
	 *            the key event
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is consumed; its press and every other key go to the
		// superclass.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			break;
		case KeyEvent.ACTION_UP:
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_BACK && mExitAdView != null) {
				if (!GameConfig.PROGRESSADBANNER || (mEnterAdView.getVisibility() != View.VISIBLE)) {
					if (mExitAdView.getVisibility() != View.VISIBLE) {
						showExitAdView();
					} else {
						// A force-closed exit view stays up, and only its exit button leaves it.
						if (!mExitAdView.forceClose) {
							hideExitAdView();
						}
					}
				}

				return true;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	public void onExitClicked() {
		// killProcess ends the whole process right after finish, so no part of the VM keeps
		// running.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onResumeClicked() {
		hideExitAdView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 对Activity进入后台检是否显示退出提示框进行设置
	 */
	@Override
	public void onPause() {
		// Going to the background shows the exit view, which also pauses the VM, unless the
		// progress view is still up. onResume does not hide it, so the player comes back to the
		// exit view.
		if (mExitAdView != null && (!GameConfig.PROGRESSADBANNER || (mEnterAdView.getVisibility() != View.VISIBLE))) {
			if (mExitAdView.getVisibility() != View.VISIBLE) {
				showExitAdView();
			}
		}
		super.onPause();
	}

	private void hideExitAdView() {
		VM.onResume();
		mExitAdView.setVisibility(View.GONE);
		if(GameConfig.EXTRABACKKEY){
		// With EXTRABACKKEY set, a KEYCODE_R press and release are sent to the VM canvas after it
		// resumes.
		VM.getScreenManager().getCanvasImpl().onKeyDown(KeyEvent.KEYCODE_R, null);
		VM.getScreenManager().getCanvasImpl().onKeyUp(KeyEvent.KEYCODE_R, null);
		}
	}

	
	private static void ensurePath(String dirPath){
		File d = new File(dirPath);
		if (d.exists()) {
			if (!d.isDirectory()) {
				// A plain file in the way is deleted so the directory can be made; mkdir does not
				// create missing parents.
				d.delete();
				d.mkdir();
			}
		} else {
			d.mkdir();
		}
	}
	
	private static void releaseResPackage(Context context, String dirPath,
			String filePre) {
		File file = new File(dirPath);
		if (!file.exists()) {
			ensurePath(dirPath);
		}

		FileOutputStream fos;
		String outFilePath = dirPath + "/"+filePre + ".z";
		file = new File(outFilePath);
		// Unpacking happens only while res.z is absent, so it runs once unless the file is
		// removed.
		if(!file.exists()){
			try {
				fos = new FileOutputStream(file);
	
				// joins the numbered asset pieces until one is missing
				int pieceIndex = 0;
				// For example, with res00 and res01 in assets, opening res02 fails and the loop
				// ends after two pieces.
				for (;; pieceIndex++) {
					String pieceFileName = filePre + String.format("%02d", pieceIndex);
					InputStream is;
					try {
						is = context.getAssets().open(pieceFileName);
					} catch (IOException e) {
						break;
					}
					try {
						byte[] buf = new byte[4096];
						int readNum;
						while ((readNum = is.read(buf)) != -1) {
							fos.write(buf, 0, readNum);
						}
						fos.flush();
					} finally {
						is.close();
					}
				}
	
				fos.close();
	
			} catch (IOException e) {
				e.printStackTrace();
				// a partly written file is not kept, so the next start writes it again
				file.delete();
			}
		}
		
	}
	
	private void countRun() {
			// Read, incremented and committed at once, so the first launch stores 1 and sends the
			// newuser event.
			mRunCount = sPref.getInt("runcount", 0);
			mRunCount++;

			prefEdit.putInt("runcount", mRunCount);
			prefEdit.commit();

			// 统计总激活用户量
			if (mRunCount == 1) {
				MobclickAgent.onEvent(this, "newuser", this.getPackageName());
			}
	}
	final void showExitAdView() {
		// The VM is paused before the view appears; hideExitAdView resumes it.
		VM.onPause();
		// 初始化数据
		mExitAdView.setAdapter();
		// 显示exitads
		mExitAdView.setVisibility(View.VISIBLE);

	}

	public void onVMDestroyed() {
		// The work runs later through mHandler instead of on the caller's stack.
		mHandler.post(new PostDestroyRunnable(this));

	}

	private void fetchServer() {
		new Thread(new ServiceFetchRunnable(this)).start();
	}

	final void fetchJson() {
		try {
			int adIndex = 0;
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String url = WEB_SERVICE_PKG_INFO + "/" + EX_PREFIX + getPackageName() + "/"
					+ info.versionCode + "/";
			// the timestamp keeps the request from being served from a cache
			HttpResponse response = NetworkApis.httpGet(url + "?" + System.currentTimeMillis());
			// A non-200 reply or malformed JSON ends the method quietly, leaving the ad list as it
			// was.
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				response.getEntity().consumeContent();
				JSONObject version = new JSONObject(result).getJSONObject("version");
				try {
					// Posts ADDTOPBANNER when the server enables the top ad and none was built at
					// start; a missing "topad" key is ignored.
					if (version.getBoolean("topad") && !GameConfig.TOPADBANNER) {
						mHandler.sendEmptyMessage(ADDTOPBANNER);
					}
				} catch (Exception e) {
				}
				try {
					// haloAdCount counts every listed ad, including this game's own entry.
					GameConfig.haloAdCount = version.getInt("adcount");
				} catch (Exception e) {
					GameConfig.haloAdCount = 0;
				}
				if (GameConfig.haloAdCount != 0) {
					HaloAd[] ads = new HaloAd[GameConfig.haloAdCount];
					int showCount = 0;
					for (int i = 0; i < GameConfig.haloAdCount; i++) {
						HaloAd ad = new HaloAd();
						ads[i] = ad;
						showCount++;
						// If "ad_type_i" is missing, the remaining fields are skipped and the ad
						// gets type 1 with no pkgname, so it still counts as shown.
						try {
							ad.type = version.getInt("ad_type_" + i);
							try {
								ad.thumbUrl = SUGGESTGAME_ROOT
										+ version.getString("ad_thumb_" + i) + ".png";
							} catch (Exception e) {
								ad.thumbUrl = SUGGESTGAME_ROOT + "default.png";
							}
							try {
								ad.contentUrl = version.getString("ad_content_" + i);
							} catch (Exception e) {
							}
							try {
								ad.pkgname = version.getString("ad_pkgname_" + i);
								// this game itself is not advertised
								if (ad.pkgname.contains(getPackageName())) {
									ad.selfpkg = true;
									showCount--;
								}
							} catch (Exception e) {
								ad.pkgname = "";
							}
						} catch (Exception e) {
							ad.type = 1;
						}
					}
					// For example, adcount 3 with one entry naming this package gives showCount 2,
					// and the loop copies the other two in order. If every entry is this package,
					// mHaloAds keeps its old value.
					if (showCount != 0) {
						GameConfig.mHaloAds = new HaloAd[showCount];
						int j = 0;
						for (; adIndex < ads.length; adIndex++) {
							if (!ads[adIndex].selfpkg) {
								GameConfig.mHaloAds[j] = ads[adIndex];
								j++;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	final void fetchThumb(HaloAd ad) {
		String dirPath = Util.getStoragePath() + GameConfig.gamename + "/";
		String filePath = dirPath + ad.pkgname + ".png";
		// pkgname is server data, so nothing is downloaded when the path would resolve outside
		// dirPath.
		if (!isInsideDir(dirPath, filePath)) {
			return;
		}
		AsyncImageLoader.downloadThumb(filePath, ad.thumbUrl);
	}

	private static boolean isInsideDir(String dirPath, String filePath) {
		try {
			String base = new File(dirPath).getCanonicalPath() + File.separator;
			return new File(filePath).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	final void initGameConfig() {
		// Resets the ad list to a single type-1 ad with no package name or URLs.
		GameConfig.mHaloAds = new HaloAd[1];
		HaloAd ad = new HaloAd();
		ad.type = 1;
		GameConfig.mHaloAds[0] = ad;
	}

	final void addTopBanner() {
		topAdBanner = new AdLayout(this, AdLayout$AdSize.Banner, "topbanner",
				AdLayout$CloseType.OuterRight);
		topAdBanner.setAdEventListener(new TopAdEventListener(this));
		// Index 1 places the banner just above the VM view and below the progress and exit views.
		mFrame.addView(topAdBanner, 1,
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	private native void haloOnAppStart();

	private native void haloOnAppResume();

}
