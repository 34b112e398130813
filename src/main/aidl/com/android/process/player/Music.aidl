package com.android.process.player;

parcelable Music;
