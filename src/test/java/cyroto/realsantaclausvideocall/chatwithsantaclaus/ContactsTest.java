/*
 * Drives the home screen's contact list and its add-contact form, with contacts written straight
 * through CallHistoryManager before the app starts and a fake MediaStore registered under the
 * "media" authority to answer the form's picture and video lookups. Helpers write a 24×30 PNG into
 * the app's files dir, open a fresh store for each check, and reach a row's views by scrolling the
 * RecyclerView first so the row has a bound holder. Each expected snackbar is read and then left
 * to time out before the next submit, so the next one is shown rather than queued.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.CallHistoryItem;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.CallHistoryManager;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.CallInfo;

/**
 * Native graphics gives Bitmap real pixel data, so compress writes a decodable PNG and the row
 * picture read back in the add test keeps its height of 30.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

    /** The phone's MediaStore: the file path of picture 7 and of video 42, and picture 7's bytes. */
    public static class Media extends ContentProvider {
        /**
         * Each test sets this before registering the provider; both query and openFile read it.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection and each matched row holds one value, so a
            // one-column projection is expected; any URI that matches neither branch gets an empty
            // cursor, which is how the tests produce picks with no file path.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Picture 7 is matched by its full item URI, while a video is matched only by a query
            // on the video collection with "_id=?" and id 42, so a document URI carrying id 43
            // finds no row.
            if (uri.toString().equals("content://media/external/images/media/7")) {
                cursor.addRow(new Object[]{picture.getPath()});
            } else if (uri.toString().equals("content://media/external/video/media")
                    && "_id=?".equals(selection) && args[0].equals("42")) {
                cursor.addRow(new Object[]{"/sdcard/Movies/hohoho.mp4"});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI and mode are ignored: every open serves the picture's bytes read-only.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Only query and openFile answer anything; the remaining overrides return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each call rewrites pic.png and returns its path; the 30 px height is what the add test later
     * reads back from the row's bitmap.
     */
    private static String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(24, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * A new manager per call means each assertion reads what is stored at that moment.
     */
    private static CallHistoryManager store() {
        CallHistoryManager store = new CallHistoryManager(RuntimeEnvironment.getApplication());
        store.open();
        return store;
    }

    /**
     * The video path is built from the name, so "Elf" stores "/sdcard/Elf.mp4"; number "555" and
     * type 0 are the same for every stored contact.
     */
    private static void store(String name) throws Exception {
        store().addContact(name, "555", "9", picture(), "/sdcard/" + name + ".mp4", 0);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row not laid out, so the scroll and the
     * looper run must come first.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The adapter gives the row's views its position as their id, so the icon is found by place. */
    private static View delete(RecyclerView list, int position) {
        // Child 1 of a row is the delete icon; the call-timer test taps child 0.
        return ((ViewGroup) row(list, position)).getChildAt(1);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_name)).getText().toString();
    }

    private static void assertSnackbar(Activity activity, int text) {
        // The 600 ms lets the snackbar be shown before its text is read.
        AppHost.idle(600);
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        AppHost.letSnackbarTimeOut();
    }

    /**
     * Stored contacts follow the three built-ins with the last stored first: Mrs Claus at 3, Elf
     * at 4. Only stored rows show the delete icon, and a delete takes effect only after the
     * dialog's positive button.
     */
    @Test
    public void listShowsBuiltInsThenStoredAndDeletesAStoredOneOnlyOnYes() throws Exception {
        store("Elf");
        store("Mrs Claus");
        OpningVctAct home = AppHost.startHome();
        RecyclerView list = home.findViewById(R.id.rv_lsit);
        String[] names = {"Santa Claus", "Eaton's Santa Claus", "Giant Santa Claus", "Mrs Claus", "Elf"};
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], name(list, i));
            assertEquals(i < 3 ? View.GONE : View.VISIBLE, delete(list, i).getVisibility());
        }

        delete(list, 3).performClick();
        // "No" must leave both the store at 2 and the adapter at 5.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        assertEquals(2, store().getAllContacts().size());
        assertEquals(5, list.getAdapter().getItemCount());

        delete(list, 3).performClick();
        // "Yes" removes Mrs Claus, so the adapter drops from 5 to 4 and Elf moves up to position
        // 3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("Elf", store().getAllContacts().get(0).getName());
        assertEquals(1, store().getAllContacts().size());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Elf", name(list, 3));
    }

    @Test
    public void tapOpensTheCallTimerAtThatContact() throws Exception {
        store("Elf");
        OpningVctAct home = AppHost.startHome();
        ((ViewGroup) row(home.findViewById(R.id.rv_lsit), 3)).getChildAt(0).performClick();
        AppHost.idle(500);
        Fragment timer = home.getSupportFragmentManager().findFragmentByTag(AppUtils.setTimeFragmentTag);
        assertEquals(3, timer.requireArguments().getInt("position", -1));
        assertEquals(3, CallInfo.selectedPosition);
    }

    /**
     * Submit checks picture, name, phone and video in that order, each missing one stopping at its
     * own snackbar with nothing stored. The picture pick returns MediaStore item 7, which Media
     * resolves to the written PNG's path; the video pick returns a media-documents URI carrying
     * kind video and id 42, which the query by _id resolves to /sdcard/Movies/hohoho.mp4.
     */
    @Test
    public void addChecksEachFieldInOrderThenStoresTheContactAndListsIt() throws Exception {
        String picture = picture();
        Media.picture = new File(picture);
        Robolectric.setupContentProvider(Media.class, "media");
        OpningVctAct home = AppHost.startHome();
        home.findViewById(R.id.iv_add_user).performClick();
        AppHost.idle(500);
        View form = home.getSupportFragmentManager().findFragmentById(R.id.container_body).requireView();
        View submit = form.findViewById(R.id.tv_submit);

        submit.performClick();
        assertSnackbar(home, R.string.please_select_image);
        form.findViewById(R.id.rv_user).performClick();
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // receiveResult hands the picked URI back as the gallery's reply would.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        submit.performClick();
        assertSnackbar(home, R.string.enter_user_name);
        ((EditText) form.findViewById(R.id.et_name)).setText("Rudolph");
        submit.performClick();
        assertSnackbar(home, R.string.enter_phone_number);
        ((EditText) form.findViewById(R.id.et_number)).setText("24122412");
        submit.performClick();
        assertSnackbar(home, R.string.please_select_video);
        // Three fields filled is still not enough: the store stays empty until a video is picked.
        assertEquals(0, store().getAllContacts().size());

        form.findViewById(R.id.tv_add_video).performClick();
        IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        // The video request goes out inside a chooser, so the GET_CONTENT intent is read from its
        // EXTRA_INTENT.
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("video/*", getContent.getType());
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.providers.media.documents/document/video%3A42")));
        submit.performClick();
        AppHost.idle(500);

        List<CallHistoryItem> rows = store().getAllContacts();
        assertEquals(1, rows.size());
        assertEquals("Rudolph", rows.get(0).getName());
        assertEquals("24122412", rows.get(0).getNumber());
        // The stored picture is the path Media returned, not the content URI that was picked.
        assertEquals(picture, rows.get(0).getImage());
        assertEquals("/sdcard/Movies/hohoho.mp4", rows.get(0).getVideoPath());
        assertEquals(0, rows.get(0).getType());
        // The form is popped after the save, leaving only the starting back-stack entry and an
        // empty container_body.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.container_body));

        RecyclerView list = home.findViewById(R.id.rv_lsit);
        // Three built-ins plus Rudolph make 4; a bitmap height of 30 shows the row loaded the
        // stored PNG file itself.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Rudolph", name(list, 3));
        ImageView pic = row(list, 3).findViewById(R.id.userPic);
        assertEquals(30, ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void picksThatGiveNoFilePathAreAskedForAgain() throws Exception {
        Media.picture = new File(picture());
        Robolectric.setupContentProvider(Media.class, "media");
        OpningVctAct home = AppHost.startHome();
        home.findViewById(R.id.iv_add_user).performClick();
        AppHost.idle(500);
        View form = home.getSupportFragmentManager().findFragmentById(R.id.container_body).requireView();
        // a picture from an app whose provider answers no query
        form.findViewById(R.id.rv_user).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://elsewhere/picture")));
        form.findViewById(R.id.tv_submit).performClick();
        assertSnackbar(home, R.string.please_select_image);

        // a video with no media row, one that is no document, and a document id without a kind
        String[] videos = {"content://com.android.providers.media.documents/document/video%3A43",
                "content://media/external/video/media/42",
                "content://com.android.providers.downloads.documents/document/42"};
        for (String video : videos) {
            // Each pass issues a new chooser request and answers it, so every URI goes through the
            // full pick path.
            form.findViewById(R.id.tv_add_video).performClick();
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.parse(video)));
            assertEquals(View.VISIBLE, form.findViewById(R.id.tv_add_video).getVisibility());
        }
    }
}
