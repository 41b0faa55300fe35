/*
 * Shows the current audio track in a bar and passes its button and seek bar actions on to
 * AudioUtil. State arrives as Bundles through an AudioReceiver, which is registered only while the
 * view is attached to a window. Each Bundle goes through evaluateAudioState, which fills in the
 * cover, title and artist, moves the seek bar and picks which controls are shown. Once
 * setAudioItem has been given an item, updates for any other item are dropped. Controls are
 * switched on and off mostly by visibility rather than by their enabled state.
 */
package fr.quavero.api.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;
import fr.quavero.api.media.AudioItem;
import fr.quavero.api.media.AudioPlayerService;
import fr.quavero.api.media.AudioReceiver;
import fr.quavero.api.media.AudioUtil;
import fr.quavero.api.utils.ViewUtils;

/**
 * @usage Add to your xml layout file.
 * 
 * Available attributes : 
 * none
 * 
 */
public class AudioPlayerStatusBar extends FrameLayout {
	static {
		QuaveroAPI.validate();
	}
	/*
	 * ATTRIBUTE
	 */
	
	// structure
	protected ProgressBar mProgressBar;
	protected QuaveroImageView mCoverImage;
	protected ViewGroup mButtonsLayout;
	protected ImageButton mPlayPauseButton;
	protected ImageButton mPreviousButton;
	protected ImageButton mNextButton;
	protected ImageButton mCancelButton;
	protected ViewGroup mInfosLayout;
	protected TextView mTitleView;
	protected TextView mArtistView;
	protected SeekBar mSeekBar;
	
	// state
	protected AudioItem mAudioItem;
	/**
	 * Mirrors whether the visibility is VISIBLE; the setVisibility override keeps it in step.
	 */
	protected boolean mIsShowing;
	protected boolean mIsPlaying;
	/**
	 * True while the user drags the seek bar, so updateTimes leaves the progress alone and does
	 * not overwrite the finger position.
	 */
	protected boolean mIsTrackingTouch;
	private boolean mIsAttachedToWindow = false;
	/**
	 * Last status received; starts at 0 and is kept when an update has no status key.
	 */
	protected int mStatus = 0;

	private AudioReceiver mAudioReceiver;
	
	/*
	 * CONSTRUCTOR
	 */
	
	public AudioPlayerStatusBar(Context context) {
		this(context, null, 0);
	}
	
	public AudioPlayerStatusBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioPlayerStatusBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, R.layout.view_status_bar_audio_player);
	}
	
	public AudioPlayerStatusBar(Context context, AttributeSet attrs, int defStyle, int layoutId) {
		super(context, attrs, defStyle);
		
		// inflate layout
		LayoutInflater.from(context).inflate(layoutId, this, true);

		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mIsTrackingTouch = false;
				// The seek is sent once, when the drag ends, with the bar's progress, which is in
				// the same units as the progress and duration values updateTimes receives.
				AudioUtil.seek(getContext(), seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mIsTrackingTouch = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		mCoverImage = (QuaveroImageView) findViewById(R.id.cover);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		mButtonsLayout = (ViewGroup) findViewById(R.id.buttons);

		mPreviousButton = (ImageButton) findViewById(R.id.previousButton);
		if(mPreviousButton != null) {
			mPreviousButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AudioUtil.previous(getContext());
				}
			});
		}
		
		mPlayPauseButton = (ImageButton) findViewById(R.id.playPauseButton);
		if(mPlayPauseButton != null) {
			mPlayPauseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mIsPlaying starts false, so before any playing status arrives the button
					// sends play.
					if(mIsPlaying) {
						AudioUtil.pause(getContext());
					} else {
						AudioUtil.play(getContext());
					}
				}
			});
		}
		
		mNextButton = (ImageButton) findViewById(R.id.nextButton);
		if(mNextButton != null) {
			mNextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AudioUtil.next(getContext());
				}
			});
		}
		
		mCancelButton = (ImageButton) findViewById(R.id.cancelButton);
		if(mCancelButton != null) {
			mCancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AudioUtil.cancelAudio(getContext());
				}
			});
		}
		
		mInfosLayout = (ViewGroup) findViewById(R.id.infos);
		
		mTitleView = (TextView) findViewById(R.id.title);
		// The selected state lets a marquee ellipsize scroll, if the layout sets one.
		mTitleView.setSelected(true);

		mArtistView = (TextView) findViewById(R.id.artist);
		mArtistView.setSelected(true);
		
		// Forwards every update to evaluateAudioState, but only between the register and
		// unregister calls in updateAudioRegistration.
		mAudioReceiver = new AudioReceiver() {
			@Override
			protected void onReceiveUpdate(Bundle resultData) {
				evaluateAudioState(resultData);
			}
		};
		
		// Later changes reach mIsShowing through setVisibility; here it starts from the visibility
		// the view already has.
		mIsShowing = getVisibility() == View.VISIBLE;
		
		// Every control starts hidden until the first status update shows it.
		resetControls();
	}
	
	/*
	 * EVENT
	 */
	
	/**
	 * Evaluate the new audio state 
	 * 
	 * @param resultData
	 */
	protected void evaluateAudioState(Bundle resultData) {
		AudioItem audioItem = (AudioItem) resultData.getParcelable("audioItem");
		// If item A was set and an update carries an item not equal to A, the whole update is
		// ignored, hasPrevious and hasNext included; with no item set, every update is taken.
		if(mAudioItem != null && !mAudioItem.equals(audioItem)) return;
		
		updateInfo(audioItem);
		// Missing keys default to -1, which updateTimes clamps to 0; for example, no duration
		// gives the seek bar a max of 0.
		updateTimes(resultData.getInt("progress", -1), resultData.getInt("duration", -1));
		if(resultData.containsKey("status")) {
			mStatus = resultData.getInt("status", 0);
			
			// In the four named cases below, setEnabled then overrides this visibility (disabled
			// shows the progress bar, enabled hides it); for an error it stays hidden as set here.
			if(null != mProgressBar) mProgressBar.setVisibility((mStatus == AudioPlayerService.STATUS_PREPARING) ? View.VISIBLE : View.GONE);
			
			switch (mStatus) {
				// Only playing and paused change mIsPlaying, which the play/pause button reads to
				// pick pause or play. Preparing and prepared show the pause icon but leave
				// mIsPlaying as it was.
				case AudioPlayerService.STATUS_PREPARING:
					setEnabled(false);
					// Runs after updateTimes, so a preparing update zeroes the position it just
					// received.
					if(null != mSeekBar) mSeekBar.setProgress(0);
					updatePlayPauseButton(true);
					break;
				case AudioPlayerService.STATUS_PREPARED:
					setEnabled(true);
					updatePlayPauseButton(true);
					break;
				case AudioPlayerService.STATUS_PLAYING:
					mIsPlaying = true;
					setEnabled(true);
					updatePlayPauseButton(true);
					break;
				case AudioPlayerService.STATUS_PAUSED:
					mIsPlaying = false;
					setEnabled(true);
					updatePlayPauseButton(false);
					break;
				// An error leaves every control as it is; any other status, such as stopped, resets
				// the controls.
				case AudioPlayerService.STATUS_ERROR:
					break;
				default:
					resetControls();
					break;
			}
			
		}
		
		// These run after the status switch so they override setEnabled(true), which shows
		// previous and next whatever the track list allows; a playing update with hasNext false
		// ends with the next button gone.
		if(resultData.containsKey("hasPrevious"))
			updatePreviousButton(resultData.getBoolean("hasPrevious"));
		if(resultData.containsKey("hasNext"))
			updateNextButton(resultData.getBoolean("hasNext"));
	}
	
	/*
	 * CONTROLS UPDATE
	 */
	
	protected void updateInfo(AudioItem audioItem) {
		if(audioItem == null) return;
		
		if(mCoverImage != null) {
			// -1 means no default cover.
			if(audioItem.getDefaultCover() != -1)
				mCoverImage.setDefaultImageResource(audioItem.getDefaultCover());
			mCoverImage.setImageUrl(audioItem.getCoverUrl());
		}
		
		if(mTitleView != null)
			ViewUtils.setTextOrGone(mTitleView, audioItem.getTitle());

		if(mArtistView != null)
			ViewUtils.setTextOrGone(mArtistView, audioItem.getArtist());
	}
	
	protected void updateTimes(int currentPosition, int duration) {
		if(mSeekBar == null) return;
		
		// The max is set before the progress so the new position is clamped against the new
		// duration, not the old one.
		mSeekBar.setMax(Math.max(0, duration));
		if(!mIsTrackingTouch)
			mSeekBar.setProgress(Math.max(0, currentPosition));
	}
	
	/*
	 * BUTTONS UPDATE
	 */
	
	protected void updatePlayPauseButton(boolean showPauseIcon) {
		if(mPlayPauseButton != null)
			mPlayPauseButton.setImageResource(showPauseIcon ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}
	
	protected void updatePreviousButton(boolean visible) {
		if(mPreviousButton != null)
			mPreviousButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	protected void updateNextButton(boolean visible) {
		if(mNextButton != null)
			mNextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * These three setters toggle visibility: disabled means GONE, not greyed out.
	 */
	protected void setPlayPauseButonEnabled(boolean enabled) {
		if(mPlayPauseButton != null)
			mPlayPauseButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	protected void setPreviousButonEnabled(boolean enabled) {
		if(mPreviousButton != null)
			mPreviousButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	protected void setNextButonEnabled(boolean enabled) {
		if(mNextButton != null)
			mNextButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Hides every control and clears the cover, but leaves mIsPlaying, mStatus and mAudioItem
	 * untouched; it runs at construction and for any status the switch does not name.
	 */
	protected void resetControls() {
		if(mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		
		if(mSeekBar != null) {
			mSeekBar.setProgress(0);
			mSeekBar.setEnabled(false);
		}
		
		setPlayPauseButonEnabled(false);
		setPreviousButonEnabled(false);
		setNextButonEnabled(false);
		
		if(mCoverImage != null)
			mCoverImage.setImageBitmap(null);
		
		if(mTitleView != null)
			mTitleView.setVisibility(View.GONE);
		
		if(mArtistView != null)
			mArtistView.setVisibility(View.GONE);
	}
	
	/*
	 * VISIBILITY MANAGMENT
	 */
	
	@Override
	public void setVisibility(int visibility) {
		// Every visibility change, including show and hide, passes through here, so isShowing
		// stays accurate.
		super.setVisibility(visibility);
		
		mIsShowing = visibility == View.VISIBLE;
	}
	
	@SuppressLint("NewApi")
	public void show(boolean showHide) {
		setVisibility(showHide? View.VISIBLE : View.GONE);
	}
	
	public void show() {
		show(true);
	}
	
	public void hide() {
		show(false);
	}
	
	/**
	 * Return true if status bar is showing
	 * 
	 * @return
	 */
	public boolean isShowing() {
		return this.mIsShowing;
	}

	@Override
	protected void onAttachedToWindow() { // LifeCycle dependant of parent view
	    super.onAttachedToWindow();
	    mIsAttachedToWindow = true;
	    updateAudioRegistration();
	}

	@Override
	protected void onDetachedFromWindow() { // LifeCycle dependant of parent view
	    super.onDetachedFromWindow();
	    mIsAttachedToWindow = false;
	    updateAudioRegistration();
	}
	
	/**
	 * Called on attach, on detach and from setAudioItem; while attached, setAudioItem calls
	 * register again.
	 */
	private void updateAudioRegistration() {
		if(mIsAttachedToWindow) {
			mAudioReceiver.register(getContext(), true);
		} else {
			mAudioReceiver.unregister(getContext());
		}
	}
	
	public AudioItem getAudioItem() { 
		return mAudioItem;
	}
	
	/**
	 * Set audio to display and register to audio status / change
	 * 
	 * @param audioItem the new audio item
	 */
	public AudioPlayerStatusBar setAudioItem(AudioItem audioItem) {
		// Setting null removes the item filter in evaluateAudioState, so updates for any item are
		// shown.
		mAudioItem = audioItem;

		updateAudioRegistration();
		
		return this;
	}
	
	/*
	 * CONFIGURATION
	 */
	
	@Override
	public void setEnabled(boolean enabled) {
		// Disabling hides the three buttons and the seek bar and shows the progress bar; enabling
		// does the reverse, with previous and next shown whatever hasPrevious and hasNext say
		// until evaluateAudioState applies them.
		setPlayPauseButonEnabled(enabled);
		setPreviousButonEnabled(enabled);
		setNextButonEnabled(enabled);
		
		if(mProgressBar != null)
			mProgressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
		
		if(mSeekBar != null) {
			mSeekBar.setEnabled(enabled);
			mSeekBar.setVisibility(!enabled ? View.GONE : View.VISIBLE);
		}
		
		// This sets the frame's own enabled state; child views other than the seek bar keep
		// theirs.
		super.setEnabled(enabled);
	}
}
