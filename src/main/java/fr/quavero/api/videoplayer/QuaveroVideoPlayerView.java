/*
 * Control runs in a loop: setSource hands the URI to the VideoView, onPrepared sizes the seek bar
 * and calls start, and start posts mProgressRunnable, which re-posts itself every
 * PROGRESS_INTERVAL while the video plays. pause, onCompletion, onError and detaching remove that
 * runnable, so no update chain outlives playback. The play/pause, retry and submit buttons only
 * call the public methods of the same name, so clicks and calls from code take the same path and
 * fire the same callbacks.
 */
package fr.quavero.api.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;

/**
 * Plays one video source in a VideoView, with a play/pause button, a progress bar, a bottom label
 * and submit/retry buttons. Every state change goes to the QuaveroVideoPlayerCallback; the
 * position goes to the QuaveroVideoPlayerProgressCallback while playing.
 */
public class QuaveroVideoPlayerView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    static {
        QuaveroAPI.validate();
    }

    /**
     * Milliseconds between progress updates, so about two updates a second while playing.
     */
    private static final long PROGRESS_INTERVAL = 500;

    protected VideoView mVideoView;
    protected ImageButton mPlayPauseButton;
    protected SeekBar mSeekBar;
    protected TextView mBottomLabel;
    protected Button mSubmitButton;
    protected Button mRetryButton;

    private Uri mSource;
    private QuaveroVideoPlayerCallback mCallback;
    private QuaveroVideoPlayerProgressCallback mProgressCallback;

    /**
     * A negative duration is clamped to 0 for the seek bar's max but passed to the progress
     * callback unchanged. It re-posts itself only while playing, so a post made after a pause
     * gives one update; at 1500 ms of 60000 the bar shows 1500 of 60000.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            int position = mVideoView.getCurrentPosition();
            int duration = mVideoView.getDuration();
            mSeekBar.setMax(Math.max(duration, 0));
            mSeekBar.setProgress(position);
            if (mProgressCallback != null)
                mProgressCallback.onVideoProgressUpdate(position, duration);
            if (mVideoView.isPlaying())
                postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public QuaveroVideoPlayerView(Context context) {
        this(context, null);
    }

    public QuaveroVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mVideoView = new VideoView(context);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.VERTICAL);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mPlayPauseButton = new ImageButton(context);
        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the player's real state, not by the icon shown.
                if (isPlaying())
                    pause();
                else
                    start();
            }
        });
        bar.addView(mPlayPauseButton);
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The runnable's own setProgress calls also land here; without the fromUser check
                // each update would seek the video to where it already is.
                if (fromUser)
                    mVideoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Zero width with weight 1 gives the seek bar all the row's width left beside the button.
        bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        controls.addView(bar);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        mBottomLabel = new TextView(context);
        mBottomLabel.setTextColor(getResources().getColorStateList(android.R.color.primary_text_dark));
        // The weighted label takes the spare width and pushes retry and submit to the right end.
        buttons.addView(mBottomLabel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRetryButton = new Button(context);
        mRetryButton.setText(R.string.Retry);
        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        buttons.addView(mRetryButton);
        mSubmitButton = new Button(context);
        mSubmitButton.setText(R.string.Submit);
        mSubmitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        buttons.addView(mSubmitButton);
        controls.addView(buttons);
    }

    public void setCallback(QuaveroVideoPlayerCallback callback) {
        mCallback = callback;
    }

    public void setProgressCallback(QuaveroVideoPlayerProgressCallback progressCallback) {
        mProgressCallback = progressCallback;
    }

    /**
     * Starts preparing the source; playback starts once it is prepared.
     */
    public void setSource(Uri source) {
        // Kept for submit and retry, which do nothing while it is null.
        mSource = source;
        mVideoView.setVideoURI(source);
        if (mCallback != null)
            mCallback.onPreparing(this);
    }

    public void setBottomLabelText(String text) {
        mBottomLabel.setText(text);
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void start() {
        mVideoView.start();
        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        // Removing first keeps repeated start calls from running two self-posting chains, which
        // would double the updates.
        removeCallbacks(mProgressRunnable);
        post(mProgressRunnable);
        if (mCallback != null)
            mCallback.onStarted(this);
    }

    public void pause() {
        mVideoView.pause();
        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
        removeCallbacks(mProgressRunnable);
        if (mCallback != null)
            mCallback.onPaused(this);
    }

    /**
     * Hands the source to onSubmit; nothing happens without a source.
     */
    public void submit() {
        // A missing callback drops the call as well.
        if (mSource != null && mCallback != null)
            mCallback.onSubmit(this, mSource);
    }

    /**
     * Hands the source to onRetry and plays it again from the start.
     */
    public void retry() {
        if (mSource == null)
            return;
        // The callback hears of the retry before playback restarts; seeking to 0 and then start()
        // fires onStarted and restarts the progress updates.
        if (mCallback != null)
            mCallback.onRetry(this, mSource);
        mVideoView.seekTo(0);
        start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnBufferingUpdateListener(this);
        // Sets the bar's range as soon as the duration is known, before the first progress update.
        mSeekBar.setMax(Math.max(mp.getDuration(), 0));
        if (mCallback != null)
            mCallback.onPrepared(this);
        // Playback starts on its own after preparing, so the callback gets onPrepared followed by
        // onStarted.
        start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mCallback != null)
            mCallback.onBuffering(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
        // Drops any pending update; the icon goes back to play so the next click restarts through
        // start().
        removeCallbacks(mProgressRunnable);
        if (mCallback != null)
            mCallback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Stops the updates and reports the error codes in an Exception message; what and extra
        // are passed as numbers, not decoded.
        removeCallbacks(mProgressRunnable);
        if (mCallback != null)
            mCallback.onError(this, new Exception("Video error " + what + " (" + extra + ")"));
        // Handled: VideoView shows no dialog of its own.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending update would otherwise still run after the view leaves the window.
        removeCallbacks(mProgressRunnable);
        super.onDetachedFromWindow();
    }
}
