/*
 * Builds and starts intents for opening the player, sharing the app and opening web or store
 * links, plus small string helpers. openUrl turns a bare package name into a store details URL. It
 * sends store URLs to the store app when that app is enabled, and otherwise to the first app the
 * package manager reports for the link. All link paths end in startActivitySafely, which adds a
 * new-task flag for non-activity contexts and swallows start failures.
 */
package app.music.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.free.musicfm.music.player.PlayerActivity;

import java.util.List;
import java.util.Random;

public final class IntentUtil {

    public static String generateRandomString() {
        final String characters = "qwertyuiopasdfghjklzxcvbnm"
                + "QWERTYUIOPASDFGHJKLZXCVBNM"
                + "0123456789";
        char[] signature = new char[32];
        Random random = new Random();
        // Each of the 32 characters is drawn independently from the 62 letters and digits above,
        // so repeats are allowed.
        for (int signatureindex = 0; signatureindex < signature.length; signatureindex++) {
            signature[signatureindex] = characters.charAt(random.nextInt(characters.length()));
        }
        return new String(signature);
    }

    /**
     * Opens the player screen; the context may be the application, hence a new task.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareApp(Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        // The link comes from toPlayStoreUrl, which prepends the store details prefix to the
        // package id.
        intent.putExtra(Intent.EXTRA_TEXT, "I'm listening to music on Music Plus. Check it out. Here is the link:" + toPlayStoreUrl("com.free.musicfm.music.player"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isPlayStoreUrl(String playStoreUrl) {
        return playStoreUrl.startsWith("https://play.google.com/store/apps/details?id=");
    }

    public static String formatDuration(long duration) {
        if(duration == 0l) {
            return "00:00";
        }
        // The input is in milliseconds, and hours are taken modulo one day, so 25 hours prints as
        // 01. For 3,725,000 ms this gives hours 1, minutes 2 and seconds 5, printed as "01:02:05".
        long hours = (duration % (1000l * 60l * 60l * 24l)) / (1000l * 60l * 60l);
        long minutes = (duration % (1000l * 60l * 60l)) / (1000l * 60l);
        long seconds = (duration % (1000l * 60l)) / (1000l);

        // Under one hour the hours part is dropped, so 65,000 ms gives "01:05".
        if (hours <= 0l) { //mm:ss
            return new StringBuilder().append(minutes <= 9l ? ("0"+minutes) : minutes).append(":").append(seconds <= 9l ? ("0"+seconds) : seconds).toString();
        } else { //hh:mm:ss
            return new StringBuilder().append(hours <= 9l ? ("0"+hours) : hours).append(":").append(minutes <= 9l ? ("0"+minutes) : minutes).append(":").append(seconds <= 9l ? ("0"+seconds) : seconds).toString();
        }
    }

    public static boolean isEmpty(String input) {
        if (input == null) {
            return true;
        }
        return input.length() == 0;
    }

    public static void openInPlayStore(Context context, String googlePlaySchemeUrl, Intent intent) {
        // Rewrites the https details URL to the market scheme and pins the intent to the store
        // app's package. A URL without that prefix passes through unchanged.
        String marketUrl = googlePlaySchemeUrl.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
        intent.setPackage("com.android.vending");
        intent.setData(Uri.parse(marketUrl));
        startActivitySafely(context, intent);
    }

    public static void openUrl(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Any string not starting with "http" is taken as a package id, so "com.example.app"
        // becomes the store details URL.
        String completeUrl = toPlayStoreUrl(url);
        if (isPlayStoreUrl(completeUrl)) {
            final boolean isGooglePlayEnabled = IntentUtil.isPlayStoreEnabled(context);
            if(isGooglePlayEnabled) {
                IntentUtil.openInPlayStore(context, completeUrl, intent);
            } else {
                IntentUtil.openUrlWithIntent(context, completeUrl, intent);
            }
        } else {
            IntentUtil.openUrlWithIntent(context, completeUrl, intent);
        }
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                // An application or service context needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity. setFlags replaces any flags already on the intent.
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            // Failures such as no matching activity are printed and swallowed, so callers get no
            // signal.
            e.printStackTrace();
        }
    }

    public static String toPlayStoreUrl(final String playStoreSchemeUrl) {
        String playStoreUrl = playStoreSchemeUrl;
        if (!playStoreUrl.startsWith("http")) {
            playStoreUrl = "https://play.google.com/store/apps/details?id=" + playStoreSchemeUrl;
        }
        return playStoreUrl;
    }

    public static boolean isPlayStoreEnabled(Context context) {
        boolean isGooglePlayEnabled = false;
        final String googlePlayPackage = "com.android.vending";
        try {
            PackageManager pm = context.getPackageManager();
            // Throws IllegalArgumentException when the store package isn't installed, and the
            // catch below turns that into false.
            int appState = pm.getApplicationEnabledSetting(googlePlayPackage);
            if (appState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || appState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                isGooglePlayEnabled = true;
            }
        } catch (Exception e) {
        }
        return isGooglePlayEnabled;
    }

    public static void openUrlWithIntent(Context context, String url, Intent intent) {
        intent.setData(Uri.parse(url));
        final String packageName = findHandlingPackage(context, intent);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        startActivitySafely(context, intent);
    }

    public static String findHandlingPackage(Context context, Intent intent) {
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, 0);
        // Picks the package of the first resolved activity. With no handler it returns null, and
        // the intent stays implicit.
        return handlers.size() > 0 ? handlers.get(0).activityInfo.packageName : null;
    }
}
