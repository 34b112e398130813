// Stand-in for wlf FileDownloader's DownloadConfiguration: only the InnerBuilder that the
// project's MyBuilder extends, keeping the extra request headers per URL.
package org.wlf.filedownloader;

import java.util.HashMap;
import java.util.Map;

public class DownloadConfiguration {

    public static class InnerBuilder {
        protected final Map<String, Map<String, String>> headers = new HashMap<>();

        public InnerBuilder replaceHeaderWithUrl(String url, String name, String value) {
            Map<String, String> urlHeaders = headers.get(url);
            if (urlHeaders == null) {
                urlHeaders = new HashMap<>();
                headers.put(url, urlHeaders);
            }
            urlHeaders.put(name, value);
            return this;
        }
    }
}
