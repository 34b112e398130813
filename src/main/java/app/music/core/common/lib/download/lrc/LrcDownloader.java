/*
 * enqueue skips a URL already in pending; otherwise it starts an OkHttp call whose callback runs
 * on an OkHttp thread. There a successful body is saved, then finish clears the URL from pending
 * and, only when a file was written, posts the path and musicId to the main thread. pending is
 * locked on itself because enqueue and the callbacks run on different threads.
 */
package app.music.core.common.lib.download.lrc;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

import app.music.core.common.lib.util.event.LrcEventHelper;
import app.music.util.MainHandler;
import app.network.HttpClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches LRC files on OkHttp's threads into offline/lrc/<last URL segment> on external storage,
 * where PlayerActivity.getLrcCachePath looks, then tells LrcEventHelper on the main thread.
 * A URL already being fetched is not fetched again; a failed fetch leaves no file.
 */
public class LrcDownloader {
    public static LrcDownloader instance;
    public final HashSet<String> pending = new HashSet<>();

    public static synchronized LrcDownloader getInstance() {
        if (instance == null) {
            instance = new LrcDownloader();
        }
        return instance;
    }

    public void enqueue(final LrcDownloadTask task) {
        synchronized (pending) {
            // add returns false for a URL already in flight, so a repeated enqueue does nothing
            // and gets no event of its own.
            if (!pending.add(task.lrcUrl)) {
                return;
            }
        }
        Request request = new Request.Builder().url(task.lrcUrl).get().build();
        HttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(task, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String path = null;
                try {
                    if (response.isSuccessful()) {
                        // A non-2xx reply leaves path null. If save throws, path also stays null,
                        // finish still runs from the finally block, and the exception then reaches
                        // OkHttp.
                        path = save(task.lrcUrl, response.body().bytes());
                    }
                } finally {
                    response.close();
                    finish(task, path);
                }
            }
        });
    }

    /** Writes to a temporary name first, so a half-written file is never taken for a cached one. */
    public String save(String url, byte[] data) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "offline/lrc/");
        dir.mkdirs();
        // The name is what follows the last slash: a URL ending in /lyrics/42.lrc saves as 42.lrc,
        // written first as 42.lrc.tmp. With no slash, lastIndexOf gives -1 and the whole string is
        // used.
        File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
        File temp = new File(dir, file.getName() + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            throw new IOException("rename failed: " + file);
        }
        return file.getAbsolutePath();
    }

    public void finish(final LrcDownloadTask task, final String path) {
        synchronized (pending) {
            // Removed on every outcome, before the event, so a failed URL can be queued again.
            pending.remove(task.lrcUrl);
        }
        if (path == null) {
            return;
        }
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                LrcEventHelper.getInstance().postLrcDownloaded(path, task.musicId);
            }
        });
    }
}
