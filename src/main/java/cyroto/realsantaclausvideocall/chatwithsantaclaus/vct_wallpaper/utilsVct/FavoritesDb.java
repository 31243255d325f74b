package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.CallEntry;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.data.model.ChatEntry;

/**
 * SQLite store of wallpaper lists: the offline copy of a grid (list "catlist", by category) and the
 * favourite wallpapers and GIFs (list "favourite"). A row is keyed by its list and the entry's id;
 * ids are unique across wallpapers and GIFs.
 */
public class FavoritesDb extends SQLiteOpenHelper {
    private static final String TABLE = "wallpapers";
    private static final String FAVOURITES = "favourite";

    public FavoritesDb(Context context) {
        super(context, "santa_wallpapers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (list TEXT, id TEXT, cat_id TEXT, image TEXT, tags TEXT,"
                + " total_views TEXT, total_download TEXT, gif INTEGER, PRIMARY KEY (list, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        getWritableDatabase();
    }

    /** Opens the connection anew, so that it reads what other connections have stored since. */
    public void refreshData() {
        close();
        openDatabase();
    }

    /** Adds the wallpaper to the list, or replaces its row there. */
    public void addWallpaper(CallEntry entry, String list) {
        ContentValues values = new ContentValues();
        values.put("list", list);
        values.put("id", entry.getId());
        values.put("cat_id", entry.getCategory());
        values.put("image", entry.getImageUrl());
        values.put("tags", entry.getTags());
        values.put("total_views", entry.getTotalViews());
        values.put("total_download", entry.getTotalDownloads());
        values.put("gif", 0);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The list's wallpapers of one category, in the order stored. */
    public ArrayList<CallEntry> getWallpapers(String list, String catId) {
        return wallpapers("list = ? AND cat_id = ?", new String[]{list, catId});
    }

    public void removeWallpapers(String list, String catId) {
        getWritableDatabase().delete(TABLE, "list = ? AND cat_id = ?", new String[]{list, catId});
    }

    public void addFavorite(CallEntry entry) {
        addWallpaper(entry, FAVOURITES);
    }

    public void addFavorite(ChatEntry entry) {
        ContentValues values = new ContentValues();
        values.put("list", FAVOURITES);
        values.put("id", entry.getId());
        values.put("image", entry.getImageUrl());
        values.put("tags", entry.getTags());
        values.put("total_views", entry.getTotalViews());
        values.put("total_download", entry.getTotalDownload());
        values.put("gif", 1);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(String id) {
        getWritableDatabase().delete(TABLE, "list = ? AND id = ?", new String[]{FAVOURITES, id});
    }

    public boolean isFavorite(String id) {
        try (Cursor cursor = getWritableDatabase().query(TABLE, new String[]{"id"}, "list = ? AND id = ?",
                new String[]{FAVOURITES, id}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** The favourite wallpapers, in the order they were liked. */
    public ArrayList<CallEntry> getFavoriteWallpapers() {
        return wallpapers("list = ? AND gif = 0", new String[]{FAVOURITES});
    }

    /** A GIF's counts, wherever it is stored. */
    public void updateCounts(String id, String views, String downloads) {
        ContentValues values = new ContentValues();
        values.put("total_views", views);
        values.put("total_download", downloads);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    /** A wallpaper's view count and category, wherever it is stored. */
    public void updateWallpaperStats(String id, String views, String category) {
        ContentValues values = new ContentValues();
        values.put("total_views", views);
        values.put("cat_id", category);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    private ArrayList<CallEntry> wallpapers(String where, String[] args) {
        ArrayList<CallEntry> entries = new ArrayList<>();
        try (Cursor cursor = getWritableDatabase().query(TABLE,
                new String[]{"id", "cat_id", "image", "tags", "total_views", "total_download"},
                where, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                CallEntry entry = new CallEntry();
                entry.setId(cursor.getString(0));
                entry.setCategory(cursor.getString(1));
                entry.setImageUrl(cursor.getString(2));
                entry.setTags(cursor.getString(3));
                entry.setTotalViews(cursor.getString(4));
                entry.setTotalDownloads(cursor.getString(5));
                entries.add(entry);
            }
        }
        return entries;
    }
}
