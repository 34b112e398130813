// Stand-in for wlf FileDownloader's FileDownloadConfiguration: the download folder, how many files
// download at once and the connect timeout. Retry count and debug mode are accepted and unused.
package org.wlf.filedownloader;

import android.content.Context;

public final class FileDownloadConfiguration {
    final String downloadDir;
    final int taskSize;
    final int connectTimeout;

    FileDownloadConfiguration(Builder builder) {
        downloadDir = builder.downloadDir;
        taskSize = builder.taskSize;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private String downloadDir;
        private int taskSize = 2;
        private int connectTimeout = 15000;

        public Builder(Context context) {
        }

        public Builder configFileDownloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        public Builder configDownloadTaskSize(int taskSize) {
            this.taskSize = taskSize;
            return this;
        }

        public Builder configRetryDownloadTimes(int retryTimes) {
            return this;
        }

        public Builder configDebugMode(boolean debug) {
            return this;
        }

        public Builder configConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
