package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import android.app.Activity;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;

/**
 * Shows the interstitial when a screen opens, through the home screen that holds it.
 */
public class AdHelper {

    public AdHelper(Activity activity) {
        if (activity instanceof OpningVctAct) {
            ((OpningVctAct) activity).showInterstitialAd();
        }
    }
}
