/*
 * A splash screen that moves on to MainActivity only when two conditions hold: storage permission
 * is granted, and the remote switch config has allowed it or failed. onCreate starts the config
 * request, sends a stats request and checks permissions. Each path sets its flag and calls
 * scheduleJump, which restarts a single 3-second timer whose runnable checks both flags, so
 * whichever event comes last triggers the jump. The config also stores the media mode and the ad
 * switch. A forced-update flag instead copies the offline database to external storage, shows
 * ForcedUpdateDialog and leaves jumpToMain false.
 */
package com.free.musicfm.music.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ad.InterstitialAdManager;
import app.music.util.AppChecker;
import app.music.util.DataCache;
import app.music.util.LogUtil;
import app.music.util.MainHandler;
import app.music.util.SharedPrefs;
import app.network.CommonParams;
import app.network.HttpClient;
import app.network.ResultCallback;
import app.ui.ForcedUpdateDialog;

import com.free.musicfm.music.player.base.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set when both permissions are already held, or in onRequestPermissionsResult.
     */
    public boolean storagePermissionGranted = false;
    /**
     * Set true by a config response without a forced update or by a failed config request. It is
     * reset to false when the forced-update dialog is posted.
     */
    public boolean jumpToMain = false;
    public Handler delayHandler = new Handler();
    public Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // Both flags must be true when the timer fires. If one is still false nothing happens,
            // and the later event's scheduleJump starts the timer again.
            if (storagePermissionGranted && jumpToMain) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    public final void copyOfflineDatabase() {
        try {
            File dbFile = getDatabasePath("OFFLINE.db");
            // A copy is made only when the app's own OFFLINE.db already exists; otherwise the
            // method does nothing.
            if (dbFile != null && dbFile.exists()) {
                File sdDir = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath(), "data/.fdmusicfm");
                if (!sdDir.exists()) {
                    sdDir.mkdirs();
                }
                File outFile = new File(sdDir.getAbsolutePath(), "OFFLINE.db");
                // Any earlier copy in the external folder is deleted before the new one is
                // written.
                if (outFile.exists()) {
                    outFile.delete();
                }
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(dbFile);
                    outputStream = new FileOutputStream(outFile);
                    int len = 0;
                    byte[] buffer = new byte[2048];
                    // Copies in 2048-byte chunks until read returns -1, writing only the first len
                    // bytes of each read because the last chunk is usually shorter.
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failed close of the input still
                    // lets the output be closed.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestStoragePermission() {
        // Both READ and WRITE must be held. If either is missing, both are requested together
        // under code 1001, which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)

                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        } else {
            // With permissions already granted, the flag is set at once and the timer starts.
            storagePermissionGranted = true;
            scheduleJump();
        }
    }

    public final void loadRemoteConfig() {
        // The "_download_test_" preference forces downloads on; otherwise AppChecker decides.
        boolean downloadTest = SharedPrefs.getBoolean(this, "_download_test_", false);
        if (downloadTest) {
            DataCache.getInstance().setDownloadEnabled(true);
        } else {
            boolean enableDown = AppChecker.shouldEnableDownload(this);
            DataCache.getInstance().setDownloadEnabled(enableDown);
        }
        // 获取服务器sio配置
        final String url = "http://api.appserver.example/Publicapi/getSwitcs";
        HttpClient.getInstance().get(url, CommonParams.addCommonParams(null), "", new ResultCallback() {
            @Override
            public void onSuccess(final String response) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(response);
                                String loadType = json.optString("media_type");
                                DataCache.getInstance().setMode(loadType);
                                // ad
                                boolean needShowAdvert = json.optInt("ad_review") == 1;
                                if (needShowAdvert) {
                                    SharedPrefs.putValue(App.getInstance(), "_key_advert_", true);
                                    InterstitialAdManager.loadInterstitial(App.getInstance());
                                } else {
                                    LogUtil.logError("load AD Close");
                                    SharedPrefs.putValue(App.getInstance(), "_key_advert_", false);
                                }
                                // force update
                                boolean forceUpdate = json.optInt("forced_up") == 1;
                                // With no forced update, throwing JSONException sends control into
                                // the catch below, which restarts the jump timer. The same catch
                                // handles a response that is not valid JSON, so malformed config
                                // also lets the app move on.
                                if (!forceUpdate) {
                                    jumpToMain = true;
                                    throw new JSONException("jump to main");
                                } else {
                                    // For a forced update, the offline database is copied out
                                    // before the dialog is shown.
                                    copyOfflineDatabase();
                                }
                                final String message = json.optString("forced_desc");
                                final String packageName = json.optString("forced_package");
                                // The posted runnable clears jumpToMain again, so a timer already
                                // started by the permission path finds the flag false and does not
                                // jump.
                                MainHandler.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        jumpToMain = false;
                                        final ForcedUpdateDialog dialog = new ForcedUpdateDialog(SplashActivity.this);
                                        dialog.setPackageName(packageName);
                                        dialog.setMessage(message);
                                        dialog.show();
                                    }
                                });
                            } catch (JSONException exception) {
                                // Restarts the 3-second timer the same way scheduleJump does, with
                                // an extra check that jumpRunnable is not null.
                                MainHandler.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        jumpToMain = true;
                                        if (delayHandler != null && jumpRunnable != null) {
                                            delayHandler.removeCallbacks(jumpRunnable);
                                            delayHandler.postDelayed(jumpRunnable, 3000);
                                        }
                                    }
                                });
                                exception.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // A failed config request is treated like "no forced update": the app moves on
                // once permission is in place.
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        jumpToMain = true;
                        scheduleJump();
                    }
                });
            }
        });
    }

    /**
     * removeCallbacks first keeps at most one jump pending, and each call pushes the jump to 3
     * seconds after the latest event. The null check covers calls that arrive after onDestroy has
     * cleared delayHandler.
     */
    public final void scheduleJump() {
        if (delayHandler != null) {
            delayHandler.removeCallbacks(jumpRunnable);
            delayHandler.postDelayed(jumpRunnable, 3000);
        }
    }

    public final void reportStats() {
        final String baseUrl = "http://stats.tracker.example:8080?appid=YOUR_APP_ID";
        // No callback is passed, so the response is never read here.
        HttpClient.getInstance().get(baseUrl, CommonParams.addCommonParams(null), "", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while inflating the layout, including OutOfMemoryError, is logged, and the
        // calls below still run.
        try {
            setContentView(R.layout.activity_splash);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }
        // The config request goes out before the permission check; the jump waits for both,
        // whichever finishes first.
        loadRemoteConfig();
        reportStats();
        requestStoragePermission();
    }

    @Override
    public void onDestroy() {
        if (delayHandler != null && jumpRunnable != null) {
            delayHandler.removeCallbacks(jumpRunnable);
            // With delayHandler null, scheduleJump and the config catch skip posting after the
            // activity is destroyed.
            delayHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks only the request code and that two results came back, not their individual
        // values, before setting the flag and starting the timer.
        if (requestCode == 1001 && grantResults.length == 2) {
            storagePermissionGranted = true;
            scheduleJump();
        }
    }
}
