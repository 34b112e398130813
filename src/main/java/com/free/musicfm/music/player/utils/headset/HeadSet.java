/*
 * Turns headset media-button broadcasts into single, double and triple click callbacks. Each
 * hook-button release raises the shared click count, and the first one posts a DelayedKeyTask to
 * run one second later; that task maps the count to message 1, 2 or 3 and resets it, and the
 * handler calls the matching callback method. Next and previous releases skip the count and send
 * messages 2 and 3 at once. The count and callback are static, so all HeadSet objects share them.
 */
package com.free.musicfm.music.player.utils.headset;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.Timer;

public final class HeadSet extends BroadcastReceiver {

    public static HeadSet instance;
    /**
     * Built with the no-argument Handler constructor, so messages and the delayed task run on the
     * Looper of the thread that constructs the HeadSet; that thread must have a Looper.
     */
    public Handler handler;
    /**
     * Hook releases seen in the current one-second window; zero means no window is open, so the
     * next release starts one.
     */
    public static int clickCount = 0;

    public static HeadSetCallback callback;

    public interface HeadSetCallback {
        void onSingleClick();

        void onTripleClick();

        void onDoubleClick();
    }

    public static int setClickCount(int clickCount) {
        HeadSet.clickCount = clickCount;
        return HeadSet.clickCount;
    }

    public static int getClickCount() {
        return HeadSet.clickCount;
    }

    public HeadSet() {
        // the created timer is never used
        new Timer();
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                try {
                    // Message codes are 1 single, 2 double and 3 triple; other codes are ignored,
                    // and with no callback set the message is dropped.
                    if (message.what == 1) {
                        if (getCallback() != null)
                            getCallback().onSingleClick();
                    } else if (message.what == 2) {
                        if (getCallback() != null)
                            getCallback().onDoubleClick();
                    } else if (message.what == 3) {
                        if (getCallback() != null)
                            getCallback().onTripleClick();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static HeadSetCallback getCallback() {
        return HeadSet.callback;
    }

    /**
     * Writes the static field, so this replaces the callback for every instance, not just this
     * one.
     */
    public void setCallback(final HeadSetCallback headsetCallback) {
        callback = headsetCallback;
    }

    public void clearCallback() {
        callback = null;
    }

    public static HeadSet getInstance() {
        if (instance == null) {
            synchronized (HeadSet.class) {
                if (instance == null) {
                    instance = new HeadSet();
                }
            }
        }
        return instance;
    }

    /**
     * Runs one second after the first release, so every press within that second is counted
     * together. Example: three releases give count 3, message 3 and onTripleClick; five also give
     * message 3, since the last branch takes any count of 3 or more.
     */
    public class DelayedKeyTask implements Runnable {
        @Override
        public void run() {
            try {
                if (getClickCount() == 1) {
                    if (handler != null) handler.sendEmptyMessage(1);
                } else if (getClickCount() == 2) {
                    if (handler != null) handler.sendEmptyMessage(2);
                } else if (getClickCount() >= 3) {
                    if (handler != null) handler.sendEmptyMessage(3);
                }

                setClickCount(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                // If the extra is missing, keyEvent is null and getKeyCode throws a
                // NullPointerException, which the outer catch prints.
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    clickCount++;
                    // Only the release that opens the window posts the task; later releases just
                    // raise the count it will read.
                    if (clickCount == 1) {
                        DelayedKeyTask pendingTask = new DelayedKeyTask();
                        handler.postDelayed(pendingTask, 1000L);
                    }
                } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // Next and previous buttons reuse the double and triple click messages; like
                    // the hook, only their release counts.
                    if (handler != null) handler.sendEmptyMessage(2);
                } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (handler != null) handler.sendEmptyMessage(3);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this class by component name with AudioManager so media-button broadcasts are
     * routed to it; failures are printed, not thrown.
     */
    public void registerMediaButton(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ComponentName receiverComponent = new ComponentName(context.getPackageName(), HeadSet.class.getName());
            audioManager.registerMediaButtonEventReceiver(receiverComponent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterMediaButton(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ComponentName receiverComponent = new ComponentName(context.getPackageName(), HeadSet.class.getName());
            audioManager.unregisterMediaButtonEventReceiver(receiverComponent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
