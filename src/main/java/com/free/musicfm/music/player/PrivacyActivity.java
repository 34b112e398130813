/*
 * A screen whose only own work is inflating the activity_privacy layout on creation; everything
 * else comes from BaseActivity.
 */
package com.free.musicfm.music.player;

import android.os.Bundle;

import com.free.musicfm.music.player.base.BaseActivity;

/**
 * Shows the privacy policy text; the back button (onButtonBack) closes it.
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
