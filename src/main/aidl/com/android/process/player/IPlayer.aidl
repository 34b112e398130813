package com.android.process.player;

import com.android.process.player.IPlayerStateCallback;
import com.android.process.player.Music;

interface IPlayer {
    void setPlaylist(in List<Music> musicList, boolean isPlay);

    void playUrl(String url);

    void previous();

    Music getCurrentMusic();

    boolean isPlaying();

    String getCurrentUrl();

    List<Music> getPlaylist();

    int getPosition();

    void pause();

    void play();

    void stop();

    void setPlayMode(int mode);

    void next();

    void seekTo(int position);

    void removeCallback(IPlayerStateCallback callback);

    void addCallback(IPlayerStateCallback callback);
}
