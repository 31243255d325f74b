/*
 * Drives the home screen's menu cards through AppHost taps and checks the results through
 * Robolectric shadows. It covers the settings card's record switch, share, store, rate and about
 * entries, and the scripted chat behind its policy dialog. It also covers the recordings grid read
 * from the public Movies folder and the wallpaper card with no network. Each test starts from
 * AppHost.startHome and opens the menu with lin_more_feature before tapping a card. A card counts
 * as closed when its views can no longer be found or the back stack is back to one entry. The
 * helpers read whatever views are current, so they only work while their card is showing.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.CmrVctAct;

/** The menu's cards, reached from the home screen as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @Test
    public void recordSwitchShareStoreRateAboutAndBack() {
        OpningVctAct home = AppHost.startHome();
        AppHost.tap(home, R.id.lin_more_feature, R.id.setting_app_linear);

        // Turning the switch on writes isRecord as true into the record preferences file at once.
        AppHost.tap(home, R.id.switch_vdo);
        assertTrue(home.getSharedPreferences(AppUtils.recordPrefsName, Context.MODE_PRIVATE)
                .getBoolean("isRecord", false));

        // Share sends the share message with the package name appended in EXTRA_TEXT. The store
        // and rate entries are checked only by the data Uri of the intent they start.
        AppHost.tap(home, R.id.ll_share_app);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(AppUtils.shareMessage + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        AppHost.tap(home, R.id.ll_more_store);
        assertEquals(AppUtils.developerUrl, shadowOf(home).getNextStartedActivity().getDataString());
        AppHost.tap(home, R.id.ll_rate_us);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString()
                .endsWith("details?id=" + home.getPackageName()));

        // About opens a dialog with the policy text, and its okay button dismisses it.
        AppHost.tap(home, R.id.ll_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.fack_policy),
                ((TextView) about.findViewById(R.id.textDesc)).getText().toString());
        about.findViewById(R.id.tv_okay).performClick();
        assertFalse(about.isShowing());

        // Back closes the settings card, so the switch is gone. Reopening the card reads the saved
        // preference, and the switch shows as checked.
        AppHost.tap(home, R.id.img_back);
        assertNull(home.findViewById(R.id.switch_vdo));
        AppHost.tap(home, R.id.setting_app_linear);
        assertTrue(((CompoundButton) home.findViewById(R.id.switch_vdo)).isChecked());
    }

    /**
     * Types the text and taps send as a user would. Replies come later, so callers idle before
     * reading them.
     */
    private static void send(OpningVctAct home, String text) {
        ((EditText) home.findViewById(R.id.txt_view_msg_txt)).setText(text);
        AppHost.tap(home, R.id.send_msg_txt);
    }

    /**
     * Scrolls first and then idles, because findViewHolderForAdapterPosition only finds rows that
     * are laid out. It then reads Santa's text view in that row.
     */
    private static String santaLine(OpningVctAct home, int position) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        AppHost.idle(100);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.text_chat_you)).getText().toString();
    }

    /**
     * The chat shows its prompts as alert dialogs, so the prompt is the message of the latest one.
     */
    private static String prompt() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void policyUntilAcceptedScriptedRepliesPromptsAndCall() {
        // The host plays the chat's message sound as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The media info above gives every source a 300 ms length, so the message sound can play
        // and end within the waits below.
        OpningVctAct home = AppHost.startHome();
        AppHost.tap(home, R.id.lin_more_feature, R.id.btn_fake_chat);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.fack_chat_policy),
                ((TextView) policy.findViewById(R.id.textDesc)).getText().toString());
        // Cancelling the policy opens nothing. The chat stays closed until the policy's okay
        // button is pressed.
        policy.cancel();
        AppHost.tap(home, R.id.btn_fake_chat);
        assertNull(home.findViewById(R.id.send_msg_txt));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okay).performClick();
        AppHost.idle(100);

        RecyclerView list = home.findViewById(R.id.recyclerView);
        // An empty send only shows a toast and adds no row, so the list keeps its one opening row.
        send(home, "");
        assertEquals("Empty Message", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        // After 350 ms only the user's row has been added, making 2 rows. Santa's reply is read at
        // position 2 once more time has passed.
        send(home, "hi");
        AppHost.idle(350);
        assertEquals(2, list.getAdapter().getItemCount());
        AppHost.idle(50);
        assertEquals("What's your name ?", santaLine(home, 2));
        // Each send adds two rows, the user's and then Santa's. The name is row 3, and the reply
        // that uses the name is row 4.
        send(home, "Rudolf");
        AppHost.idle(500);
        assertTrue(santaLine(home, 4).contains("Rudolf"));
        // Answers 3 to 11 each get their reply within the 500 ms wait, which fills rows 5 to 22.
        for (int i = 3; i <= 11; i++) {
            send(home, "answer " + i);
            AppHost.idle(500);
        }
        // the last answer and the next send within the reply's delay
        send(home, "answer 12");
        send(home, "bye");
        // The rating prompt is already showing before any idle, right after the second of the two
        // quick sends.
        assertEquals("Rate your experience and leave a comment.", prompt());
        AppHost.idle(500);
        // After the idle, Santa's row 24 starts with the same rating line followed by an opening
        // quote.
        assertTrue(santaLine(home, 24).startsWith("Rate your experience and leave a comment. \""));
        // Once the script has ended, any send asks whether to replay. Accepting clears the chat
        // back to its one opening row, and the script starts again from the name question.
        send(home, "more");
        assertEquals("Do you want to Replay Chat ?", prompt());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        send(home, "hello again");
        AppHost.idle(500);
        assertEquals("What's your name ?", santaLine(home, 2));
        // The refresh icon asks the same replay question without a send.
        AppHost.tap(home, R.id.img_chat_refresh);
        assertEquals("Do you want to Replay Chat ?", prompt());

        // Back closes the chat. Tapping the chat card again shows no new dialog, so a policy that
        // was accepted once is not asked again.
        AppHost.tap(home, R.id.iv_back);
        assertNull(home.findViewById(R.id.send_msg_txt));
        Dialog last = ShadowDialog.getLatestDialog();
        AppHost.tap(home, R.id.btn_fake_chat);
        assertTrue(ShadowDialog.getLatestDialog() == last);
        // The call icon starts CmrVctAct with position set to true and closes the chat. The back
        // stack keeps its one entry.
        AppHost.tap(home, R.id.img_call);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(CmrVctAct.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getBooleanExtra("position", false));
        assertNull(home.findViewById(R.id.send_msg_txt));
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** The host's media scanner: hands each scanned file back as a file Uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerHost {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Only paths[0] is answered, so a scan of several paths gets a single callback.
            callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    /**
     * Opens the recordings card and waits, for up to 100 rounds of 50 ms, until the grid has cells
     * or the empty text shows. It sleeps as well as idling so that work on other threads can
     * finish.
     */
    private static OpningVctAct openRecorded() throws InterruptedException {
        OpningVctAct home = AppHost.startHome();
        AppHost.tap(home, R.id.lin_more_feature, R.id.ll_more_app);
        View empty = home.findViewById(R.id.rel_text);
        GridView grid = home.findViewById(R.id.gridView);
        for (int i = 0; i < 100 && grid.getChildCount() == 0 && !empty.isShown(); i++) {
            Thread.sleep(50);
            AppHost.idle(50);
        }
        return home;
    }

    /**
     * Clicks the first child of the grid cell at that index, which opens the player, and returns
     * the Uri string the VideoView was given.
     */
    private static String open(OpningVctAct home, int cell) {
        GridView grid = home.findViewById(R.id.gridView);
        ((ViewGroup) grid.getChildAt(cell)).getChildAt(0).performClick();
        AppHost.idle(100);
        return shadowOf((VideoView) home.findViewById(R.id.video)).getVideoURIString();
    }

    @Test
    public void noRecordingsShowTheEmptyText() throws InterruptedException {
        // With nothing in the Movies folder, the empty text shows, and btn_back closes the card.
        OpningVctAct home = openRecorded();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rel_text).getVisibility());
        AppHost.tap(home, R.id.btn_back);
        assertNull(home.findViewById(R.id.gridView));
    }

    @Test
    @Config(shadows = ScannerHost.class)
    public void recordingsNewestFirstPlayInALoopAndShare() throws Exception {
        // Recordings are read from the app's folder under the public Movies directory. mkdirs has
        // to succeed, so the folder must not exist yet.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                AppUtils.appName);
        assertTrue(folder.mkdirs());
        // Modified times one minute apart make b.mp4 the oldest and a.mp4 the newest, so the
        // expected order follows time and not name.
        String[] names = {"b.mp4", "c.mp4", "a.mp4"}; // oldest to newest
        for (int i = 0; i < 3; i++) {
            File file = new File(folder, names[i]);
            assertTrue(file.createNewFile() && file.setLastModified(1_600_000_000_000L + i * 60_000L));
        }
        OpningVctAct home = openRecorded();
        // Cell 2, the last one, is the oldest file, b.mp4, so the grid shows the newest first;
        // cell 0 is a.mp4.
        assertTrue(open(home, 2).endsWith("/b.mp4"));
        AppHost.tap(home, R.id.ll_back);
        String newest = open(home, 0);
        assertEquals(new File(folder, "a.mp4").getAbsolutePath(), newest);

        VideoView video = home.findViewById(R.id.video);
        // The test calls the prepared listener with its own MediaPlayer. The screen must set
        // looping on that player and start the video.
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping() && video.isPlaying());

        AppHost.tap(home, R.id.ll_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(new File(newest)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // ll_back leaves the player and btn_back leaves the grid.
        AppHost.tap(home, R.id.ll_back, R.id.btn_back);
        assertNull(home.findViewById(R.id.gridView));
    }

    @Test
    public void wallpapersOfflineShowAToastAndOpenNothing() {
        OpningVctAct home = AppHost.startHome();
        // With no active network, the wallpaper card only shows a toast. The back stack keeps its
        // one entry, so no wallpaper screen was added.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost.tap(home, R.id.lin_more_feature, R.id.btn_wallpaper);
        assertEquals("please check your network connection !!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }
}
