/*
 * Drives playback from outside the app's screens: notification broadcasts, the lock screen shown
 * on screen-off, and headset media-button presses. It also covers the alarm and date-change
 * broadcasts that start services and reset counters. The player tests start a three-song playlist
 * through PlaybackRecorder and read the results through PlayerManager's state and current song.
 * tearDown stops the recorder only when a test started it, because the service test never does.
 */
package com.android.process.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.music.player.PlayerManager;
import app.music.util.SharedPrefs;

import com.free.musicfm.music.player.Host;
import com.free.musicfm.music.player.LockActivity;
import com.free.musicfm.music.player.MainActivity;
import com.free.musicfm.music.player.R;
import com.free.musicfm.music.player.player.BindService;
import com.free.musicfm.music.player.player.TrackService;
import com.free.musicfm.music.player.utils.headset.HeadSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    private final PlaybackRecorder rec = new PlaybackRecorder();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        if (rec.bindService != null) rec.stop();
    }

    private String notificationTitle() {
        // Reads notification 1, inflates its RemoteViews into a throwaway FrameLayout and returns
        // the title it shows.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        View view = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    private void press(int times) {
        for (int i = 0; i < times; i++) {
            key(KeyEvent.KEYCODE_HEADSETHOOK);
        }
        // The presses only take effect once the looper has run 1100 ms past the last one, so the
        // counted action runs here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void notificationShowsTrackAndItsButtonsAct() {
        rec.start(3);
        assertEquals("Song 0", notificationTitle());
        // The state action toggles playback, so playing becomes paused.
        app.sendBroadcast(new Intent("com.android.musicfm.process.player.state"));
        Host.idle();
        assertEquals("_music_paused_", rec.state());
        app.sendBroadcast(new Intent("com.android.musicfm.process.player.next"));
        Host.idle();
        assertEquals("Song 1", notificationTitle());
        // Cancel pauses playback and removes notification 1.
        app.sendBroadcast(new Intent("com.android.musicfm.process.player.cancel"));
        Host.idle();
        assertEquals("_music_paused_", rec.state());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void screenOffOpensLockScreenOnlyWithSwitchOn() {
        rec.start(3);
        // With the lock-screen switch at its default, screen off starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        SharedPrefs.putValue(app, "key_lock_screen", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        // Builds the lock screen from the exact intent that was started.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, started).setup().get();
        TextView title = lock.findViewById(R.id.title);
        assertEquals("Song 0", title.getText().toString());
        lock.findViewById(R.id.next).performClick();
        Host.idle();
        assertEquals("Song 1", title.getText().toString());
        // One second of looper time lets the lock screen take the track's 180 s length as the seek
        // bar maximum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar seekBar = lock.findViewById(R.id.seekBar);
        assertEquals(180000, seekBar.getMax());
        seekBar.setProgress(90000);
        // Only the stop-tracking callback seeks; one second later the position is between 90 s and
        // 92 s.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(seekBar.getProgress() >= 90000 && seekBar.getProgress() < 92000);
        lock.findViewById(R.id.playState).performClick();
        Host.idle();
        assertEquals("_music_paused_", rec.state());

        View decor = lock.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A horizontal drag from x 5: moving to 50 leaves the screen up, and moving to 5000
        // finishes it, so only a long enough drag dismisses it.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 5, 0));
        assertFalse(lock.isFinishing());
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5000, 5, 0));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void headsetPressesActOnlyWithSwitchOn() {
        rec.start(3);
        // With the headset switch off, a press changes nothing.
        press(1);
        assertEquals("_music_playing_", rec.state());

        SharedPrefs.putValue(app, "key_head_set", true);
        // With it on, one press toggles pause and play, two skip forward and three go back, from
        // Song 1 to Song 0.
        press(1);
        assertEquals("_music_paused_", rec.state());
        press(1);
        assertEquals("_music_playing_", rec.state());
        press(2);
        assertEquals("Song 1", rec.current());
        press(3);
        assertEquals("Song 0", rec.current());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        // A down and an up together must count as one press, not two.
        assertEquals("one Next press moves one song", "Song 1", rec.current());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Song 0", rec.current());
    }

    /** A media key pressed and released once, as a headset or Bluetooth remote sends it. */
    private void key(int code) {
        // Each action goes straight to a new HeadSet receiver as an ACTION_MEDIA_BUTTON intent;
        // idling afterwards runs whatever the receiver posted.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            new HeadSet().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(action, code)));
        }
        Host.idle();
    }

    @Test
    public void mainStartsBindServiceAlarmStartsTrackServiceDateChangeResetsCounters() throws Exception {
        // Setting up MainActivity schedules a repeating alarm and starts BindService.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(60000L, alarm.getIntervalMs());
        assertEquals(BindService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Firing the alarm's PendingIntent is what starts TrackService.
        alarm.operation.send();
        Host.idle();
        assertEquals(TrackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        main.pause().stop().destroy();

        // A created TrackService receives the date change; the defaults of -1 in the reads below
        // prove both counters were written back as 0.
        Robolectric.buildService(TrackService.class).create();
        SharedPrefs.putValue(app, "_key_download_", 7);
        SharedPrefs.putValue(app, "_key_playlist_", 3);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        Host.idle();
        assertEquals(0, SharedPrefs.getInt(app, "_key_download_", -1));
        assertEquals(0, SharedPrefs.getInt(app, "_key_playlist_", -1));
    }
}
