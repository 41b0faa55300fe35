package fr.quavero.api.videoplayer;

import android.net.Uri;

/**
 * Interface definition for a callback to be invoked indicating that
 * the video player states have updated.
 * 
 */
public interface QuaveroVideoPlayerCallback {

	/**
	 * Called to indicate that the video player is preparing.
	 * 
	 * @param player The player object whose state has changed.
	 */
	void onPreparing(QuaveroVideoPlayerView player);
	
	/**
	 * Called to indicate that the video player is prepared to be played.
	 * 
	 * @param player The player object whose state has changed.
	 */
	void onPrepared(QuaveroVideoPlayerView player);
	
	/**
	 * Called to indicate that the video player has started.
	 * 
	 * @param player The player object whose state has changed.
	 */
	void onStarted(QuaveroVideoPlayerView player);
	
	/**
	 * Called to indicate that the video player has completed.
	 * 
	 * @param player The player object whose state has changed.
	 */
	void onCompletion(QuaveroVideoPlayerView player);
	
	/**
	 * Called to indicate that the video player has paused.
	 * 
	 * @param player The player object whose state has changed.
	 */
	void onPaused(QuaveroVideoPlayerView player);
	
	/**
	 * Called to indicate that an error has occurred during the video loading.
	 * 
	 * @param player The player object whose state has changed.
	 * @param exception The error that occurred.
	 */
	void onError(QuaveroVideoPlayerView player, Exception exception);
	
	/**
	 * Called to indicate that the video player is buffering.
	 * 
	 * @param percent The buffering percentage.
	 */
	void onBuffering(int percent);
	
	/**
	 * Called when submit button is clicked and submit video uri is not null.
	 * 
	 * @param player The player object whose state has changed.
	 * @param videoUri The video uri.
	 */
	void onSubmit(QuaveroVideoPlayerView player, Uri videoUri);

	/**
	 * Called when retry button is clicked and retry video uri is not null.
	 * 
	 * @param player The player object whose state has changed.
	 * @param videoUri The video uri.
	 */
	void onRetry(QuaveroVideoPlayerView player, Uri videoUri);
}
