/*
 * Speaks text through one shared TextToSpeech engine held in static fields, with every change made
 * under the TTSUtils class lock. Each call registers a random utterance id and builds a speak
 * action, creating the engine when none exists. Until the engine reports a successful start with a
 * supported language, actions wait in a list that onInit then runs. As utterances finish, stop or
 * fail, their ids leave the pending set, and when it empties the engine is shut down and cleared,
 * so the next call builds a new one.
 */
package fr.quavero.trafficalert.utils;

import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TTSUtils {
    /**
     * Ids of utterances requested but not yet finished; the set becoming empty is what shuts the
     * engine down.
     */
    static Set<String> mWaitingTextToSpeechIds = new HashSet<>();
    static TextToSpeech mTextToSpeech;
    /**
     * True only between a successful onInit and the shutdown after the last pending utterance.
     */
    static boolean mTextToSpeechReady;
    /**
     * Speak actions queued while the engine is not yet ready.
     */
    static List<Runnable> mWaitingRunnables = new ArrayList<>();

    public static synchronized void textToSpeech(final String text) {
        try {
            // A random id lets the progress listener match callbacks to this request.
            final String key = UUID.randomUUID().toString();
            mWaitingTextToSpeechIds.add(key);
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // setAudioAttributes exists only from API 21, so older devices rely on the
                    // stream parameter passed to speak.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        mTextToSpeech.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
                    }
                    // QUEUE_FLUSH cuts off any utterance in progress; that one then reports
                    // through onStop and leaves the pending set.
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, CollectionUtils.newMap(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, key, TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION)));
                }
            };
            if (mTextToSpeech == null) {
                mTextToSpeech = new TextToSpeech(QuaveroApplication.getInstance(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // Uses the same lock as the static synchronized method, so initialisation
                        // cannot interleave with a call in progress.
                        synchronized (TTSUtils.class) {
                            if (status == TextToSpeech.SUCCESS) {
                                Configuration config = QuaveroApplication.getInstance().getResources().getConfiguration();
                                int result = mTextToSpeech.setLanguage(config.locale);
                                // Missing language data or an unsupported locale counts as a
                                // failure and falls through to the shutdown below.
                                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                                    mTextToSpeechReady = true;
                                    for (Runnable waiting : mWaitingRunnables) {
                                        waiting.run();
                                    }
                                    // Cleared after running so that queued actions are not spoken
                                    // again.
                                    mWaitingRunnables.clear();
                                    return;
                                }
                            }
                            // Failure path: queued actions and pending ids are dropped, which also
                            // lets the caller's key check see the failure.
                            mWaitingRunnables.clear();
                            mWaitingTextToSpeechIds.clear();
                            // The field is still null while inside the constructor, since it is
                            // assigned only after it returns; that case is handled by the caller's
                            // key check.
                            if (mTextToSpeech != null) {
                                mTextToSpeech.shutdown();
                                mTextToSpeech = null;
                            }
                        }
                    }
                });
                // Initialisation can fail before the constructor returns; the engine is then unusable.
                if (!mWaitingTextToSpeechIds.contains(key)) {
                    // The text of this call is dropped and nothing is queued, as the engine has
                    // been shut down.
                    mTextToSpeech.shutdown();
                    mTextToSpeech = null;
                    return;
                }
                // Set once for each new engine; each callback ends up in onDone, which updates the
                // pending set.
                mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        synchronized (TTSUtils.class) {
                            mWaitingTextToSpeechIds.remove(utteranceId);
                            // With no pending utterance left, the engine is stopped, shut down and
                            // cleared, and ready is reset so that later calls queue until a new
                            // engine starts.
                            if (mWaitingTextToSpeechIds.size() == 0) {
                                // Errors while stopping are swallowed so the field is still
                                // cleared.
                                try {
                                    mTextToSpeechReady = false;
                                    mTextToSpeech.stop();
                                    mTextToSpeech.shutdown();
                                    mTextToSpeech = null;
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onStop(String utteranceId, boolean interrupted) {
                        // A flushed or stopped utterance also leaves the pending set.
                        onDone(utteranceId);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        // A failed utterance leaves the pending set just as a finished one does.
                        onDone(utteranceId);
                    }
                });
            }
            // A ready engine speaks at once under the lock; otherwise the action waits for onInit.
            if (mTextToSpeechReady) {
                runnable.run();
            } else {
                mWaitingRunnables.add(runnable);
            }
        } catch (Exception e) {
            // Any failure is logged and not rethrown, so callers never see an exception.
            Log.e(TTSUtils.class.getName(), "textToSpeech()", e);
        }
    }
}
