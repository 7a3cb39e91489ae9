/*
 * Robolectric tests drive the sound and movie engines through their static calls, then check
 * player, pool and view state through shadows and reflection. The music test reads SoundPlayer's
 * private static musicPlayer and soundPool fields after the engine calls, so it can check looping,
 * position and pool playbacks on the very instances the engine uses. The movie test asks for a
 * movie on the activity's game thread, then idles that looper and the main looper in turn, because
 * the views only change once the main looper runs. Both tests first build an AppActivity with
 * setup().
 */
package com.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.hourgames.engine.Engine;
import com.hourgames.hazed.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MediaEnginesTest {

    @Test
    public void musicLoopsRewindsPausesAndEffectsPlayOnceLoaded() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        String music = "/sdcard/game/bgm.ogg";
        // ShadowMediaPlayer needs media info for each data source it is asked to open; a 60000 ms
        // duration with no preparation delay lets the later seekTo(30000) land inside the track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(music)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        SoundEngine.setBackgroundMusicVolume(0.5f);
        SoundEngine.playBackgroundMusic(music, true);
        // Reflection reaches the private static player so looping and position are read from the
        // same instance the engine drives.
        MediaPlayer player = ReflectionHelpers.getStaticField(SoundPlayer.class, "musicPlayer");
        assertTrue(SoundEngine.isBackgroundMusicPlaying());
        assertTrue(player.isLooping());

        // Seeking to the middle first makes the rewind visible: a position of 0 afterwards can
        // only come from rewindBackgroundMusic.
        player.seekTo(30000);
        SoundEngine.rewindBackgroundMusic();
        assertEquals(0, player.getCurrentPosition());

        SoundEngine.pause();
        assertFalse(SoundEngine.isBackgroundMusicPlaying());
        SoundEngine.resume();
        assertTrue(SoundEngine.isBackgroundMusicPlaying());

        // A volume of 0.005 is expected to stop the music, not just quieten it; 0.5 is set again
        // before the next track is started.
        SoundEngine.setBackgroundMusicVolume(0.005f);
        assertFalse(SoundEngine.isBackgroundMusicPlaying());

        // a track that fails to open leaves no player that the next call would have to stop: as on
        // a device, stopping a player that never opened a track throws
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // The create listener only applies to players made from here on, so the player for the
        // missing track runs in ASSERT mode, where a call in an invalid state fails the test.
        SoundEngine.setBackgroundMusicVolume(0.5f);
        SoundEngine.playBackgroundMusic("music/missing.ogg", false);
        SoundEngine.stopBackgroundMusic();

        // The pool is set up before any effect; the first playEffect on a path only starts loading
        // it and returns its sample id, so nothing is played yet.
        SoundPlayer.initSoundPool(15);
        String boom = "/sdcard/game/boom.ogg";
        int sample = SoundEngine.playEffect(boom, false);
        SoundPool pool = ReflectionHelpers.getStaticField(SoundPlayer.class, "soundPool");
        assertFalse(shadowOf(pool).wasPathPlayed(boom));

        // notifyPathLoaded acts as the load callback; the second request reuses the same sample
        // id, and two recorded playbacks show the first request is also played once loading
        // completes.
        shadowOf(pool).notifyPathLoaded(boom, true);
        assertEquals(sample, SoundEngine.playEffect(boom, false));
        assertEquals(2, shadowOf(pool).getPathPlaybacks(boom).size());
        // The relative path boom.mp3 is expected to give -1 rather than a sample id.
        assertEquals(-1, SoundEngine.playEffect("boom.mp3", false));
    }

    @Test
    public void movieCoversTheGameUntilSkipped() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Clearing the recorded engine calls first makes the index checked at the end count only
        // calls from this test.
        Engine.clear();
        MovieEngine.init();
        File movie = new File(activity.getCacheDir(), "intro.mp4");
        assertTrue(movie.createNewFile());
        RelativeLayout root = activity.getRootLayout();

        // the game plays and polls on its own thread, before the UI thread has started the movie
        AtomicBoolean finishedAtOnce = new AtomicBoolean(true);
        // isMovieFinished is read on the game thread right after playMovie, before the main looper
        // has run, so false there shows the movie counts as unfinished from the request on.
        activity.gameThread.post(() -> {
            MovieEngine.playMovie(movie.getPath(), true);
            finishedAtOnce.set(MovieEngine.isMovieFinished());
        });
        // Idling the game looper runs the posted task; the main looper is still paused, so no
        // movie view has been added yet.
        shadowOf(activity.gameThread.getLooper()).idle();
        assertFalse(finishedAtOnce.get());
        ShadowLooper.idleMainLooper();
        // The root holds one child before the movie; the video goes in at index 1 and the skip
        // button at index 2, and removing both leaves the count of 1 checked later.
        VideoView video = (VideoView) root.getChildAt(1);
        ImageButton skip = (ImageButton) root.getChildAt(2);
        // The game surface is hidden while the movie plays and shown again once it ends.
        assertEquals(View.INVISIBLE, activity.surfaceView.getVisibility());
        assertFalse(MovieEngine.isMovieFinished());
        MovieEngine.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        MovieEngine.resume();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // a touch shows the skip button; a click on it ends the movie
        assertEquals(0, skip.getLayoutParams().width);
        // A width of 0 keeps the skip button out of sight; a touch on the video is expected to
        // widen it to WRAP_CONTENT.
        video.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, skip.getLayoutParams().width);
        // The click ends the movie at once: the finished flag, the removed views and the visible
        // surface are checked without idling any looper.
        skip.performClick();
        assertTrue(MovieEngine.isMovieFinished());
        assertEquals(1, root.getChildCount());
        assertEquals(View.VISIBLE, activity.surfaceView.getVisibility());

        // A path with no file behind it is reported finished straight away, so a caller polling
        // isMovieFinished does not wait on a movie that cannot start.
        MovieEngine.playMovie(new File(activity.getCacheDir(), "missing.mp4").getPath(), true);
        assertTrue(MovieEngine.isMovieFinished());
        // The native release runs on the game thread, so its looper must be idled before the call
        // is recorded; it is expected as the second call, tagged with that thread.
        MovieEngine.destroy();
        shadowOf(activity.gameThread.getLooper()).idle();
        assertEquals("MovieEngine.releaseJNI() @GLThread", Engine.calls().get(1));
    }
}
