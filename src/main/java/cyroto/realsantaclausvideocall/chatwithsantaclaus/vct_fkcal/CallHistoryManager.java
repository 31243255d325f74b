/*
 * Keeps the user's added Santas in one SQLite table, each row read back as a CallHistoryItem with
 * the id SQLite assigned. open() must run before the query, insert or delete methods, since they
 * all use the connection it stores.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the contacts the user added.
 */
public class CallHistoryManager extends SQLiteOpenHelper {
    private static final String TABLE = "contacts";
    /**
     * Null until open() runs.
     */
    private SQLiteDatabase db;

    public CallHistoryManager(Context context) {
        // Schema version 1; onUpgrade does nothing, so a later version bump keeps the old table as
        // it is.
        super(context, "santa_contacts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order fixes the indices getAllContacts reads, 0 for id through 6 for type.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " number TEXT, age TEXT, image TEXT, video TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /** In the order stored. */
    public List<CallHistoryItem> getAllContacts() {
        List<CallHistoryItem> contacts = new ArrayList<>();
        // Ordering by id, which AUTOINCREMENT makes rise with each insert, gives the order added;
        // try-with-resources closes the cursor even if a read throws.
        try (Cursor cursor = db.query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                CallHistoryItem item = new CallHistoryItem();
                item.setId(cursor.getInt(0));
                item.setName(cursor.getString(1));
                item.setNumber(cursor.getString(2));
                item.setAge(cursor.getString(3));
                item.setImage(cursor.getString(4));
                item.setVideoPath(cursor.getString(5));
                item.setType(cursor.getInt(6));
                contacts.add(item);
            }
        }
        return contacts;
    }

    public void addContact(String name, String number, String age, String image, String video, int type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("age", age);
        values.put("image", image);
        values.put("video", video);
        values.put("type", type);
        // The new row's id is not read back here; getAllContacts fills it in.
        db.insert(TABLE, null, values);
    }

    public void deleteContact(int id) {
        // The id is bound as a string argument; an id with no row deletes nothing.
        db.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }
}
