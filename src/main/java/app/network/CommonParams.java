/*
 * Builds the shared query parameters for requests: fixed app version and package values, the SIM's
 * country code, the device locale, and the download and media modes from DataCache.
 */
package app.network;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.music.util.DataCache;

import com.free.musicfm.music.player.base.App;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CommonParams {
    public static String mcc;
    public static Map<String, String> addCommonParams(Map<String,String> map) {
        // A non-null map is filled in place and returned, overwriting any keys with the same
        // names.
        if(map==null) map = new HashMap<>();
        map.put("version","4");
        map.put("versionName","1.3");
        map.put("package","com.free.musicfm.music.player");
        map.put("mcc",getMcc());
        map.put("lang",Locale.getDefault().getLanguage());
        map.put("country",Locale.getDefault().getCountry());
        map.put("download_key", DataCache.getInstance().isDownloadMode()?"1":"0");
        map.put("media_type", DataCache.getInstance().getMode());
        map.put("pageSize","150");
        Log.e("Map.put",DataCache.getInstance().isDownloadMode()+"-"+DataCache.getInstance().getMode()+"//"+map);
        return map;
    }

    /**
     * Returns the first three characters of the SIM operator code, e.g. "310260" gives "310"; a
     * missing service or a shorter code throws and yields "", which is cached like any other
     * result.
     */
    public static String getMcc(){
        if(mcc!=null) return mcc;
        try {
            TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            mcc = tm.getSimOperator().substring(0,3);
        }catch (Exception e){
            mcc = "";
        }
        return mcc;
    }
}
