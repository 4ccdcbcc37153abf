/*
 * Builds the exit screen from the exit_layout resource: a list filled by ExitListAdapter, plus
 * resume and exit buttons whose clicks are passed to the owning ButtonListener. forceClose turns
 * it into a screen that can only be left by exiting, and the public forceClose flag lets the owner
 * refuse to hide it.
 */
package j2me.sample;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.freezgame.tools.ad.AdLayout;

public class ExitAdView extends LinearLayout implements View.OnClickListener {
	private ButtonListener mButtonListener;
	protected TextView mStatus;
	protected TextView mText2;
	protected ImageButton btn_resume;
	protected ImageButton btn_exit;
	protected AdLayout mAdvBanner;
	private ListView mListView;

	/**
	 * Nothing here resets it to false; the activity reads it to ignore back-key hides.
	 */
	public boolean forceClose = false;

	public ExitAdView(Context context) {
		super(context);

		this.setBackgroundColor(getResources().getColor(R.color.exit_game_bkcolor));
		this.setGravity(Gravity.CENTER);
		View lyAdView = LayoutInflater
				.from(getContext()).inflate(R.layout.exit_layout, null);

		mListView = lyAdView.findViewById(R.id.listview);
		mListView.setVerticalScrollBarEnabled(false);
		
		mStatus = lyAdView.findViewById(R.id.exitStatus);

		mText2 = lyAdView.findViewById(R.id.exitStatus2);

		btn_resume = lyAdView.findViewById(R.id.btn_resume);
		btn_resume.setOnClickListener(this);
		btn_exit = lyAdView.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		
		// Must come after mListView is looked up, because setAdapter uses it.
		setAdapter();

		addView(lyAdView);

	}

	public void forceClose() {
		// With the resume button gone, exit is the only way out.
		btn_resume.setVisibility(View.GONE);
		mStatus.setText(getResources().getString(R.string.force_close_title));
		mStatus.setVisibility(View.VISIBLE);
		mText2.setText(getResources().getString(R.string.force_close_text2));
		mText2.setVisibility(VISIBLE);

		forceClose = true;
	}

	public void onClick(View v) {
		if (v == btn_resume) {
			// If no listener has been set, clicks are ignored.
			if (mButtonListener != null)
				mButtonListener.onResumeClicked();

		} else if (v == btn_exit) {
			if (mButtonListener != null)
				mButtonListener.onExitClicked();
		}
	}

	public void setAdapter() {
		// A new adapter is made on every call; the activity calls this each time the view is
		// shown, so the list is rebuilt then.
		this.mListView.setAdapter(new ExitListAdapter(this));
	}

	public void setButtonListener(ButtonListener listener) {
		mButtonListener = listener;
	}

	/**
	 * What the exit view's buttons ask of its owner.
	 */
	public interface ButtonListener {
		void onExitClicked();

		void onResumeClicked();
	}
}
