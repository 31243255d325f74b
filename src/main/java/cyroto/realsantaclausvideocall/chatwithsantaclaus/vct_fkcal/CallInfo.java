package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.graphics.Bitmap;

/**
 * The Santa chosen for the scheduled call, shared by the timer, the incoming call and the video
 * call.
 */
public class CallInfo {
    public static String name;
    public static String number;
    public static Bitmap avatar;
    public static Bitmap userBitmap;
    public static int selectedPosition;
}
