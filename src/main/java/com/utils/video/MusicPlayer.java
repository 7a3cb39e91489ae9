/*
 * Abstract music handle offering only rewind; SoundEngine implements it over SoundPlayer.
 */
package com.utils.video;

public abstract class MusicPlayer {

	public MusicPlayer() {}
	public abstract void rewind();
}
