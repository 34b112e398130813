/*
 * Sets up the app process: it stores the Application as a static instance, starts analytics and
 * configures the file downloader, but in the process named "com.free.musicfm.music.player:play" it
 * returns right after super.onCreate. getProcessName finds the current process name by matching
 * its pid against the running-process list. onTrimMemory passes memory pressure on to Glide's
 * caches.
 */
package com.free.musicfm.music.player.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;

import app.analytics.AnalyticsInitializer;
import app.music.util.LogUtil;

import java.io.File;
import java.util.List;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class App extends MultiDexApplication {

    /**
     * Assigned only in onCreate of a process other than the play process, so getInstance and
     * getContext return null before that and in the play process.
     */
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Scans running processes for the entry whose pid equals this process's pid and whose name is
     * non-empty. It returns "" when the list is null or nothing matches; "" never equals the
     * play-process name, so onCreate then does the full setup.
     */
    public final String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.pid == android.os.Process.myPid() && !TextUtils.isEmpty(info.processName)) {
                return info.processName;
            }
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // ignore if play music process
        String processName = getProcessName(this);
        // The play process skips every step below, including setting instance.
        if (processName.equals("com.free.musicfm.music.player:play")) {
            return;
        }

        LogUtil.logError("--- app onCreate");
        instance = this;

        // instance is already set when the analytics initializer runs.
        new AnalyticsInitializer().initialize(this);

        // File Downloader
        try {
            // A failure here is printed and swallowed, so the app still starts without a
            // configured downloader.
            initFileDownloader();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    public final void initFileDownloader() throws Exception {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(this);
        // Downloads go into a "musicBox/" folder at the root of external storage.
        builder.configFileDownloadDir(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "musicBox/");
        builder.configDownloadTaskSize(3);
        builder.configRetryDownloadTimes(10);
        builder.configDebugMode(false);
        // 25000 ms gives a 25-second connect timeout; retries are set to 10 and task size to 3.
        builder.configConnectTimeout(25000);
        FileDownloader.init(builder.build());
    }

}
