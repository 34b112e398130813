// Stand-in for wlf FileDownloader's FileDownloader: a small working downloader. Each URL is
// fetched over HttpURLConnection (so the JVM's http.proxyHost applies) on a background thread into
// the configured folder; a paused file resumes with a Range request. Records live in memory only.
// Status changes and progress reach the registered listeners on the main looper.
package org.wlf.filedownloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.base.Status;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileDownloader {
    private static FileDownloadConfiguration configuration;
    private static ExecutorService executor;
    private static final Map<String, DownloadFileInfo> files = new ConcurrentHashMap<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static void init(FileDownloadConfiguration config) {
        configuration = config;
        executor = Executors.newFixedThreadPool(config.taskSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "file-downloader");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /** Null for a URL never started; a completed file that is gone reports FILE_NOT_EXIST. */
    public static DownloadFileInfo getDownloadFile(String url) {
        DownloadFileInfo info = files.get(url);
        if (info != null && info.status == Status.DOWNLOAD_STATUS_COMPLETED && !new File(info.filePath).exists()) {
            info.status = Status.DOWNLOAD_STATUS_FILE_NOT_EXIST;
        }
        return info;
    }

    /** Starts or resumes a download; one already waiting or running is left alone. */
    public static void start(String url) {
        DownloadFileInfo info = files.get(url);
        if (info == null) {
            String name = Uri.parse(url).getLastPathSegment();
            if (name == null) {
                name = String.valueOf(url.hashCode());
            }
            info = new DownloadFileInfo(url, new File(configuration.downloadDir, name).getAbsolutePath());
            files.put(url, info);
        } else if (info.status >= Status.DOWNLOAD_STATUS_WAITING && info.status <= Status.DOWNLOAD_STATUS_DOWNLOADING) {
            return;
        }
        Task task = new Task(info);
        info.task = task;
        setStatus(info, Status.DOWNLOAD_STATUS_WAITING);
        executor.execute(task);
    }

    public static void pause(String url) {
        DownloadFileInfo info = files.get(url);
        if (info == null || info.task == null) {
            return;
        }
        Task task = info.task;
        task.stopped = true;
        // A task still queued never runs, so it is reported paused here.
        if (task.claimed.compareAndSet(false, true)) {
            setStatus(info, Status.DOWNLOAD_STATUS_PAUSED);
        }
    }

    /** Drops what was fetched so far and downloads the file again from its first byte. */
    public static void reStart(String url) {
        DownloadFileInfo info = files.get(url);
        if (info != null) {
            stop(info);
            new File(info.filePath).delete();
            info.status = Status.DOWNLOAD_STATUS_UNKNOWN;
        }
        start(url);
    }

    /**
     * The listener is never called in this stub, while FileDownloader reports a delete's success
     * or failure to it.
     */
    public static void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo info = files.remove(url);
        if (info == null) {
            return;
        }
        stop(info);
        if (deleteDownloadedFile) {
            new File(info.filePath).delete();
        }
    }

    /** The stopped task reports nothing more. */
    private static void stop(DownloadFileInfo info) {
        if (info.task != null) {
            info.task.stopped = true;
            info.task = null;
        }
    }

    private static void setStatus(final DownloadFileInfo info, final int status) {
        info.status = status;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : listeners) {
                    switch (status) {
                        case Status.DOWNLOAD_STATUS_WAITING:
                            l.onFileDownloadStatusWaiting(info);
                            break;
                        case Status.DOWNLOAD_STATUS_PREPARING:
                            l.onFileDownloadStatusPreparing(info);
                            break;
                        case Status.DOWNLOAD_STATUS_PREPARED:
                            l.onFileDownloadStatusPrepared(info);
                            break;
                        case Status.DOWNLOAD_STATUS_PAUSED:
                            l.onFileDownloadStatusPaused(info);
                            break;
                        case Status.DOWNLOAD_STATUS_COMPLETED:
                            l.onFileDownloadStatusCompleted(info);
                            break;
                    }
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static final class Task implements Runnable {
        final DownloadFileInfo info;
        volatile boolean stopped;
        final AtomicBoolean claimed = new AtomicBoolean();

        Task(DownloadFileInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            if (!claimed.compareAndSet(false, true)) {
                return;
            }
            // A stopped task may still be writing; the next one for the same file waits for it.
            synchronized (info) {
                if (stopped) {
                    paused();
                    return;
                }
                try {
                    download();
                } catch (final IOException e) {
                    if (stopped) {
                        paused();
                        return;
                    }
                    info.status = Status.DOWNLOAD_STATUS_ERROR;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnFileDownloadStatusListener l : listeners) {
                                l.onFileDownloadStatusFailed(info.url,
                                        info, new OnFileDownloadStatusListener.FileDownloadStatusFailReason(e));
                            }
                        }
                    });
                }
            }
        }

        private void download() throws IOException {
            setStatus(info, Status.DOWNLOAD_STATUS_PREPARING);
            File file = new File(info.filePath);
            file.getParentFile().mkdirs();
            long have = file.length();
            HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
            conn.setConnectTimeout(configuration.connectTimeout);
            conn.setReadTimeout(configuration.connectTimeout);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            long length = conn.getContentLengthLong();
            if (code == 416 && have > 0) {
                // Nothing is left past what is on disk: the file is whole.
                conn.disconnect();
                info.downloadedSize = have;
                info.fileSize = have;
                setStatus(info, Status.DOWNLOAD_STATUS_COMPLETED);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + info.url);
            }
            info.downloadedSize = have;
            info.fileSize = length < 0 ? -1 : have + length;
            setStatus(info, Status.DOWNLOAD_STATUS_PREPARED);
            info.status = Status.DOWNLOAD_STATUS_DOWNLOADING;
            byte[] buffer = new byte[16 * 1024];
            long lastTime = System.currentTimeMillis();
            long lastSize = have;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopped) {
                        paused();
                        return;
                    }
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= 200) {
                        progress((info.downloadedSize - lastSize) / 1.024f / (now - lastTime));
                        lastTime = now;
                        lastSize = info.downloadedSize;
                    }
                }
            } finally {
                conn.disconnect();
            }
            info.fileSize = info.downloadedSize;
            progress(0);
            setStatus(info, Status.DOWNLOAD_STATUS_COMPLETED);
        }

        private void paused() {
            if (info.task == this) {
                setStatus(info, Status.DOWNLOAD_STATUS_PAUSED);
            }
        }

        private void progress(final float speed) {
            final long remaining = info.fileSize < 0 || speed <= 0 ? -1
                    : (long) ((info.fileSize - info.downloadedSize) / 1024f / speed);
            post(new Runnable() {
                @Override
                public void run() {
                    for (OnFileDownloadStatusListener l : listeners) {
                        l.onFileDownloadStatusDownloading(info, speed, remaining);
                    }
                }
            });
        }
    }
}
