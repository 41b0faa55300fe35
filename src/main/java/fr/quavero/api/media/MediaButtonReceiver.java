/*
 * Turns media button presses and the audio-becoming-noisy broadcast into AudioUtil commands. Only
 * the first down event of a press is acted on. Two play/pause or headset presses within 300 ms
 * become a next-track command.
 */
package fr.quavero.api.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
	
	/**
	 * Static, so the time of the last press carries over between broadcasts.
	 */
	private static long mLastClickTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// For example, unplugging headphones pauses playback.
		if (TextUtils.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY, action)) {
			AudioUtil.pause(context);
		} else if (TextUtils.equals(Intent.ACTION_MEDIA_BUTTON, action)) {
			KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (keyEvent != null) {
				int keyCode = keyEvent.getKeyCode();
				int keyAction = keyEvent.getAction();
				int keyRepeatCount = keyEvent.getRepeatCount();
				
				long eventTime = keyEvent.getEventTime();
				// Key-up events and auto-repeats are ignored.
				if (keyAction == KeyEvent.ACTION_DOWN && keyRepeatCount == 0) {
					// Le double appui sur le bouton media passe au suivant
					if ((keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
							&& (eventTime - mLastClickTime) < 300) {
						// Example: presses at 1000 ms and 1200 ms differ by 200, which is under
						// 300, so the second press becomes next; resetting the time to 0 makes a
						// third press at 1400 a plain toggle.
						keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
						mLastClickTime = 0;
					} else {
						// Any other key down also records its time, so play followed by play/pause
						// within 300 ms also skips to the next track.
						mLastClickTime = eventTime;
					}

					switch (keyCode) {
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
						AudioUtil.pause(context);
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY:
						AudioUtil.play(context);
						break;
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						AudioUtil.togglePlayPause(context);
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						AudioUtil.previous(context);
						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						AudioUtil.next(context);
						break;
					case KeyEvent.KEYCODE_MEDIA_STOP:
						AudioUtil.cancelAudio(context);
						break;
					}
				}
				// On annule la recherche des autres broadcast receiver
				if (isOrderedBroadcast()) {
					// Stops lower-priority receivers from handling this key event, up events
					// included; aborting is allowed only on ordered broadcasts.
					abortBroadcast();
				}
			}
		}
	}
}
