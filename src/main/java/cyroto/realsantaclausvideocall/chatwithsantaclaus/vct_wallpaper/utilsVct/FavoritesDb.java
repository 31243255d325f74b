package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import android.content.Context;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.ChatEntry;

// SKELETON (issue 2): compiles only; the wallpapers issue writes it.
public class FavoritesDb {

    public FavoritesDb(Context context) {
    }

    public void openDatabase() {
    }

    public void addWallpaper(CallEntry entry, String table) {
    }

    public ArrayList<CallEntry> getWallpapers(String table, String catId) {
        return new ArrayList<>();
    }

    public void removeWallpapers(String table, String catId) {
    }

    public void addFavorite(CallEntry entry) {
    }

    public void addFavorite(ChatEntry entry) {
    }

    public void removeFavorite(String id) {
    }

    public boolean isFavorite(String id) {
        return false;
    }

    public void updateCounts(String id, String views, String downloads) {
    }

    public void updateWallpaperStats(String id, String views, String category) {
    }

    public void refreshData() {
    }
}
