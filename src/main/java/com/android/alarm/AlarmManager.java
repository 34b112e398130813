/*
 * Alarms share one action and differ by request code id. The receiver registered at run time reads
 * the id back and passes it to the static callback, if one is set.
 */
package com.android.alarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

/**
 * Repeating alarms through the system AlarmManager. Each alarm is a broadcast to a receiver
 * registered at run time, which hands its id to the one callback.
 */
public class AlarmManager {

    public interface AlarmCallback {
        void onAlarm(Context context, int id);
    }

    private static final String ACTION_ALARM = "com.android.alarm.ACTION_ALARM";

    private static AlarmCallback callback;
    private static Context appContext;

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback != null) callback.onAlarm(context, intent.getIntExtra("id", 0));
        }
    };

    public static void setAlarmCallback(AlarmCallback alarmCallback) {
        callback = alarmCallback;
    }

    public static void scheduleAlarm(Context context, int id, long interval) {
        // An identity check on the application context: the first call, when appContext is null,
        // registers the receiver, and later calls from the same app skip it.
        if (appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            appContext.registerReceiver(receiver, new IntentFilter(ACTION_ALARM));
        }
        // ELAPSED_REALTIME does not wake the device. With an interval of 60000, the first
        // broadcast is due a minute after this call and then every minute; scheduling an id again
        // replaces its alarm.
        getSystemManager().setRepeating(android.app.AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval, getOperation(id));
    }

    public static void cancelAlarm(int id) {
        // Before any scheduleAlarm there is no context, so this does nothing.
        if (appContext != null) getSystemManager().cancel(getOperation(id));
    }

    private static android.app.AlarmManager getSystemManager() {
        return (android.app.AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getOperation(int id) {
        Intent intent = new Intent(ACTION_ALARM).setPackage(appContext.getPackageName()).putExtra("id", id);
        // Request code id plus FLAG_UPDATE_CURRENT gives one PendingIntent per id.
        return PendingIntent.getBroadcast(appContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
