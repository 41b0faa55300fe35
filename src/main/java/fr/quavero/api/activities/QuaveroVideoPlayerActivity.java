/*
 * Plays one video in a player view. The launch extras give a source URI string and a label text.
 * After the views are bound, the activity registers itself as the player's callback, sets the
 * source only when it is non-empty, and sets the bottom label. Playback pauses whenever the
 * activity pauses, and player errors appear as an alert showing the exception message. The
 * remaining callbacks do nothing.
 */
package fr.quavero.api.activities;

import android.net.Uri;
import android.text.TextUtils;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.videoplayer.QuaveroVideoPlayerCallback;
import fr.quavero.api.videoplayer.QuaveroVideoPlayerView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The static block calls QuaveroAPI.validate once, when this class is first initialized and before
 * any instance exists.
 */
@EActivity(resName = "activity_video_player")
public class QuaveroVideoPlayerActivity
		extends QuaveroActivity
		implements QuaveroVideoPlayerCallback {

	// Static initialization section
	static {
		// Validate the API library
		QuaveroAPI.validate();
	}

	// D: Injected Views and Fragments section

	@ViewById(resName = "playerView")
	protected QuaveroVideoPlayerView playerView;

	// D: Injected Extra section

	@Extra
	String source;

	/**
	 * The empty default avoids a null label when no description is supplied.
	 */
	@Extra
	String description = "";

	// D: Injected Application section

	@App
	protected QuaveroApplication mQuaveroApplication;

	// D: Injected methods section

	@Override
	protected void afterViews() {
		super.afterViews();

		// The callback is set before the source, so events raised while the source loads already
		// reach this activity.
		playerView.setCallback(this);

		// TextUtils.isEmpty treats null and "" alike, so a missing source leaves the player with
		// no source.
		if (!TextUtils.isEmpty(source))
			playerView.setSource(Uri.parse(source));

		playerView.setBottomLabelText(description);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The player is paused in onPause but not resumed anywhere here, so playback stays paused
		// when the activity returns.
		playerView.pause();
	}

	@Override
	public void onStarted(QuaveroVideoPlayerView player) {

	}

	@Override
	public void onPaused(QuaveroVideoPlayerView player) {

	}

	@Override
	public void onPreparing(QuaveroVideoPlayerView player) {

	}

	@Override
	public void onPrepared(QuaveroVideoPlayerView player) {

	}

	@Override
	public void onBuffering(int percent) {

	}

	@Override
	public void onError(QuaveroVideoPlayerView player, Exception e) {
		// The alert has an empty title, and its message is null if the exception carries none.
		mQuaveroApplication.showAlertDialog("", e.getMessage());
	}

	@Override
	public void onCompletion(QuaveroVideoPlayerView player) {

	}

	@Override
	public void onRetry(QuaveroVideoPlayerView player, Uri source) {

	}

	@Override
	public void onSubmit(QuaveroVideoPlayerView player, Uri source) {

	}

}
