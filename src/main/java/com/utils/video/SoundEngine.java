/*
 * Static entry point for music and sound effects that forwards the calls it implements to
 * SoundPlayer's static state. Volumes, playing state and stopping go straight through, while
 * rewinding goes through an anonymous MusicPlayer that calls SoundPlayer.rewindMusic. Methods with
 * empty bodies leave SoundPlayer untouched.
 */
package com.utils.video;

public class SoundEngine {
	
	public static void init() {
		// Only the native side is set up here; SoundPlayer builds its sound pool itself on the
		// first effect.
		initJNI();
	}

	private static native void initJNI();
	
	public static void purge() {
	}
	
	public static void unloadAllEffect() {
	}
	
	private static native void releaseJNI();
	
	public static float getBackgroundMusicVolume() {return SoundPlayer.getMusicVolume();}
	public static float getEffectsVolume() {return SoundPlayer.getEffectsVolume();}
	public static boolean isBackgroundMusicPlaying() {return SoundPlayer.isMusicPlaying();}
	/**
	 * Effects are stopped, not paused, so resume can only bring back the music SoundPlayer marked
	 * as paused.
	 */
	public static void pause() {
		pauseBackgroundMusic();
		stopAllEffects();
	}
	
	public static void pauseBackgroundMusic() {SoundPlayer.pauseMusic();}

	public static void pauseAllEffects() {
	}
	
	public static void pauseEffect(int soundId) {
	}
	
	public static void playBackgroundMusic(String path, boolean loop) {
		SoundPlayer.playMusic(path, loop);
	}

	public static void preloadBackgroundMusic(String path) {
	}
	
	public static int playEffect(String path, boolean loop) {
		// The loop flag is not passed on; the result is SoundPlayer's sample id, or -1 on failure,
		// and that is the value stopEffect(int) expects back.
		return SoundPlayer.playEffect(path);
	}

	public static void preloadEffect(String path) {
	}
	
	public static void resume() {
		resumeBackgroundMusic();
		resumeAllEffects();
	}

	public static void resumeBackgroundMusic() {SoundPlayer.resumeMusic();}

	public static void resumeAllEffects() {
	}
	
	public static void resumeEffect(int soundId) {
	}
	
	/**
	 * Goes through backgroundMusicPlayer, which rewinds SoundPlayer's track.
	 */
	public static void rewindBackgroundMusic() {backgroundMusicPlayer.rewind();}
	
	public static void setBackgroundMusicVolume(float volume) {
		SoundPlayer.setMusicVolume(volume);
	}
	
	public static void setEffectsVolume(float volume) {
		SoundPlayer.setEffectsVolume(volume);
	}
	
	public static void stopBackgroundMusic() {
		SoundPlayer.stopMusic();
	}
	
	public static void stopAllEffects() {
		SoundPlayer.stopAllEffects();
	}
	
	public static void stopEffect(int soundId) {
		// -1 is the failure value playEffect returns, so it is filtered out before reaching
		// SoundPlayer.
		if (soundId != -1)
			SoundPlayer.stopEffect(soundId);
	}
	
	public static void stopEffect(String path) {
	}
	
	public static void unloadEffect(String path) {
	}

	/**
	 * Static fields are initialised when the class loads, before any static method runs, so this
	 * handle is set by the time rewindBackgroundMusic is called.
	 */
	private static MusicPlayer backgroundMusicPlayer = new MusicPlayer() {
		@Override
		public void rewind() {
			SoundPlayer.rewindMusic();
		}
	};
    private static SoundEffectPlayer soundEffectPlayer;

    private static final String TAG = "SoundEngine";
    private static final boolean DEBUG = false; 

    private static float m_MusicVolume = -1.0f;
    private static float m_SfxVolume = -1.0f;
}
