/*
 * Runs J2MESampleActivity from start to finish under Robolectric, checking its startup, views and
 * network use. freshProcess clears the static state that a new process would not have: the game's
 * GloftCAOF fields, the ad list, recorded MobclickAgent events and ConfigServer requests. It also
 * points adservice.root at a closed local port, and endGame exits the VM and stops any server a
 * test started. The game's classes live in the default package, so their fields are read through
 * gameField. await lets background threads work while the main looper advances, and serve starts
 * ConfigServer on a temporary folder.
 */
package j2me.sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.freezgame.tools.ad.AdLayout;
import com.selnorex.vm.VM;
import com.selnorex.vm.core.Util;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import adservice.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.selnorex.vm.J2meTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

@RunWith(J2meTestRunner.class)
public class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;

	/** Each start is a new process: the static state a previous start left is cleared. */
	@Before
	public void freshProcess() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		gameField("GloftCAOF", "game").set(null, null);
		gameField("GloftCAOF", "instance").set(null, null);
		// One slot, empty until a default or served ad fills it.
		GameConfig.mHaloAds = new HaloAd[1];
		MobclickAgent.events.clear();
		ConfigServer.requests.clear();
		// no config server answers unless a test starts one
		System.setProperty("adservice.root", "http://localhost:9/");
	}

	@After
	public void endGame() {
		VM.exit();
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void startLoadsTheMidletOverResZAndRunsTheFrameLoop() throws Exception {
		// The res assets are joined in order, res00, res01 and onward, until one fails to open.
		J2MESampleActivity a = start();
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 0;; i++) {
			try (InputStream in = a.getAssets().open(String.format("res%02d", i))) {
				in.transferTo(joined);
			} catch (IOException e) {
				break;
			}
		}
		// The joined parts must equal, byte for byte, the res.z written to storage.
		assertArrayEquals(joined.toByteArray(),
				Files.readAllBytes(Paths.get(Util.getStoragePath() + "castle/res.z")));
		assertEquals(640, VM.getScreenManager().getScreenWidth());
		assertNotNull(gameField("GloftCAOF", "instance").get(null));
		assertNotNull(gameField("GloftCAOF", "game").get(null));
		// Read before waiting, so the frame loop must then advance frameCount by more than two.
		int frames = gameField("GameCanvas", "frameCount").getInt(null);
		await(() -> frames() > frames + 2);
	}

	@Test
	public void withoutStorageTheAlertShowsAndOkCloses() {
		// Storage points at a folder that does not exist, so the activity shows the alert instead
		// of the game.
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath().resolve("no-sdcard"));
		J2MESampleActivity a = Robolectric.buildActivity(J2MESampleActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SDCARD NOT FOUND", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so that the click's effects complete before isFinishing is read.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		back(a);	// the game's views were never made: back is the activity's own
	}

	@Test
	public void progressViewHidesAfterItsTimeAndBlocksTheExitView() {
		ActivityController<J2MESampleActivity> c = controller();
		J2MESampleActivity a = c.get();
		// The progress view shows at start; while it is up, back and pause leave the exit view
		// hidden.
		assertEquals(View.VISIBLE, a.mEnterAdView.getVisibility());
		back(a);
		c.pause();
		assertEquals(View.GONE, a.mExitAdView.getVisibility());
		c.resume();
		// After PROGRESS_MAX_TIMEMILLIS of looper time the progress view hides by itself.
		ShadowLooper.idleMainLooper(GameConfig.PROGRESS_MAX_TIMEMILLIS, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, a.mEnterAdView.getVisibility());
	}

	@Test
	public void backShowsTheExitViewAndPausesBackResumeAndExitAct() throws Exception {
		J2MESampleActivity a = startPastProgress();
		// Back alternates: the first press shows the exit view and pauses the game, and the second
		// hides it and resumes. The resume button acts like the second press, while the exit
		// button finishes the activity.
		back(a);
		assertEquals(View.VISIBLE, a.mExitAdView.getVisibility());
		assertTrue(paused());
		back(a);
		assertEquals(View.GONE, a.mExitAdView.getVisibility());
		assertFalse(paused());
		back(a);
		a.mExitAdView.btn_resume.performClick();
		assertEquals(View.GONE, a.mExitAdView.getVisibility());
		back(a);
		a.mExitAdView.btn_exit.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void pauseShowsTheExitViewAndPausesTheGame() throws Exception {
		ActivityController<J2MESampleActivity> c = controller();
		// Once past the progress time, a lifecycle pause, not only the back key, shows the exit
		// view.
		ShadowLooper.idleMainLooper(GameConfig.PROGRESS_MAX_TIMEMILLIS, TimeUnit.MILLISECONDS);
		c.pause();
		assertEquals(View.VISIBLE, c.get().mExitAdView.getVisibility());
		assertTrue(paused());
	}

	@Test
	public void configAddsTheBannerAndTheExitViewListsTheOtherGames() throws Exception {
		// Three ads, one of them for the app's own package, with one served thumbnail per ad.
		serve("{\"version\":{\"topad\":true,\"adcount\":3," + ad(0, "game.one") + "," + ad(1, "j2me.sample") + ","
				+ ad(2, "game.two") + "}}", "one", "j2me.sample", "two");
		J2MESampleActivity a = start();
		File thumb = new File(Util.getStoragePath() + "castle/game.two.png");
		// Three requests means the config plus two thumbnails; the app's own package is skipped,
		// which is why the exit list later holds two entries.
		await(() -> ConfigServer.requests.size() == 3 && thumb.length() > 0);
		assertTrue(ConfigServer.requests.get(0).startsWith("/client/1/config/halogames.j2me.sample/1/?"));
		assertTrue(new File(Util.getStoragePath() + "castle/game.one.png").exists());
		// topad true puts the banner directly in the activity's frame.
		assertSame(a.mFrame, a.topAdBanner.getParent());
		ShadowLooper.idleMainLooper(GameConfig.PROGRESS_MAX_TIMEMILLIS, TimeUnit.MILLISECONDS);
		back(a);
		ListView list = a.mExitAdView.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// The second entry is game.two; clicking its image starts an activity with that ad's
		// content URI.
		HaloAdView second = (HaloAdView) list.getAdapter().getView(1, null, list);
		assertNotNull(second.mFreeZAdImage.getDrawable());
		second.mFreeZAdImage.performClick();
		assertEquals("market://details?id=game.two", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void serverDownLeavesTheDefaultAd() throws Exception {
		J2MESampleActivity a = startPastProgress();
		// With the server unreachable, the list still gets its default entry, type 1, shown as an
		// AdLayout.
		await(() -> GameConfig.mHaloAds[0] != null);
		back(a);
		ListAdapter list = ((ListView) a.mExitAdView.findViewById(R.id.listview)).getAdapter();
		assertEquals(1, list.getCount());
		assertEquals(1, GameConfig.mHaloAds[0].type);
		HaloAdView only = (HaloAdView) list.getView(0, null, null);
		assertTrue(((ViewGroup) only.getChildAt(0)).getChildAt(0) instanceof AdLayout);
	}

	@Test
	public void configOfOnlyTheAppsOwnPackageLeavesTheDefaultAd() throws Exception {
		serve("{\"version\":{\"adcount\":1," + ad(0, "j2me.sample") + "}}");
		start();
		await(() -> GameConfig.mHaloAds[0] != null);
		// Only the config is requested: the app's own package gets no thumbnail, so the default ad
		// stays.
		assertEquals(1, ConfigServer.requests.size());
		assertEquals(1, GameConfig.mHaloAds[0].type);
	}

	@Test
	public void firstStartSendsNewuserAndEachStartCounts() {
		J2MESampleActivity a = start();
		// With two starts, newuser is sent once, while runcount in the app's preferences counts
		// both.
		start();
		assertEquals(Collections.singletonList("newuser:j2me.sample"),
				MobclickAgent.events.stream().filter(e -> e.startsWith("newuser")).toList());
		assertEquals(2, a.getSharedPreferences(GameConfig.gamename, 0).getInt("runcount", 0));
	}

	@Test
	public void notifyDestroyedEndsTheVmTheActivityAndItsProcess() throws Exception {
		J2MESampleActivity a = start();
		((MIDlet) gameField("GloftCAOF", "instance").get(null)).notifyDestroyed();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private static ActivityController<J2MESampleActivity> controller() {
		return Robolectric.buildActivity(J2MESampleActivity.class).setup();
	}

	private static J2MESampleActivity start() {
		return controller().get();
	}

	private static J2MESampleActivity startPastProgress() {
		J2MESampleActivity a = start();
		ShadowLooper.idleMainLooper(GameConfig.PROGRESS_MAX_TIMEMILLIS, TimeUnit.MILLISECONDS);
		return a;
	}

	private static void back(J2MESampleActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String ad(int i, String pkg) {
		// The thumbnail name is the package's last part, so game.two gives two, which must match a
		// name given to serve.
		String name = pkg.substring(pkg.lastIndexOf('.') + 1);
		return "\"ad_type_" + i + "\":0,\"ad_thumb_" + i + "\":\"" + name + "\",\"ad_content_" + i
				+ "\":\"market://details?id=" + pkg + "\",\"ad_pkgname_" + i + "\":\"" + pkg + "\"";
	}

	/** The config server stand-in serves config and a thumbnail per name, on loopback. */
	private void serve(String config, String... thumbs) throws IOException {
		// config.json and one 8x8 PNG per name go into a fresh folder for ConfigServer to serve.
		File dir = tmp.newFolder();
		Files.writeString(new File(dir, "config.json").toPath(), config);
		for (String name : thumbs) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// Port 0 takes a free port, and adservice.root is then repointed at it, replacing the
		// closed port set in freshProcess.
		server = ConfigServer.start(0, dir);
		System.setProperty("adservice.root", "http://localhost:" + server.getAddress().getPort() + "/");
	}

	private static int frames() {
		try {
			return gameField("GameCanvas", "frameCount").getInt(null);
		} catch (Exception e) {
			// Turns a reflection failure into a test failure, so frames can be used inside a
			// BooleanSupplier.
			throw new AssertionError(e);
		}
	}

	private static boolean paused() throws Exception {
		return gameField("GameCanvas", "paused").getBoolean(null);
	}

	/** The game's classes are in the default package: reached by reflection. */
	private static Field gameField(String cls, String name) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Lets the game's and the fetch's threads run, the main looper keeping pace, until done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s, advancing the looper alongside so posted work
		// runs; the final check fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}
}
