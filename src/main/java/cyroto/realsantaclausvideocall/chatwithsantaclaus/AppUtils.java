/*
 * Holds app-wide constants and two device checks that the activities call. The constants are ad
 * unit ids for the AdMob and AppLovin SDKs, the SharedPreferences file names and keys, the share
 * text, and the tags used for fragments and back-stack entries. The tag fields get their values in
 * the static initializer when the class first loads, so any reader sees them set.
 * isNetworkConnected reports whether an active network is connected. The store check walks the
 * installed apps for one fixed package name.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class AppUtils {

    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example+Studio";

    public static String adMobAppId = "YOUR_ADMOB_APP_ID";
    /**
     * adUnitMain is the AdMob unit for the start screen's banner. The AppLovin ids below serve the
     * fallback banner and the interstitial.
     */
    public static String adUnitMain = "YOUR_ADMOB_AD_UNIT_ID_MAIN";
    public static String adUnitSecond = "YOUR_ADMOB_AD_UNIT_ID_SECOND";
    public static String adUnitThird = "YOUR_ADMOB_AD_UNIT_ID_THIRD";

    public static String applovinBannerUnitId = "YOUR_APPLOVIN_BANNER_AD_UNIT_ID";
    public static String applovinInterstitialUnitId = "YOUR_APPLOVIN_INTERSTITIAL_AD_UNIT_ID";

    public static String appName = "Santa Video Call";

    /**
     * Each tag is passed both as the fragment tag and as the back-stack entry name by the
     * activity's fragment helpers.
     */
    public static String userContactFragmentTag;
    public static String setTimeFragmentTag;
    public static String mainWallpaperTag;
    public static String wallByCategoryTag;
    public static String gifWallpaperTag;
    public static String wallDetailsTag;
    public static String gifDetailsTag;
    public static String favouriteWallpaperTag;
    public static String saveFullVideoTag;
    public static String recentTag;
    public static String settingTag;


    public static String addUserKey = "Add_User";
    /**
     * Names the SharedPreferences file where the start screen keeps its policychat flag.
     */
    public static String prefsName = "My_Pref";
    public static String recordPrefsName = "Record_Pref";
    /**
     * Ends in the store's id query prefix, so a package name appended to it completes the link.
     */
    public static String shareMessage = "Ha Ha Ha!! Santa Claus Video Call, Wallpaper and Ringtone check out this app at: https://play.google.com/store/apps/details?id=";

    static {
        userContactFragmentTag = "UserContactFrgmnt";
        setTimeFragmentTag = "SetTimeFrgmnt";
        mainWallpaperTag = "MainWlpAct";
        wallByCategoryTag = "WallByCatFrgmnt";
        gifWallpaperTag = "GIFWlpAct";
        wallDetailsTag = "WallDetailsFrgmnt";
        gifDetailsTag = "GIFsDetailsWlpFrgmnt";
        favouriteWallpaperTag = "FavouriteWlpAct";
        saveFullVideoTag = "SaveFullVdoAct";
        recentTag = "RecentAct";
        settingTag = "SettingAct";
    }



    /**
     * Returns false when there is no active network, because getActiveNetworkInfo yields null
     * then. Otherwise it returns isConnected, so a network that is still connecting counts as
     * offline.
     */
    public static boolean isNetworkConnected(Context mContext) {
        final ConnectivityManager connMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public static boolean isSamsungStoreInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        // Linear walk over the installed list that returns true on the first case-insensitive
        // match. It returns false when nothing matches, including when the list is empty.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase("com.sec.android.app.samsungapps")) {
                return true;
            }
        }
        return false;
    }
}
