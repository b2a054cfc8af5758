/*
 * Logs the frame rate through Gdx.app whenever log is called more than a second after the previous
 * entry.
 */
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;

public class FPSLogger {
	long startTime;

	public FPSLogger () {
		startTime = System.currentTimeMillis();
	}

	public void log () {
		if (System.currentTimeMillis() - startTime > 1000) {
			Gdx.app.log("FPSLogger", "fps: " + Gdx.graphics.getFramesPerSecond());
			startTime = System.currentTimeMillis();
		}
	}
}
