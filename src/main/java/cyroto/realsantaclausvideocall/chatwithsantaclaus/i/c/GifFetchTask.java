/*
 * Downloads a JSON page on a background thread, turns each element of its HD_WALLPAPER array into
 * a ChatEntry, and hands the list to the callback on the main thread. Only urls[0] is read. A
 * failure anywhere drops the entries parsed so far, so the callback gets a whole page or nothing.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.i.c;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.ChatEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.GifLoadCallback;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;

/**
 * Fetches one page of GIFs; onEnd gets the page, or an empty list on failure.
 */
public class GifFetchTask extends AsyncTask<String, Void, ArrayList<ChatEntry>> {
    private final GifLoadCallback callback;

    public GifFetchTask(GifLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<ChatEntry> doInBackground(String... urls) {
        ArrayList<ChatEntry> gifs = new ArrayList<>();
        try {
            // getJsonFromUrl returns "" on a network failure, and parsing "" as a JSONObject
            // throws, which lands in the catch below.
            JSONArray array = new JSONObject(NavigationHelper.getJsonFromUrl(urls[0])).getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ChatEntry entry = new ChatEntry();
                entry.setId(json.getString("id"));
                entry.setImageUrl(json.getString("gif_image"));
                entry.setTags(json.getString("gif_tags"));
                entry.setTotalViews(json.getString("total_views"));
                entry.setTotalDownload(json.getString("total_download"));
                gifs.add(entry);
            }
        } catch (Exception e) {
            // Drops the partial list, so a key missing in a later element never yields a half
            // page.
            gifs.clear();
        }
        return gifs;
    }

    @Override
    protected void onPostExecute(ArrayList<ChatEntry> gifs) {
        // Runs on the main thread, so the callback may update views.
        callback.onEnd(gifs);
    }
}
