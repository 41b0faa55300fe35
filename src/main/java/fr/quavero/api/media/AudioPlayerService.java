/*
 * Streams one audio item at a time from a URL through a single reused MediaPlayer, steps through
 * an optional playlist, and shows a media notification with play/pause, previous, next and cancel
 * buttons. Clients drive it with Intents handled in onStartCommand. ACTION_SET stores a playlist
 * and item, then resets the player and prepares it asynchronously, and the prepared callback
 * starts playback. State is reported as broadcasts, or to a ResultReceiver for ACTION_GET_STATE,
 * carrying a bundle built from mStatus, the current item, the position and the neighbour flags. A
 * main-thread Handler schedules repeating progress ticks, radio metadata polling and notification
 * rebuilds, while audio focus and call-state listeners pause and resume playback, with two flags
 * recording why it was paused.
 */
package fr.quavero.api.media;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;
import fr.quavero.api.notification.QuaveroNotificationBuilder;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Service that handle audio player operation. Don't forget to declare MediaButtonReceiver in your Android manifest
 */
public class AudioPlayerService extends Service {

    static {
        // Runs QuaveroAPI.validate() once, when the class is first loaded, before any instance is
        // created.
        QuaveroAPI.validate();
    }

    /**
     * Command actions accepted by onStartCommand; actions not listed in its chain are ignored.
     */
    public static final String ACTION_NEXT = "fr.quavero.api.media.AudioPlayerService.NEXT";
    public static final String ACTION_PREVIOUS = "fr.quavero.api.media.AudioPlayerService.PREVIOUS";
    public static final String ACTION_GET_STATE = "fr.quavero.api.media.AudioPlayerService.GET_STATE";
    public static final String ACTION_SET = "fr.quavero.api.media.AudioPlayerService.SET";
    public static final String ACTION_PLAY = "fr.quavero.api.media.AudioPlayerService.PLAY";
    public static final String ACTION_PAUSE = "fr.quavero.api.media.AudioPlayerService.PAUSE";
    public static final String ACTION_TOGGLE_PLAY_PAUSE = "fr.quavero.api.media.AudioPlayerService.TOGGLE_PLAY_PAUSE";
    public static final String ACTION_SEEK = "fr.quavero.api.media.AudioPlayerService.SEEK";
    public static final String ACTION_UPDATE_STATE = "fr.quavero.api.media.AudioPlayerService.UPDATE_STATE";
    public static final String ACTION_CANCEL = "fr.quavero.api.media.AudioPlayerService.CANCEL";
    /**
     * These two are outgoing broadcast actions rather than commands; the progress action's string
     * ends in SEEK_UPDATED, so receivers should filter on the constant, not on its name.
     */
    public static final String ACTION_STATE_UPDATED = "fr.quavero.api.media.AudioPlayerService.STATE_UPDATED";
    public static final String ACTION_PROGRESS_UPDATED = "fr.quavero.api.media.AudioPlayerService.SEEK_UPDATED";
    public static final String ACTION_HIDE_NOTIFICATION = "fr.quavero.api.media.AudioPlayerService.HIDE_NOTIFICATION";
    /**
     * Key for the ResultReceiver, read only when the action is ACTION_GET_STATE.
     */
    public static final String EXTRA_RESULT_RECEIVER = "fr.quavero.api.media.AudioPlayerService.RESULT_RECEIVER";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_AUDIO_ITEM = "audioItem";
    /**
     * EXTRA_RADIO_ITEM shares its key with EXTRA_AUDIO_ITEM, and EXTRA_RADIO_PLAYLIST with
     * EXTRA_AUDIO_PLAYLIST, so either name reads and writes the same extra.
     */
    public static final String EXTRA_RADIO_ITEM = "audioItem";
    public static final String EXTRA_RADIO_PLAYLIST = "audioPlaylist";
    public static final String EXTRA_AUDIO_PLAYLIST = "audioPlaylist";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_HAS_PREVIOUS = "hasPrevious";
    public static final String EXTRA_HAS_NEXT = "hasNext";

    /**
     * Values held in mStatus and sent under EXTRA_STATUS; isPrepared treats PREPARED, PLAYING and
     * PAUSED as the states in which the player may be started, paused, seeked or queried.
     */
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PREPARED = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_ERROR = 5;

    /**
     * Result code passed to ResultReceiver.send for every state reply.
     */
    public static final int RESULT_STATE = 0;

    /**
     * Created once in onCreate, returned to idle by reset in resetAudio for each new item, and
     * released only in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Its equals decides the playlist position and whether ACTION_SET toggles playback instead of
     * reloading.
     */
    protected AudioItem mCurrentAudioItem;
    /**
     * Stored as given by ACTION_SET and may be null; next and previous work only when the current
     * item is found in it.
     */
    private ArrayList<AudioItem> mAudioPlaylist;
    /**
     * Created while the service is constructed on the main thread, so every runnable posted
     * through it runs on that thread.
     */
    private Handler mHandler = new Handler();
    private AudioManager mAudioManager;
    private int mStatus = STATUS_STOPPED;
    /**
     * Cached notification; null means updateNotification must build a new one, which resetAudio
     * and ACTION_HIDE_NOTIFICATION force.
     */
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private ComponentName mMediaButtonReceiver;
    /**
     * Last cover URL requested, compared in updateNotification so the same cover is not loaded on
     * every rebuild; mCoverUrlBitmap holds the loaded image.
     */
    private String mCoverUrl;
    private Bitmap mCoverUrlBitmap;
    private TelephonyManager mTelephonyManager;
    /**
     * Set only when a call paused playback, so only those pauses resume on CALL_STATE_IDLE; a user
     * pause clears it.
     */
    private boolean mPausedByPhoneCall;
    /**
     * Set when a transient focus loss paused playback; it also keeps play(false) from abandoning
     * focus, so the later AUDIOFOCUS_GAIN still reaches the listener and resumes.
     */
    private boolean mPausedByTransientAudioFocusLoss;

    /**
     * Latest metadata fetch, replaced each time mUpdateMetadaRunnable runs.
     */
    private RadioMetadataAsyncTask mRadioMetadataAsyncTask;

    /**
     * Posted through postUpdateNotification, so bursts of requests collapse into one rebuild on
     * the handler's thread.
     */
    private Runnable mUpdateNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            updateNotification();
        }
    };

    /**
     * Reposted every 500 ms by sendProgressUpdate while the player is playing, forming a
     * self-rescheduling progress loop.
     */
    private Runnable mUpdateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            sendProgressUpdate();
        }
    };

    /**
     * prepareAsync ends here: the PREPARED status is broadcast and shown, then play(true) requests
     * focus and starts the player.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mStatus = STATUS_PREPARED;
            sendStatusUpdate();
            updateNotification();
            play(true);
        }
    };

    /**
     * At the end of a track, advances to the next playlist entry; with no next entry or no
     * playlist, the service stops itself and onDestroy runs.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (hasNext()) {
                next();
            } else {
                stopSelf();
            }
        }
    };

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            sendErrorUpdateAndStopSelf();

            return true;
        }
    };

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Permanent loss: the transient flag is cleared before play(false), so focus is
                // abandoned; media buttons are unregistered and nothing here resumes playback
                // later.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (isPrepared() && mMediaPlayer.isPlaying()) {
                        mPausedByTransientAudioFocusLoss = false;
                        play(false);
                    }
                    mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
                    break;
                // Transient loss: the flag is set before play(false), so focus is kept and a later
                // AUDIOFOCUS_GAIN can resume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPrepared() && mMediaPlayer.isPlaying()) {
                        mPausedByTransientAudioFocusLoss = true;
                        play(false);
                    }
                    break;
                // Resumes only a pause caused by transient loss; a user pause in between clears
                // the flag through ACTION_PAUSE.
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (isPrepared() && !mMediaPlayer.isPlaying() && mPausedByTransientAudioFocusLoss) {
                        mPausedByTransientAudioFocusLoss = false;
                        play(true);
                    }
                    break;
            }
        }
    };

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Ringing and off-hook both pause; the flag set here limits the resume on
                // CALL_STATE_IDLE to pauses caused by a call.
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        if (isPrepared() && mMediaPlayer.isPlaying()) {
                            mPausedByPhoneCall = true;
                            play(false);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    try {
                        if (isPrepared() && !mMediaPlayer.isPlaying() && mPausedByPhoneCall) {
                            mPausedByPhoneCall = false;
                            play(true);
                        }
                    } catch (Exception e) {
                    }

                    break;
            }
        }
    };

    /**
     * Fetches radio metadata in the background; on completion the result is stored on the current
     * item and sendMetadataUpdate reposts this runnable after the item's polling interval while
     * playing, forming a polling loop.
     */
    private Runnable mUpdateMetadaRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRadioMetadataAsyncTask != null && mRadioMetadataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                mRadioMetadataAsyncTask.cancel(true);
            }
            mRadioMetadataAsyncTask = new RadioMetadataAsyncTask(AudioPlayerService.this) {
                @Override
                protected void onPostExecute(RadioMetadata result) {
                    super.onPostExecute(result);
                    // The current item may have changed while the fetch ran; the instanceof check
                    // skips storing the result when it is no longer a radio item.
                    if (mCurrentAudioItem != null && mCurrentAudioItem instanceof RadioItem) {
                        ((RadioItem) mCurrentAudioItem).setMetadatas(result);
                        sendMetadataUpdate();
                    }
                }
            };
            // The cast relies on how this is scheduled: sendMetadataUpdate, which posts it, is
            // called from onStartPlaying and onPostExecute, and both check instanceof RadioItem
            // first.
            mRadioMetadataAsyncTask.execute((RadioItem) mCurrentAudioItem);
        }

    };

    /**
     * Runs when a requested cover finishes loading; stores the bitmap and schedules a rebuild so
     * the cover replaces the default image.
     */
    private SimpleImageLoadingListener mCoverDownloadTaget = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            mCoverUrlBitmap = loadedImage;
            postUpdateNotification();
        }
    };

    /**
     * Returned from onBind; getService is package-private, so only classes in this package can
     * reach the service through the binder.
     */
    private final IBinder mBinder = new AudioPlayerBinder();

    /**
     * Wires the player callbacks and the call-state listener before any item is set, so the first
     * prepare and any call are already handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mMediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * resetAudio runs before release because it calls stop and reset on the player, which cannot
     * be used after release; it also broadcasts the STOPPED status.
     */
    @Override
    public void onDestroy() {
        resetAudio(STATUS_STOPPED);
        mMediaPlayer.release();
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        removeCallbacks();
        mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
        mNotificationManager.cancel(R.id.audioNotification);

        super.onDestroy();
    }

    /**
     * Dispatches on the intent's action, which is read without a null check; START_NOT_STICKY
     * keeps the system from restarting the service with a null intent. The item and playlist are
     * read for every action but used only by ACTION_SET.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        AudioItem audioItem = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        ArrayList<AudioItem> playlist = intent.getParcelableArrayListExtra(EXTRA_AUDIO_PLAYLIST);

        if (TextUtils.equals(action, ACTION_PLAY)) {
            play(true);
        } else if (TextUtils.equals(action, ACTION_PAUSE)) {
            // Clearing both flags marks this as a user pause, so neither a focus gain nor the end
            // of a call resumes it, and play(false) abandons focus.
            mPausedByTransientAudioFocusLoss = false;
            mPausedByPhoneCall = false;
            play(false);
        } else if (TextUtils.equals(action, ACTION_TOGGLE_PLAY_PAUSE)) {
            if (isPrepared()) {
                play(!mMediaPlayer.isPlaying());
            }
        } else if (TextUtils.equals(action, ACTION_HIDE_NOTIFICATION)) {
            // Pauses, cancels scheduled updates and removes the notification; the service keeps
            // running with the item still loaded.
            mPausedByTransientAudioFocusLoss = false;
            mPausedByPhoneCall = false;
            play(false);
            removeCallbacks();
            mNotificationManager.cancel(R.id.audioNotification);
            mNotification = null;
        } else if (TextUtils.equals(action, ACTION_CANCEL)) {
            stopSelf();
        } else if (TextUtils.equals(action, ACTION_SEEK)) {
            // A missing extra gives -1, which seek ignores; the value is a position in
            // milliseconds passed to seekTo.
            int progress = intent.getIntExtra(EXTRA_PROGRESS, -1);
            seek(progress);
        } else if (TextUtils.equals(action, ACTION_SET)) {
            // The playlist is set first so that the status broadcast during setCurrentAudioItem
            // already reports the right neighbours.
            setPlaylist(playlist);
            setCurrentAudioItem(audioItem);
        } else if (TextUtils.equals(action, ACTION_NEXT)) {
            next();
        } else if (TextUtils.equals(action, ACTION_PREVIOUS)) {
            previous();
        } else if (TextUtils.equals(action, ACTION_GET_STATE)) {
            ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
            if (resultReceiver != null) {
                sendStatusUpdate(resultReceiver);
            }
        } else if (TextUtils.equals(action, ACTION_UPDATE_STATE)) {
            // The notification is refreshed only if one is showing, so this never brings back a
            // hidden notification.
            sendStatusUpdate();
            if (mNotification != null) {
                postUpdateNotification();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * True only for PREPARED, PLAYING and PAUSED; gates every MediaPlayer call that needs a
     * prepared player.
     */
    private boolean isPrepared() {
        return mStatus != STATUS_STOPPED && mStatus != STATUS_PREPARING && mStatus != STATUS_ERROR;
    }

    /**
     * Linear search by equals; duplicates resolve to the earliest index, and -1 means no item, no
     * playlist or no match.
     */
    private int getPlaylistPosition() {
        if (mCurrentAudioItem != null && mAudioPlaylist != null) {
            for (int i = 0; i < mAudioPlaylist.size(); i++) {
                if (mCurrentAudioItem.equals(mAudioPlaylist.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * With three items and the current at index 1, 1 + 1 < 3 is true; at index 2 it is false. A -1
     * position fails first, so a null playlist is never read.
     */
    private boolean hasNext() {
        int playlistPosition = getPlaylistPosition();
        return playlistPosition >= 0 && (playlistPosition + 1) < mAudioPlaylist.size();
    }

    /**
     * Position -1 gives -2 and index 0 gives -1, so both report no previous item.
     */
    private boolean hasPrevious() {
        int playlistPosition = getPlaylistPosition();
        return (playlistPosition - 1) >= 0;
    }

    /**
     * The neighbour is loaded through setCurrentAudioItem, which resets the player and prepares
     * the new item.
     */
    private void next() {
        if (hasNext()) {
            setCurrentAudioItem(mAudioPlaylist.get(getPlaylistPosition() + 1));
        }
    }

    private void previous() {
        if (hasPrevious()) {
            setCurrentAudioItem(mAudioPlaylist.get(getPlaylistPosition() - 1));
        }
    }

    /**
     * Does nothing before preparation completes. Starting registers for media buttons and requests
     * focus, and a denied request is treated as an error that stops the service; pausing keeps
     * focus only for a transient pause and stops metadata polling. Either way the notification is
     * rebuilt.
     */
    private void play(boolean play) {
        if (isPrepared()) {
            if (play) {
                mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
                if (mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mMediaPlayer.start();
                    mStatus = STATUS_PLAYING;
                    mPausedByTransientAudioFocusLoss = false;
                    mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
                    onStartPlaying();
                } else {
                    sendErrorUpdateAndStopSelf();
                }
            } else {
                // Status is set before pausing so the broadcast below already reports PAUSED.
                mStatus = STATUS_PAUSED;
                mMediaPlayer.pause();
                if (!mPausedByTransientAudioFocusLoss) {
                    mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                }
                // The progress loop is not removed here; it ends by itself because
                // sendProgressUpdate reposts only while the player is playing.
                mHandler.removeCallbacks(mUpdateMetadaRunnable);
                sendStatusUpdate();
            }
            updateNotification();
        }
    }

    /**
     * Starts the progress loop and, for radio items that support metadata, the metadata polling
     * loop; both keep reposting while the player is playing.
     */
    private void onStartPlaying() {

        sendStatusUpdate();
        sendProgressUpdate();
        if (mCurrentAudioItem instanceof RadioItem
                && ((RadioItem) mCurrentAudioItem).isSupportMetadatas()) {
            sendMetadataUpdate();
        }
    }

    /**
     * Only the lower bound is checked; a position past the duration is passed to MediaPlayer as
     * given.
     */
    private void seek(int progress) {
        if (isPrepared() && progress >= 0) {
            mMediaPlayer.seekTo(progress);
        }
    }

    /**
     * stop is called only in prepared states, while reset always runs and returns the player to
     * idle so setDataSource can be called again. Clearing the notification and cover forces a
     * fresh notification for the next item before the new status is broadcast.
     */
    private void resetAudio(int status) {
        if (isPrepared()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer.reset();
        removeCallbacks();
        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        mNotification = null;
        mCoverUrl = null;
        mCoverUrlBitmap = null;
        mStatus = status;
        sendStatusUpdate();
    }

    private void removeCallbacks() {
        mHandler.removeCallbacks(mUpdateNotificationRunnable);
        mHandler.removeCallbacks(mUpdateProgressRunnable);
        mHandler.removeCallbacks(mUpdateMetadaRunnable);
    }

    /**
     * Removing before posting keeps at most one pending notification rebuild.
     */
    private void postUpdateNotification() {
        mHandler.removeCallbacks(mUpdateNotificationRunnable);
        mHandler.post(mUpdateNotificationRunnable);
    }

    /**
     * Shows a short toast and sets ERROR, which makes isPrepared false, before broadcasting the
     * status.
     */
    private void sendErrorUpdate() {
        Toast.makeText(AudioPlayerService.this, R.string.AudioError, Toast.LENGTH_SHORT)
                .show();
        mStatus = STATUS_ERROR;
        sendStatusUpdate(null);
    }

    /**
     * Once the service is destroyed, onDestroy resets to STOPPED and broadcasts again, so
     * receivers see ERROR followed by STOPPED.
     */
    private void sendErrorUpdateAndStopSelf() {
        sendErrorUpdate();
        stopSelf();
    }

    private void sendProgressUpdate() {
        mHandler.removeCallbacks(mUpdateProgressRunnable);
        if (mMediaPlayer.isPlaying()) {
            mHandler.postDelayed(mUpdateProgressRunnable, 500);
        }
        sendUpdate(null, ACTION_PROGRESS_UPDATED);
    }

    /**
     * The polling interval comes from the current radio item, so this is called only after an
     * instanceof RadioItem check.
     */
    private void sendMetadataUpdate() {
        mHandler.removeCallbacks(mUpdateMetadaRunnable);
        if (mMediaPlayer.isPlaying()) {
            mHandler.postDelayed(mUpdateMetadaRunnable,
                    ((RadioItem) mCurrentAudioItem).getMetadatasPollingFrequency());
        }
        sendStatusUpdate();
        if (mNotification != null) {
            postUpdateNotification();
        }
    }

    private void sendStatusUpdate() {
        sendStatusUpdate(null);
    }

    private void sendStatusUpdate(ResultReceiver resultReceiver) {
        sendUpdate(resultReceiver, ACTION_STATE_UPDATED);
    }

    /**
     * With no receiver, sends a broadcast under the given action; otherwise replies to the
     * receiver with RESULT_STATE and the action is not used.
     */
    private void sendUpdate(ResultReceiver resultReceiver, String action) {
        Bundle bundle = getStatusBundle();
        if (resultReceiver == null) {
            Intent intent = new Intent(action)
                    .putExtras(bundle);
            sendBroadcast(intent);
        } else {
            resultReceiver.send(RESULT_STATE, bundle);
        }
    }

    /**
     * Progress and duration, in milliseconds from MediaPlayer, are added only for prepared
     * seekable items, so receivers must treat both keys as optional.
     */
    private Bundle getStatusBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_STATUS, mStatus);
        bundle.putParcelable(EXTRA_AUDIO_ITEM, mCurrentAudioItem);
        if (isPrepared() && mCurrentAudioItem.isSeekable()) {
            bundle.putInt(EXTRA_PROGRESS, mMediaPlayer.getCurrentPosition());
            bundle.putInt(EXTRA_DURATION, mMediaPlayer.getDuration());
        }
        bundle.putBoolean(EXTRA_HAS_PREVIOUS, hasPrevious());
        bundle.putBoolean(EXTRA_HAS_NEXT, hasNext());
        return bundle;
    }

    /**
     * A null list disables next and previous; updateNotification does nothing while no item is
     * set.
     */
    private void setPlaylist(ArrayList<AudioItem> playlist) {
        mAudioPlaylist = playlist;
        sendStatusUpdate();
        updateNotification();
    }

    /**
     * An equal item toggles play and pause instead of restarting; a different item, including
     * null, is stored and passed to setupAudio.
     */
    private void setCurrentAudioItem(AudioItem audioItem) {
        if (mCurrentAudioItem != null && mCurrentAudioItem.equals(audioItem)) {
            //Same item already loaded, just toggle play/pause
            if (isPrepared()) {
                play(!mMediaPlayer.isPlaying());
            }
        } else {
            mCurrentAudioItem = audioItem;
            setupAudio();
        }
    }

    /**
     * PREPARING keeps player calls blocked until onPrepared; a null item stops the service, and
     * any exception from setDataSource or prepareAsync is reported as an error and stops it.
     */
    private void setupAudio() {
        resetAudio(STATUS_PREPARING);
        if (mCurrentAudioItem == null) {
            stopSelf();
        } else {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mMediaPlayer.setDataSource(mCurrentAudioItem.getUrl());
                mMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                sendErrorUpdateAndStopSelf();
            }
        }
    }

    /**
     * Builds the base notification from the item's title, artist, small icon (-1 keeps the
     * builder's default) and tap intent; the custom views are attached later in
     * updateNotification.
     */
    private void generateNewNotification() {
        QuaveroNotificationBuilder notificationBuilder = new QuaveroNotificationBuilder(getApplicationContext(), false, false);

        if (mCurrentAudioItem != null) {
            String title = mCurrentAudioItem.getTitle();
            if (!TextUtils.isEmpty(title)) {
                notificationBuilder.setContentTitle(title);
            }

            String artist = mCurrentAudioItem.getArtist();
            if (!TextUtils.isEmpty(artist)) {
                notificationBuilder.setContentText(artist);
            }

            int smallIcon = mCurrentAudioItem.getNotificationSmallIcon();
            if (smallIcon != -1) {
                notificationBuilder.setSmallIcon(smallIcon);
            }

            Intent intent = mCurrentAudioItem.getNotificationIntent();
            if (intent != null) {
                notificationBuilder.setIntent(intent);
            }
        }

        mNotification = notificationBuilder.build();
    }

    /**
     * Intents that differ only by action make distinct PendingIntents, so all buttons can share
     * request code 0.
     */
    private PendingIntent getActionIntent(String action) {
        Intent intent = new Intent()
                .setClass(getApplicationContext(), AudioPlayerService.class)
                .setAction(action);
        return PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Rebuilds the RemoteViews on every call while reusing the cached Notification; the big view
     * is attached from Jelly Bean and the custom content view from Ice Cream Sandwich. A cover is
     * requested only when its URL changes, and the bitmap arrives later through
     * mCoverDownloadTaget.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateNotification() {

        if (mCurrentAudioItem != null) {
            String coverUrl = mCurrentAudioItem.getCoverUrl();
            if (!TextUtils.isEmpty(coverUrl) && !TextUtils.equals(coverUrl, mCoverUrl)) {
                ImageLoader.getInstance().loadImage(coverUrl, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build(), mCoverDownloadTaget);
            }
            // Recorded even when empty, so a later non-empty URL still counts as a change and
            // triggers a load.
            mCoverUrl = coverUrl;

            if (mNotification == null) {
                generateNewNotification();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                RemoteViews bigNotification = new RemoteViews(getApplicationContext().getPackageName(), R.layout.view_notification_audio_player_big);
                setupNotification(bigNotification, true);
                mNotification.bigContentView = bigNotification;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                RemoteViews smallNotification = new RemoteViews(getApplicationContext().getPackageName(), R.layout.view_notification_audio_player);
                setupNotification(smallNotification, false);
                mNotification.contentView = smallNotification;
            }

            mNotificationManager.notify(R.id.audioNotification, mNotification);
        }
    }

    /**
     * The play/pause icon and action follow isPlaying when built, so the views must be rebuilt
     * after each state change. A missing neighbour button is INVISIBLE in the big layout to keep
     * its spacing and GONE in the small one; empty text fields are hidden.
     */
    private void setupNotification(RemoteViews remoteViews, boolean bigNotification) {
        if (mCoverUrlBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.cover, mCoverUrlBitmap);
        } else {
            remoteViews.setImageViewResource(R.id.cover, mCurrentAudioItem.getDefaultCover());
        }
        remoteViews.setImageViewResource(R.id.playPauseButton, mMediaPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        remoteViews.setOnClickPendingIntent(R.id.playPauseButton, getActionIntent(mMediaPlayer.isPlaying() ? ACTION_PAUSE : ACTION_PLAY));
        remoteViews.setOnClickPendingIntent(R.id.cancelButton, getActionIntent(ACTION_HIDE_NOTIFICATION));
        remoteViews.setViewVisibility(R.id.previousButton, hasPrevious() ? View.VISIBLE : (bigNotification ? View.INVISIBLE : View.GONE));
        remoteViews.setOnClickPendingIntent(R.id.previousButton, getActionIntent(ACTION_PREVIOUS));
        remoteViews.setViewVisibility(R.id.nextButton, hasNext() ? View.VISIBLE : (bigNotification ? View.INVISIBLE : View.GONE));
        remoteViews.setOnClickPendingIntent(R.id.nextButton, getActionIntent(ACTION_NEXT));

        remoteViews.setTextViewText(R.id.title, mCurrentAudioItem.getTitle());
        remoteViews.setViewVisibility(R.id.title, TextUtils.isEmpty(mCurrentAudioItem.getTitle()) ? View.GONE : View.VISIBLE);

        remoteViews.setTextViewText(R.id.artist, mCurrentAudioItem.getArtist());
        remoteViews.setViewVisibility(R.id.artist, TextUtils.isEmpty(mCurrentAudioItem.getArtist()) ? View.GONE : View.VISIBLE);

        if (bigNotification) {
            remoteViews.setTextViewText(R.id.appName, getString(R.string.app_name));

            remoteViews.setTextViewText(R.id.album, mCurrentAudioItem.getAlbum());
            remoteViews.setViewVisibility(R.id.album, TextUtils.isEmpty(mCurrentAudioItem.getAlbum()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns the same binder to every client; binding alone does not start playback.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class AudioPlayerBinder extends Binder {
        AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }
}
