package com.android.process.player;

import com.android.process.player.IPlayerStateCallback;
import com.android.process.player.Music;

interface IPlayer {
    void setPlaylist(in List<Music> musicList, boolean isPlay);

    void setPlayMode(String mode);

    void next();

    Music getCurrentMusic();

    boolean isPlaying();

    String getPlayState();

    List<Music> getPlaylist();

    int getPosition();

    void pause();

    void play();

    void stop();

    void seekTo(int msec);

    void previous();

    void playAt(int index);

    void removeCallback(IPlayerStateCallback callback);

    void addCallback(IPlayerStateCallback callback);
}
