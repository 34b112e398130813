// Stand-in for wlf FileDownloader's DownloadConfiguration: only the InnerBuilder that the
// project's MyBuilder extends; the extra request header it is given is not kept.
package org.wlf.filedownloader;

public class DownloadConfiguration {

    public static class InnerBuilder {
        public InnerBuilder replaceHeaderWithUrl(String url, String name, String value) {
            return this;
        }
    }
}
