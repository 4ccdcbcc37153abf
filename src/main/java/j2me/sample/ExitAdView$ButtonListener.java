package j2me.sample;

/**
 * What the exit view's buttons ask of its owner.
 */
public interface ExitAdView$ButtonListener {
	void onExitClicked();

	void onResumeClicked();
}
