/*
 * Plays a movie file in a VideoView laid over the app's root layout, hiding the GL surface view
 * while it runs and showing it again when playback completes or is skipped. Each play call tears
 * down any earlier VideoView and builds a fresh one with this object as its touch, error and
 * completion listener, so isFinished only has to report whether a VideoView is attached. When
 * skipping is allowed, a skip button is added at zero size: a tap on the video shows it and starts
 * a fade-out, and the end of the fade collapses it again. MovieEngine posts play to the UI thread
 * because all of this changes views.
 */
package com.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.hourgames.hazed.AppActivity;
import com.utils.tools.DeviceInfo;
import com.utils.tools.Logger;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

public class MoviePlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, View.OnClickListener, Animation.AnimationListener, View.OnTouchListener {
    private VideoView videoView = null;
    private ImageButton skipButton = null;
    private Context context = null;
    /**
     * Set by each play call and read by detachVideoView, so it must still hold the value the
     * current skip button was added under.
     */
    private boolean skipEnabled = false;
    private Animation skipFadeAnim = null;
	private RelativeLayout.LayoutParams videoLayout = null;
	private RelativeLayout.LayoutParams skipLayout = null;
	/**
	 * Set by the animation listener from fade start to fade end; onTouch uses it to choose between
	 * hiding the button and showing it.
	 */
	private boolean skipAnimating = false;
	public MoviePlayer(Context ctx) {
		this.context = ctx;
		// The video view gets the full screen size, centred in the parent layout.
		this.videoLayout = new RelativeLayout.LayoutParams(
                    DeviceInfo.getScreenWidth(),
                    DeviceInfo.getScreenHeight());
		this.videoLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// The button starts at 0x0, so it is in the layout but neither visible nor touchable until
		// the first tap; the right margin is one fourteenth of the screen width, e.g. 1080 px wide
		// gives 77 px.
		this.skipLayout = new RelativeLayout.LayoutParams(0, 0);
        this.skipLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.skipLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.skipLayout.rightMargin = DeviceInfo.getScreenWidth() / 14;
        this.skipLayout.bottomMargin = 15;
        
        this.skipFadeAnim = AnimationUtils.loadAnimation(this.context, R.anim.skip_fadeout_anim );
        // Fill-after keeps the faded end state on screen, so the button stays invisible until
        // onAnimationEnd shrinks it.
        this.skipFadeAnim.setFillAfter(true);
        this.skipFadeAnim.setAnimationListener(this);
        
        this.skipButton = new ImageButton(this.context);
        this.skipButton.setImageResource(R.drawable.skip);
        this.skipButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.skipButton.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.movie_skip_btn_shape));
        // A click goes to onClick, which ends the movie.
        this.skipButton.setOnClickListener(this);
	}
	
	private void attachVideoView() {
        this.videoView = new VideoView(this.context);
        
		// A new VideoView is made for each movie and added on top of the root layout;
		// AppActivity.instance must already be set.
		AppActivity.instance.getRootLayout().addView(this.videoView, videoLayout);
        this.videoView.setOnTouchListener(this);
        this.videoView.setOnErrorListener(this);
        this.videoView.setOnCompletionListener(this);
        if (skipEnabled) {
            AppActivity.instance.getRootLayout().addView(this.skipButton, skipLayout);
        }
	}
	
	private void detachVideoView() {
		if (this.videoView != null) {
			// The removal uses the current skipEnabled, which play overwrites only after this
			// call, so the button is removed under the same flag it was added with.
			if (skipEnabled) {
				AppActivity.instance.getRootLayout().removeView(this.skipButton);
			}
			this.videoView.stopPlayback();
			AppActivity.instance.getRootLayout().removeView(this.videoView);
			this.videoView = null;
			System.gc();
		}
	}
	
	private void setSkipButtonShown(boolean isShown) {
		// The button must be attached, or getLayoutParams has nothing to cast; the callers reach
		// this only after a tap with skipping on, a click on the button, or the end of a fade the
		// tap started.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.skipButton.getLayoutParams();
        if (isShown)
        {
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        else
        {
            // Zero size hides the button without removing it, so it stays in place for the next
            // tap, and setEnabled(false) keeps it from taking clicks meanwhile.
            layoutParams.width = 0;
            layoutParams.height = 0;
        }
        this.skipButton.setLayoutParams(layoutParams);
        this.skipButton.setEnabled(isShown);
	}
	
	
    /**
     * True before the first play and after every path that goes through detachVideoView.
     */
    public boolean isFinished() {
        return this.videoView == null;
    }

    public void pause() {
    	if (this.videoView != null) {
    		this.videoView.pause();
    	}
    }

	public void play(String videoFullPath, boolean isSkipEnabled) {
		// Any movie still attached is stopped and removed first, so only one VideoView exists at a
		// time.
		detachVideoView();
		
		this.skipEnabled = isSkipEnabled;
		attachVideoView();
		
		this.videoView.setVideoPath(videoFullPath);
		this.videoView.requestFocus();
		this.videoView.start();
		// The GL surface stays invisible until stop or onCompletion makes it visible again.
		AppActivity.instance.surfaceView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Release detaches the view but leaves the surface visibility as it is.
	 */
	public void release() {
		detachVideoView();
		this.context = null;
	}
	
    public void resume() {
    	if (this.videoView != null) {
    		// Calling start on a paused VideoView continues from the paused position.
    		this.videoView.start();
    	}
    }
    
	public void stop() {
		if (this.videoView != null) {
			this.videoView.stopPlayback();
			// The surface is shown again before the view is removed, as in onCompletion.
			AppActivity.instance.surfaceView.setVisibility(View.VISIBLE);

			detachVideoView();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		skipAnimating = false;
		setSkipButtonShown(false);
	}
	@Override public void onAnimationRepeat(Animation animation) {}
	@Override public void onAnimationStart(Animation animation) {
		skipAnimating = true;
	}

	@Override
	public void onClick(View view) {
		// Any running fade is cancelled before the button is hidden and the movie stopped.
		skipButton.clearAnimation();
		setSkipButtonShown(false);
		stop();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		AppActivity.instance.surfaceView.setVisibility(View.VISIBLE);
		detachVideoView();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only these three codes are logged; any other value passes through without a log line.
		switch(what) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			{
				Logger.debug("MoviePlayer", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			}
			break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			{
				Logger.debug("MoviePlayer", "MEDIA_ERROR_SERVER_DIED");
			}
			break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			{
				Logger.debug("MoviePlayer", "MEDIA_ERROR_UNKNOWN");
			}
			break;
		}
		// Returning false tells VideoView the error was not handled, so its own default error
		// handling goes ahead.
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		int actionMasked = motionEvent.getActionMasked();
		
        // Both the first finger going down and any further finger going down count as a tap.
        if ( skipEnabled && (
        		(action == MotionEvent.ACTION_DOWN) ||
        		(actionMasked == MotionEvent.ACTION_DOWN) ||
        		(actionMasked == MotionEvent.ACTION_POINTER_DOWN)) )
        {
            // A tap during the fade hides the button at once; otherwise the button is shown and
            // the fade restarts from the beginning.
            if (skipAnimating) {
                skipButton.clearAnimation();
                setSkipButtonShown(false);
            }
            else {
                setSkipButtonShown(true);
                skipButton.startAnimation(skipFadeAnim);
            }
            
        	// The touch is consumed only when skipping is on; otherwise false lets it pass on to
        	// other handlers.
        	return true;
        }
		return false;
	}
}
