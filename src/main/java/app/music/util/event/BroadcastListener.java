/*
 * Three callbacks: progress with duration, the current Music, and a state string.
 */
package app.music.util.event;

import com.android.process.player.Music;

public interface BroadcastListener {
    void broadcastProgressValues(int progress, int duration);

    void broadcastMusic(Music music);

    void broadcastState(String state);
}
