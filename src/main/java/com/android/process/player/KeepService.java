/*
 * A service that only stays started: it refuses binding and asks the system to recreate it after
 * its process is killed.
 */
package com.android.process.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by PlayService so that its process keeps a started service.
 */
public class KeepService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
