/*
 * Throttles ads: shouldShowAd returns true on the first call, then once each randomized gap has
 * passed.
 */
package app.ad;

import java.util.Random;

public class AdTimer {
    public static long intervalMs = 30*1000;
    public static long lastShownTime = 0;
    public static long nextIntervalMs = 0;

    public static boolean shouldShowAd(){
        if ((System.currentTimeMillis() - lastShownTime ) > nextIntervalMs ){
            // A show records the current time and draws the next gap: 30000 ms plus 0 to 14999 ms.
            lastShownTime = System.currentTimeMillis();
            //随机下次时间 15s
            nextIntervalMs = (intervalMs + new Random().nextInt(15*1000));
            return true;
        }else {
            return false;
        }
    }
}
