/*
 * A plain holder for LrcDownloader: lrcUrl is the de-duplication key and gives the file name, and
 * musicId travels with the event.
 */
package app.music.core.common.lib.download.lrc;

/** One lyric file to fetch: the track it belongs to and the LRC URL. */
public class LrcDownloadTask {
    public String musicId;
    public String lrcUrl;

    public LrcDownloadTask(String musicId, String lrcUrl) {
        this.musicId = musicId;
        this.lrcUrl = lrcUrl;
    }
}
