// Stand-in for the ad SDK's AdLayout (outside code no registry serves): a plain box of the ad's size
// with the slot name; with CloseType.OuterRight a touch on the close box at its right end closes it.
package com.freezgame.tools.ad;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class AdLayout extends View {
	private final AdLayout$AdSize size;
	private final String slot;
	private final AdLayout$CloseType closeType;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdEventListener listener;

	public AdLayout(Activity activity, AdLayout$AdSize size, String slot, AdLayout$CloseType closeType) {
		super(activity);
		this.size = size;
		this.slot = slot;
		this.closeType = closeType;
	}

	public void setAdEventListener(AdEventListener listener) {
		this.listener = listener;
	}

	public int getAdWidth() {
		return dp(size == AdLayout$AdSize.Banner ? 320 : 300);
	}

	public int getAdHeight() {
		return dp(size == AdLayout$AdSize.Banner ? 50 : 250);
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(resolveSize(getAdWidth(), widthSpec), resolveSize(getAdHeight(), heightSpec));
	}

	@Override
	protected void onDraw(Canvas c) {
		int w = getWidth(), h = getHeight();
		paint.setColor(Color.DKGRAY);
		c.drawRect(0, 0, w, h, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(Math.min(h / 3f, w / 7f));
		c.drawText("AD " + slot, h / 4f, h * 0.6f, paint);
		if (closeType == AdLayout$CloseType.OuterRight) {
			c.drawText("x", w - h / 2f, h * 0.6f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (closeType == AdLayout$CloseType.OuterRight && e.getAction() == MotionEvent.ACTION_UP
				&& e.getX() >= getWidth() - getHeight() && listener != null) {
			listener.onAdClosed(this);
		}
		return true;
	}
}
