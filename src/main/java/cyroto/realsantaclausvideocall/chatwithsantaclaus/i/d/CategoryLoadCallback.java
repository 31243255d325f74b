/*
 * Receives the start of a wallpaper load and its end, with a status string and the CallEntry list.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallEntry;

public interface CategoryLoadCallback {
    void onStart();

    void onEnd(String status, ArrayList<CallEntry> wallpapers);
}
