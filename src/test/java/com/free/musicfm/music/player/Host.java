/*
 * Stands in for the Android system under Robolectric in the other tests: grants storage
 * permissions, creates the app's services by hand, gives every media source a fixed duration and
 * runs the main looper. startServices must follow setup of the screen that starts BindService.
 * waitFor is how tests wait on work from other threads, since its results land only when the
 * looper runs.
 */
package com.free.musicfm.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.process.player.PlayService;
import com.free.musicfm.music.player.player.BindService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric (what Android itself would do, and no more): answers the
 * storage permission request, creates the services the app starts or binds, gives the media
 * player the duration of what it plays, and runs the main looper.
 */
public final class Host {

    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Grants the permission that the activity asked for, as a user tapping "allow" would. */
    public static void allowRequestedPermission(Activity activity, int requestCode) {
        grantStorage();
        // Both permissions are reported as granted, entry for entry with the STORAGE array.
        activity.onRequestPermissionsResult(requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** Creates BindService (started by MainActivity) and hands it the PlayService it binds. */
    public static BindService startServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Every data source reports 180000 ms (three minutes) and no preparation delay, so a
        // player shows 03:00 as the total length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        PlayService playService = Robolectric.buildService(PlayService.class).create().get();
        // The PlayService binder is registered before BindService is created, so BindService's
        // bind request gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                playService.onBind(new Intent(app, PlayService.class)));
        // startCommand(0, 1) delivers a start with no flags and start id 1, as if the app had
        // started the service.
        BindService bindService = Robolectric.buildService(BindService.class).create().startCommand(0, 1).get();
        idle();
        return bindService;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with 25 ms sleeps give about 5 s before returning false; callers wrap the
        // result in assertTrue.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }
}
