package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The Santa chosen for the scheduled call, shared by the timer, the incoming call and the video
 * call.
 */
public class CallInfo {
    public static String name;
    public static String number;
    public static Bitmap userBitmap;
    public static int selectedPosition;
    /** The chosen Santa's video: a raw resource for a built-in Santa, a file for an added one. */
    public static Uri videoUri;
}
