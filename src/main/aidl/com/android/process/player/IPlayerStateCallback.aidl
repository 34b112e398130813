package com.android.process.player;

import com.android.process.player.Music;

interface IPlayerStateCallback {
    void onMusicChanged(in Music music);

    void onProgress(int progress, int duration);

    void onStateChanged(String state);
}
