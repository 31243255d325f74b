package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import android.content.Context;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

/**
 * The wallpaper server's base URL, ending in "/", from the base_url setting.
 */
public class ApiUrlHelper {

    public static String getBaseUrl(Context context) {
        return context.getString(R.string.base_url);
    }
}
