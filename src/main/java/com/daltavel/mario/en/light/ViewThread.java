package com.daltavel.mario.en.light;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Game loop that runs logic and drawing until the panel leaves MODE_RUNING.
 */
public class ViewThread extends Thread {
	/**
	 * Pointer to the game panel (a SurfaceView)
	 */
	private Panel mPanel;

	/**
	 * Pointer to the surface holder
	 */
	private SurfaceHolder mHolder;

	private int mMode;

	/**
	 * Constructor
	 * 
	 * @param panel
	 *            Pointer to the game panel
	 */
	public ViewThread(Panel panel) {
		this.mPanel = panel;
		this.mHolder = mPanel.getHolder();
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public int getMode() {
		return mMode;
	}

	@Override
	public void run() {
		long tms;
		long delta = 0;
		long beginTime = System.currentTimeMillis();
		tms = beginTime;
		// loop while the panel is in game mode
		while (mPanel.mMode == Panel.MODE_RUNING) {
			// Milliseconds since the previous pass, for example 1016 - 1000 = 16. tms also
			// advances while paused, so paused time never reaches doLogic.
			delta = System.currentTimeMillis() - tms;
			tms += delta;
			if (!mPanel.isGamePaused()) {
				Canvas c = mHolder.lockCanvas();
				// A null canvas skips logic too, and that interval is dropped.
				if (c != null) {
					mPanel.doLogic(delta);
					mPanel.doDraw(c);
					mHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
