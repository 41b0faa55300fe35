/*
 * Abstract listener for the audio service's state: subclasses implement onReceiveUpdate and get
 * Bundles from two sources. One source is the state broadcasts, plus seek broadcasts when asked,
 * received while registered; the other is a one-off status reply through a ResultReceiver,
 * requested on each register. register and unregister are meant to be paired. mRegistered prevents
 * double registration and drops broadcasts that arrive after unregister.
 */
package fr.quavero.api.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import fr.quavero.api.QuaveroAPI;

public abstract class AudioReceiver {
	
	static {
		QuaveroAPI.validate();
	}
	
	private boolean mRegistered;
	private AudioResultReceiver mResultReceiver;
	/**
	 * Created with the constructing thread's looper, so status replies are delivered on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
	
	public void register(Context context, boolean progress) {
		// Using the application context lets register and unregister be called from different
		// activities and still match up.
		final Context applicationContext = context.getApplicationContext();
		
		// A repeated register adds no second receiver, but it still asks the service for a fresh
		// status.
		if (!mRegistered) {
			mRegistered = true;
			mResultReceiver = new AudioResultReceiver(this);			
			IntentFilter intentFiler = new IntentFilter("fr.quavero.api.media.AudioPlayerService.STATE_UPDATED");
			if (progress) {
				intentFiler.addAction("fr.quavero.api.media.AudioPlayerService.SEEK_UPDATED");
			}
			applicationContext.registerReceiver(mBroadcastReceiver, intentFiler);
		}
		
		// On envoie une requête pour recevoir un statut à jour de l'état du service audio
		AudioUtil.getAudioStatus(applicationContext, mResultReceiver);	
	}
	
	public void unregister(Context context) {
		Context applicationContext = context.getApplicationContext();
		
		if (mRegistered) {
			applicationContext.unregisterReceiver(mBroadcastReceiver);
			mRegistered = false;
			// Drops replies already posted to the handler but not yet delivered.
			mHandler.removeCallbacksAndMessages(null);
			mResultReceiver.destroy();
			mResultReceiver = null;
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mRegistered) {
				onReceiveUpdate(intent.getExtras());
			}
		}
	};

	protected abstract void onReceiveUpdate(Bundle infos);
	
	// ###########################################################################
	// AudioResultReceiver
	// ###########################################################################	
	
	public static class AudioResultReceiver extends ResultReceiver {

		private AudioReceiver mAudioReceiver;

		public AudioResultReceiver(AudioReceiver audioReceiver) {
			super(audioReceiver.mHandler);
			mAudioReceiver = audioReceiver;
		}

		public void destroy() {
			mAudioReceiver = null;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Only result code 0 is forwarded; after destroy the link is null, so late replies are
			// ignored.
			if (mAudioReceiver != null && resultCode == 0) {
				mAudioReceiver.onReceiveUpdate(resultData);
			}
		}
	}
	
}
