/*
 * Drives AudioPlayerService by starting it with an intent whose action names the command. Pause,
 * play, toggle, cancel and seek are sent straight away; next, previous and starting a track first
 * check the network connection and show a short error toast instead when offline. getAudioStatus
 * hands the service a ResultReceiver so it can send back its state.
 */
package fr.quavero.api.media;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.widget.Toast;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;
import fr.quavero.api.utils.NetworkUtils;

import java.util.ArrayList;

public class AudioUtil {
	
	static {
		QuaveroAPI.validate();
	}

	public static void cancelAudio(Context context) {
		sendAudioAction(context, "fr.quavero.api.media.AudioPlayerService.CANCEL");
	}

	public static void getAudioStatus(Context context, ResultReceiver resultReceiver) {
		final Intent intent = new Intent(context, AudioPlayerService.class);
		intent.setAction("fr.quavero.api.media.AudioPlayerService.GET_STATE");
		// AudioReceiver calls this on every register, passing its own result receiver.
		intent.putExtra("fr.quavero.api.media.AudioPlayerService.RESULT_RECEIVER", resultReceiver);
		context.startService(intent);
	}

	public static void next(Context context) {
		if (NetworkUtils.isConnected(context)) {
			sendAudioAction(context, "fr.quavero.api.media.AudioPlayerService.NEXT");
		} else {
			showOfflineToast(context);
		}
	}

	public static void pause(Context context) {
		sendAudioAction(context, "fr.quavero.api.media.AudioPlayerService.PAUSE");
	}

	public static void play(Context context) {
		sendAudioAction(context, "fr.quavero.api.media.AudioPlayerService.PLAY");
	}

	public static void previous(Context context) {
		if (NetworkUtils.isConnected(context)) {
			sendAudioAction(context, "fr.quavero.api.media.AudioPlayerService.PREVIOUS");
		} else {
			showOfflineToast(context);
		}
	}

	public static void seek(Context context, int seekTo) {
		final Intent intent = new Intent(context, AudioPlayerService.class);
		intent.setAction("fr.quavero.api.media.AudioPlayerService.SEEK");
		intent.putExtra("progress", seekTo);
		context.startService(intent);
	}

	private static void sendAudioAction(Context context, String action) {
		final Intent intent = new Intent(context, AudioPlayerService.class);
		intent.setAction(action);
		context.startService(intent);
	}
	
	/**
	 * Used by next, previous and startAudio when there is no connection.
	 */
	protected static void showOfflineToast(Context context) {
		Toast.makeText(context, R.string.NetworkError, Toast.LENGTH_SHORT).show();
	}

	public static void startAudio(Context context, AudioItem audioItem) {
		startAudio(context, audioItem, null);
	}
	
	public static void startAudio(Context context, AudioItem audioItem, ArrayList<AudioItem> playlist) {
		if (NetworkUtils.isConnected(context)) {
			final Intent intent = new Intent(context, AudioPlayerService.class);
			intent.setAction("fr.quavero.api.media.AudioPlayerService.SET");
			// AudioItem is both Parcelable and Serializable, so the cast selects the Parcelable
			// overload of putExtra, which would otherwise be ambiguous.
			intent.putExtra("audioItem", (Parcelable) audioItem);
			// The one-item overload passes null here, so the playlist extra may be null.
			intent.putParcelableArrayListExtra("audioPlaylist", playlist);
			context.startService(intent);
		} else {
			showOfflineToast(context);
		}
	}
	
	public static void togglePlayPause(Context context) {
		sendAudioAction(context, "fr.quavero.api.media.AudioPlayerService.TOGGLE_PLAY_PAUSE");
	}
}
