/*
 * MIDlet entry point: the first startApp builds and starts the shared GameScreen, and every
 * startApp, including a return from a pause, calls resumeGame on it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftCAOF extends MIDlet {
	public GloftCAOF() {
		instance = this;
	}

	public final void startApp() {
		if (game == null) {
			game = new GameScreen(this, Display.getDisplay(this));
			game.start();
		}
		game.resumeGame();
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		if (game != null)
			GameCanvas.resetState();
	}

	static GameScreen game = null;

	static GloftCAOF instance = null;
}
