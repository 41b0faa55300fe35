/*
 * Runs the audio playback stack under Robolectric. AudioUtil and RadioUtil start
 * AudioPlayerService with command intents. The tests pull the ACTION_SET intent from the
 * application's started services, build the service with it and deliver it by hand. They then idle
 * the main looper so that state broadcasts reach AudioReceiver subclasses and
 * AudioPlayerStatusBar. Phone call states pause and resume playback, the status bar follows the
 * broadcast status, and MediaButtonReceiver turns key and noisy-audio intents into service
 * actions.
 */
package fr.quavero.api.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.views.AudioPlayerStatusBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Audio player service, its receivers and the status bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class AudioPlayerServiceTest {

    /**
     * The Robolectric application, whose shadow records the service starts made through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playsTheItemAndPausesDuringAPhoneCall() {
        String url = "http://127.0.0.1/song.mp3";
        // Robolectric's MediaPlayer can only prepare sources it has media info for; this one lasts
        // 60000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioPlayerStatusBar statusBar = new AudioPlayerStatusBar(activity);
        activity.setContentView(statusBar);
        // Collects the status of each state update, so the last entry is the current status.
        final List<Integer> statuses = new ArrayList<>();
        new AudioReceiver() {
            @Override
            protected void onReceiveUpdate(Bundle infos) {
                statuses.add(infos.getInt(AudioPlayerService.EXTRA_STATUS));
            }
        }.register(activity, false);

        AudioUtil.startAudio(activity, new AudioItem().setUrl(url).setTitle("Song").setArtist("Band").setDefaultCover(android.R.drawable.ic_media_play));
        // If no ACTION_SET intent was started, getNextStartedService returns null and the loop
        // fails on a null command.
        Intent command;
        do {
            // The receivers ask the service for its state first.
            command = shadowOf(app).getNextStartedService();
        } while (!AudioPlayerService.ACTION_SET.equals(command.getAction()));
        // buildService(...).create() runs only onCreate, so the command is delivered with an
        // explicit onStartCommand call using start id 1.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class, command).create().get();
        service.onStartCommand(command, 0, 1);
        // Idling lets the player's callbacks and the state broadcasts run before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(AudioPlayerService.STATUS_PLAYING), statuses.get(statuses.size() - 1));
        assertEquals("Song", ((TextView) statusBar.findViewById(R.id.title)).getText().toString());

        // Ringing pauses playback, and going back to idle below resumes it; each change is read as
        // the last status after idling.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(AudioPlayerService.STATUS_PAUSED), statuses.get(statuses.size() - 1));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(AudioPlayerService.STATUS_PLAYING), statuses.get(statuses.size() - 1));
    }

    @Test
    public void radioPlaylistOffersTheNextRadio() {
        String url = "http://127.0.0.1/jazz";
        // Only the jazz item, the one being started, is given media info so it can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        RadioItem jazz = new RadioItem();
        jazz.setUrl(url);
        RadioItem news = new RadioItem();
        news.setUrl("http://127.0.0.1/news");
        final List<Boolean> hasNext = new ArrayList<>();
        new AudioReceiver() {
            @Override
            protected void onReceiveUpdate(Bundle infos) {
                hasNext.add(infos.getBoolean(AudioPlayerService.EXTRA_HAS_NEXT));
            }
        }.register(app, false);

        // jazz is the current item and [jazz, news] the playlist, so a next item exists and
        // EXTRA_HAS_NEXT is true in the last update.
        RadioUtil.startRadio(app, jazz, new ArrayList<>(Arrays.asList(jazz, news)));
        Intent command;
        do {
            command = shadowOf(app).getNextStartedService();
        } while (!AudioPlayerService.ACTION_SET.equals(command.getAction()));
        Robolectric.buildService(AudioPlayerService.class, command).create().get().onStartCommand(command, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(hasNext.get(hasNext.size() - 1));
    }

    @Test
    public void statusBarShowsAnItemWithNoDefaultCover() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioPlayerStatusBar statusBar = new AudioPlayerStatusBar(activity);
        activity.setContentView(statusBar);

        AudioItem talk = new AudioItem().setUrl("http://127.0.0.1/talk.mp3").setTitle("Talk");
        // The state broadcast is sent directly, with no service running, so only the status bar's
        // handling is exercised; the cast picks the Parcelable overload of putExtra.
        app.sendBroadcast(new Intent(AudioPlayerService.ACTION_STATE_UPDATED)
                .putExtra(AudioPlayerService.EXTRA_AUDIO_ITEM, (Parcelable) talk)
                .putExtra(AudioPlayerService.EXTRA_STATUS, AudioPlayerService.STATUS_PLAYING));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Talk", ((TextView) statusBar.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, statusBar.findViewById(R.id.progressBar).getVisibility());

        // While the item loads, the spinner shows.
        app.sendBroadcast(new Intent(AudioPlayerService.ACTION_STATE_UPDATED)
                .putExtra(AudioPlayerService.EXTRA_AUDIO_ITEM, (Parcelable) talk)
                .putExtra(AudioPlayerService.EXTRA_STATUS, AudioPlayerService.STATUS_PREPARING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, statusBar.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void mediaButtonsBecomeServiceCommands() {
        MediaButtonReceiver receiver = new MediaButtonReceiver();
        // Both presses take their times from one base, so the second lands exactly 100 ms after
        // the first.
        long now = SystemClock.uptimeMillis() + 10000;
        receiver.onReceive(app, button(now, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(AudioPlayerService.ACTION_TOGGLE_PLAY_PAUSE, shadowOf(app).getNextStartedService().getAction());

        // A second press within 300 ms skips to the next item.
        receiver.onReceive(app, button(now + 100, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(AudioPlayerService.ACTION_NEXT, shadowOf(app).getNextStartedService().getAction());

        // ACTION_AUDIO_BECOMING_NOISY, sent for example when headphones are unplugged, becomes a
        // pause command.
        receiver.onReceive(app, new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(AudioPlayerService.ACTION_PAUSE, shadowOf(app).getNextStartedService().getAction());
    }

    /**
     * Builds a media button intent carrying one key-down event whose down time and event time are
     * both the given time.
     */
    private static Intent button(long time, int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0));
    }
}
