/*
 * Receives the ChatEntry list that GifFetchTask delivers, empty on failure.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.ChatEntry;

public interface GifLoadCallback {
    void onEnd(ArrayList<ChatEntry> gifs);
}
