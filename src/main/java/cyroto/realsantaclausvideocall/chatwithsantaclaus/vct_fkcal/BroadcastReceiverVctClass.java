package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that CallTimerFragment sets and shows the incoming call.
 */
public class BroadcastReceiverVctClass extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent call = new Intent(context, RecVctPhoneAct.class);
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(call);
    }
}
