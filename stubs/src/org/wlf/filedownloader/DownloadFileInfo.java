// Stand-in for wlf FileDownloader's DownloadFileInfo: one URL's download, its file, sizes and
// status code (org.wlf.filedownloader.base.Status).
package org.wlf.filedownloader;

public final class DownloadFileInfo {
    final String url;
    final String filePath;
    volatile int status;
    volatile long downloadedSize;
    volatile long fileSize = -1;
    volatile FileDownloader.Task task;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public long getFileSizeLong() {
        return fileSize;
    }
}
