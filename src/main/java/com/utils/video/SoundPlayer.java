/*
 * Holds one music MediaPlayer and one SoundPool for effects as static state shared by every
 * caller. playMusic stops and releases the previous player, opens the new track either from an
 * absolute path or from the app's assets, then applies the current volume and looping. Effects use
 * a pool of 15 streams created on the first playEffect; the first request for a path only starts
 * an asynchronous load, and the load-complete listener plays it, while later requests play the
 * loaded sample directly. Three maps link a path to its sample id, a sample to its loaded flag,
 * and a sample to the stream it last played on. Volumes are clamped to 0..1, and a volume at or
 * below the threshold makes new playback on that channel return at once.
 */
package com.utils.video;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;

import com.hourgames.hazed.AppActivity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoundPlayer {

	public static float getMusicVolume() {return musicVolume;}
	public static float getEffectsVolume() {return effectsVolume;}
	private static boolean musicPaused = false;
	private static boolean spareMusicPaused = false;
	/**
	 * For example, 0.005 disables the channel and is stored as 0, and 1.5 leaves it enabled and is
	 * stored as 1.
	 */
	private static float volumeThreshold = 0.01f;
	private static boolean musicEnabled = true;
	private static boolean effectsEnabled = true;
	
	private static MediaPlayer musicPlayer;
	private static MediaPlayer spareMusicPlayer;
	private static SoundPool soundPool;
	private static HashMap<String, Integer> soundIds;
	/**
	 * Sample ids whose load has finished, filled only by the load-complete listener.
	 */
	private static HashMap<Integer, Boolean> loadedSounds;
	/**
	 * The stream each sample last played on, by sample id: SoundPool stops streams, not samples.
	 */
	private static HashMap<Integer, Integer> streamIds;
	private static int maxStreams;
	private static AudioAttributes audioAttributes;
	private static float effectsVolume = 1.0f;
	private static float musicVolume = 1.0f;
	
	public static boolean isMp3File(String path) {
		// matches() must cover the whole string, so only paths ending in lower-case ".mp3" give
		// true ("a.mp3" does, "a.MP3" does not); playMusic and playEffect refuse such paths.
		Pattern pattern = Pattern.compile(".*\\.mp3"); 
        Matcher m = pattern.matcher(path);
		if (m.matches()) {
			System.out.println("无效文件:"+path);
			return true;
		}
		
		return false;
	}
	
	public static void pauseMusic() {
		// Only a player that is actually playing is paused and flagged, so resumeMusic restarts
		// just what this call paused.
		if(isMusicPlaying()) {
			SoundPlayer.musicPlayer.pause();
			musicPaused = true;
		}
		if (isSpareMusicPlaying()) {
			SoundPlayer.spareMusicPlayer.pause();
			spareMusicPaused = true;
		}
	}
	
	public static boolean playMusic(String filePath, boolean loop) {
		if (musicEnabled == false) {
			return false;
		}
		
		if (isMp3File(filePath)) {
			return false;
		}
		
		// The previous track is stopped and released before the new one opens, so when opening
		// fails no music plays at all.
		SoundPlayer.stopMusic();
		try {
			// A leading slash marks an absolute file path; MediaPlayer.create returns a prepared
			// player, or null on failure, in which case the setVolume below throws and the catch
			// returns false.
			if(filePath.startsWith("/")) {
				Uri uri = Uri.parse(filePath);
				SoundPlayer.musicPlayer = MediaPlayer.create(AppActivity.instance.getApplicationContext(), uri);
			}else {
				// Asset paths need a bare player, setDataSource with the asset's offset and length
				// inside the package, and a blocking prepare; the descriptor may be closed as soon
				// as setDataSource returns.
				SoundPlayer.musicPlayer = new MediaPlayer();
				AssetFileDescriptor fd = AppActivity.instance.getAssets().openFd(filePath);
				SoundPlayer.musicPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
				SoundPlayer.musicPlayer.prepare();
			}
			
			// A new player starts at full volume, so the stored volume is applied on each start.
			SoundPlayer.musicPlayer.setVolume(musicVolume, musicVolume);
			SoundPlayer.musicPlayer.setLooping(loop);
			SoundPlayer.musicPlayer.start();
			return true;
		} catch (Exception e) {
			// A player that failed to open or prepare cannot be stopped, so it is released here.
			if (SoundPlayer.musicPlayer != null) {
				SoundPlayer.musicPlayer.release();
				SoundPlayer.musicPlayer = null;
			}
			return false;
		} 
	}
	
	/*****************************************
	 @breif filePath可以是assets内文件路径（无'/'头，比如 b/b.ogg）或是安装目录绝对路径
	 *****************************************/

	public static int playEffect(String filePath) {
		if (effectsEnabled == false) {
			return -1;
		}
		
		if (isMp3File(filePath)) {
			return -1;
		}
		
		if (soundIds == null) {
			// The pool is created lazily with room for 15 simultaneous streams.
			initSoundPool(15);
		}
		
		if (soundIds == null) {
			return -1;
		}
		
	    try {
	    	Integer soundId = soundIds.get(filePath);
			// While a load is still pending nothing is played here; the listener plays the sample
			// once when the load completes.
			if (soundId != null && soundId != -1) {
				if (loadedSounds.get(soundId)) {
		        	// Storing the stream lets stopEffect and stopAllEffects stop it; it replaces
		        	// the earlier stream of the same sample, so only the latest one is tracked.
		        	streamIds.put(soundId, soundPool.play(soundId, effectsVolume, effectsVolume, 1, 0, 1.0f));
				}
			} else {
				// First request for this path: the load runs asynchronously and the returned
				// sample id is cached, so later calls with the same path skip the load.
				if(filePath.startsWith("/")) {
					soundId = SoundPlayer.soundPool.load(filePath, 1);
				}else {
					AssetFileDescriptor fd = AppActivity.instance.getAssets().openFd(filePath);
					soundId = SoundPlayer.soundPool.load(fd, 1);
					fd.close();
				}
				soundIds.put(filePath, soundId);
			}
		
	        return soundId;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return -1;
	}
	
	public static void rewindMusic() {
		if (SoundPlayer.musicPlayer != null) {
			// Seeking to 0 keeps the current playing or paused state.
			SoundPlayer.musicPlayer.seekTo(0);
		}
	}

	public static void resumeMusic(){
		// Only players flagged by pauseMusic are started again, so a track that was already
		// stopped stays stopped.
		if (musicPaused && SoundPlayer.musicPlayer != null) {
			SoundPlayer.musicPlayer.start();
			musicPaused = false;
		}
		if (spareMusicPaused && SoundPlayer.spareMusicPlayer != null) {
			SoundPlayer.spareMusicPlayer.start();
			spareMusicPaused = false;
		}
	}
	
	public static void setMusicVolume(float volume) {
		musicEnabled = (volume > volumeThreshold);
		if (volume < volumeThreshold) {
			volume = 0.0f;
		}
		
		if (volume > 1.0f) {
			volume = 1.0f;
		}
		
		musicVolume = volume;
		
		// At zero volume the track is stopped and released rather than kept running silently, and
		// with musicEnabled false playMusic refuses new tracks until the volume rises.
		if (SoundPlayer.musicPlayer != null && volume == 0.0f) {
			SoundPlayer.stopMusic();
		}
	}
	
	public static void setEffectsVolume(float volume) {
		// Effects already playing keep playing at zero volume; only new playEffect calls are
		// refused.
		effectsEnabled = (volume > volumeThreshold);
		
		if (volume < volumeThreshold) {
			volume = 0.0f;
		}
		
		if (volume > 1.0f) {
			volume = 1.0f;
		}
		effectsVolume = volume;
	}
	
	public static void stopEffect(int id) {
		// The id is a sample id from playEffect; only the latest stream recorded for that sample
		// is stopped.
		if (id != -1 && loadedSounds != null && loadedSounds.get(id) != null) {
			SoundPlayer.soundPool.stop(streamIds.get(id));
		}
	}

	/**
	 * Rebuilding throws away the old pool and its id maps, so every effect has to load again.
	 */
	public static void initSoundPool(int maxStreams) {
		// The loaded-flag and stream maps are replaced at the end as well, so nothing from the old
		// pool survives.
		if (SoundPlayer.soundPool != null) {
			SoundPlayer.soundPool.release();
			SoundPlayer.soundPool = null;
		}
		if (SoundPlayer.soundIds != null) {
			soundIds.clear();
			SoundPlayer.soundIds = null;
		}

	    // From API 21 the pool is built with game usage attributes; older versions use the legacy
	    // constructor on the music stream.
	    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			AudioAttributes.Builder builder = new AudioAttributes.Builder();
			builder.setUsage(AudioAttributes.USAGE_GAME);
			builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
			audioAttributes = builder.build();
			SoundPool.Builder poolBuilder =  new SoundPool.Builder();
			poolBuilder.setAudioAttributes(audioAttributes);
			poolBuilder.setMaxStreams(maxStreams);
			SoundPlayer.soundPool = poolBuilder.build();
	    } else {
	        SoundPlayer.soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
	    }
		
		SoundPlayer.soundPool.setOnLoadCompleteListener(
				new SoundPool.OnLoadCompleteListener() { 
					// Every sample is played once as soon as it loads, which is how the first
					// playEffect for a path makes a sound; the load status is not checked.
					@Override public void onLoadComplete(SoundPool soundPool, int id, int status) {
						loadedSounds.put(id, true);
						streamIds.put(id, soundPool.play(id, effectsVolume, effectsVolume, 1, 0, 1.0f));
					}
				}
		);
		
		// The maps are created before any load can be started, since loads only happen after this
		// method returns.
		SoundPlayer.soundIds = new HashMap<String, Integer>();
		SoundPlayer.loadedSounds = new HashMap<Integer, Boolean>();
		SoundPlayer.streamIds = new HashMap<Integer, Integer>();
	}
	
	public static boolean isMusicPlaying() {
		if (SoundPlayer.musicPlayer == null) return false;
		return SoundPlayer.musicPlayer.isPlaying();
	}
	
	public static boolean isSpareMusicPlaying() {
		if (SoundPlayer.spareMusicPlayer == null) return false;
		return SoundPlayer.spareMusicPlayer.isPlaying();
	}
	
	/**
	 * The player is stopped and released, and the null field makes isMusicPlaying return false and
	 * lets playMusic create a fresh player.
	 */
	public static synchronized void stopMusic() {
		if (SoundPlayer.musicPlayer != null) {
			SoundPlayer.musicPlayer.stop();
			SoundPlayer.musicPlayer.release();
			SoundPlayer.musicPlayer = null;
		}
	}
	
	public static void stopAllEffects() {
		if (SoundPlayer.soundPool != null) {
			// Stream ids keep counting up, so the streams that effects played on are stopped.
			for (int streamId : streamIds.values()) {
				SoundPlayer.soundPool.stop(streamId);
			}
		}
	}
}
