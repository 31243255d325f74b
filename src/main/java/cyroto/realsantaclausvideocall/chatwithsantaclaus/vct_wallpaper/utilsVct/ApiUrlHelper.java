package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import android.content.Context;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

/**
 * The wallpaper server's base URL, ending in "/", from the base_url setting. A "base_url" system
 * property, where set, takes its place (the tests start the server stand-in on a free port).
 */
public class ApiUrlHelper {

    public static String getBaseUrl(Context context) {
        return System.getProperty("base_url", context.getString(R.string.base_url));
    }
}
