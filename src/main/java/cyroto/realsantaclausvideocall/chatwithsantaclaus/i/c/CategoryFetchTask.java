/*
 * Fetches one page of wallpapers in the background and reports to a CategoryLoadCallback on the
 * main thread. onStart comes before the request, through onPreExecute. The page is parsed into
 * CallEntry objects from the "HD_WALLPAPER" array and then handed to onEnd. Any failure drops the
 * whole page rather than part of it.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.i.c;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.CategoryLoadCallback;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;

/**
 * Fetches one page of wallpapers; onEnd gets "1" and the page, or "0" and an empty list.
 */
public class CategoryFetchTask extends AsyncTask<String, Void, String> {
    private final CategoryLoadCallback callback;
    /**
     * Filled on the background thread and handed to onEnd afterwards. The same list object is
     * passed on, so each task must be run only once.
     */
    private final ArrayList<CallEntry> wallpapers = new ArrayList<>();

    public CategoryFetchTask(CategoryLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only the first URL passed to execute is used.
            JSONArray array = new JSONObject(NavigationHelper.getJsonFromUrl(urls[0])).getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                CallEntry entry = new CallEntry();
                // getString throws for any missing key, so one incomplete entry fails the whole
                // page.
                entry.setId(json.getString("id"));
                entry.setCategory(json.getString("cat_id"));
                entry.setImageUrl(json.getString("wallpaper_image"));
                entry.setTags(json.getString("wallpaper_tags"));
                entry.setTotalViews(json.getString("total_views"));
                entry.setTotalDownloads(json.getString("total_download"));
                wallpapers.add(entry);
            }
            return "1";
        } catch (Exception e) {
            // Clearing drops entries parsed before the failure, so onEnd gets either a full page
            // or nothing.
            wallpapers.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        // The same list object goes to every caller; WallpaperItemFragment copies from it with
        // addAll.
        callback.onEnd(status, wallpapers);
    }
}
