// Stand-in for wlf FileDownloader's OnDeleteDownloadFileListener: the app always passes null, so
// the stand-in declares no callbacks.
package org.wlf.filedownloader.listener;

public interface OnDeleteDownloadFileListener {
}
