package com.utils.video;

import com.hourgames.hazed.AppActivity;
import com.utils.tools.Logger;

import java.io.File;

public class MovieEngine {
	private static MoviePlayer moviePlayer;
	private static native void initJNI();
	private static native void releaseJNI();
	
	public static boolean moviePlaying = false;
	/** True from playMovie until the UI thread has started the player. */
	private static volatile boolean movieStarting = false;

	static void release() {
		releaseJNI();
	}

	public static void init() {
		moviePlayer = new MoviePlayer(AppActivity.instance);
		initJNI();
	}

	public static void pause() {
		moviePlayer.pause();
	}

	public static void destroy() {
		// Native release is only queued on the GL thread, so it may run after the Java player
		// below has already been released and set to null.
		AppActivity.instance.surfaceView.runOnGLThread( new Runnable() { @Override public void run() {
			release();
		}});
		
		moviePlayer.release();
		moviePlayer = null;
	}
	
	public static void resume() {
		moviePlayer.resume();
	}
	
	/**
	 * Finishing is the only place shown that clears moviePlaying.
	 */
	public static boolean isMovieFinished() {
		boolean ret = !movieStarting && moviePlayer.isFinished();
		if (ret) {
			moviePlaying = false;
		}
		return ret;
	}
	
	public static void playMovie(final String path, final boolean skipEnabled) {
		MovieEngine.moviePlaying = true;
		File f = new File(path);
		if (f.exists() == false) {
			Logger.debug("MovieEngine", path + " does not exists!");
			return;
		}
		
		// Playback touches views, so it is posted to the UI thread and starts after this method
		// returns; until then the movie does not count as finished.
		movieStarting = true;
		AppActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				moviePlayer.play(path, skipEnabled);
				movieStarting = false;
			}
		});
	}
}
