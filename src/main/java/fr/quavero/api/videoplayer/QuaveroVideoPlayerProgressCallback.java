package fr.quavero.api.videoplayer;

/**
 * Interface definition for a callback to be invoked indicating that
 * the video progress bar has updated
 * 
 */
public interface QuaveroVideoPlayerProgressCallback {
	
	/**
	 * Indicates that the video progress bar has updated
	 */
	public void onVideoProgressUpdate(int currentPosition, int duration);
}
