package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import android.app.Application;
import android.content.Context;

/**
 * The application. The ad network whose interstitial OpningVctAct shows is named by the
 * ad_network setting.
 */
public class KrnlAppVct extends Application {

    public String getAdNetwork(Context context) {
        return context.getString(R.string.ad_network);
    }
}
