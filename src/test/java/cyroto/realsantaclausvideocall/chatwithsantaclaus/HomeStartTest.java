/*
 * Starts the home activity through AppHost under Robolectric and checks what happens as it opens.
 * It checks that the stored language is applied and that a failed update check is only printed. It
 * checks that the interstitial retry counter grows on a doubling schedule and that permissions are
 * asked for in a fixed order. The permission tests take each pending request from the activity's
 * shadow and answer it with answer(), which hands back a result intent as the system's dialog
 * would. They then check which activity starts next. promptStillShows has to be set before a
 * denial is answered, because after a denial it decides whether the activity asks again.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/** What the home screen does as it starts. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
    /**
     * Extra keys of the permission-request intent. The activity's request carries the names under
     * NAMES, and an answer must carry NAMES and RESULTS as arrays of equal length.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void updateCheckFailsQuietlyLocaleAppliedAndBannerFallsThrough() {
        // commit() writes before it returns, so the language is in place before startHome reads
        // it; the locale assert below then expects German.
        RuntimeEnvironment.getApplication().getSharedPreferences("Language_Pref", Context.MODE_PRIVATE)
                .edit().putString("language", "de").commit();
        // System.err is swapped for a buffer only around the start, so the printed failure can be
        // searched without reaching the console. The PrintStream flushes on each write, so no text
        // is left waiting in it.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        OpningVctAct home = AppHost.startHome();
        // Restored straight after the start, so the asserts and later tests print to the real
        // stream.
        System.setErr(err);
        // The failure appears only as printed text: the activity still starts and the checks below
        // still pass.
        assertTrue(printed.toString().contains("InstallException"));
        assertEquals("de", home.getResources().getConfiguration().locale.getLanguage());
        // The loading text is hidden and the call list is shown, so the screen went on to its
        // list.
        assertEquals(View.GONE, home.findViewById(R.id.tct_loading).getVisibility());
        assertTrue(home.findViewById(R.id.rv_lsit).isShown());
    }

    @Test
    public void interstitialRetriesWithADoublingBackoffCappedAt64s() throws Exception {
        OpningVctAct home = AppHost.startHome();
        Field retries = OpningVctAct.class.getDeclaredField("retryCount");
        retries.setAccessible(true);
        // retryCount is read by reflection. The loop polls in 50 ms steps for up to 2.1 s until
        // the first retry moves it from 1 to 2, so the later waits are measured from that retry
        // and not from the start.
        for (int waited = 0; waited < 2100 && retries.getInt(home) == 1; waited += 50) {
            AppHost.idle(50);
        }
        assertEquals(2, retries.getInt(home));
        // The second wait is about 4 s, double the first. The count is still 2 after 3900 ms and
        // becomes 3 after 150 ms more.
        AppHost.idle(3900);
        assertEquals(2, retries.getInt(home));
        AppHost.idle(150);
        assertEquals(3, retries.getInt(home));
        // Four more doublings of 8, 16, 32 and 64 s take the count from 3 to 7.
        AppHost.idle(8000 + 16000 + 32000 + 64000);
        assertEquals(7, retries.getInt(home));
        // A further 64 s, not 128 s, gives the eighth retry, so the delay stops growing at 64 s.
        AppHost.idle(64000);
        assertEquals(8, retries.getInt(home));
    }

    /** Answers the home screen's open permission request as the system does; returns the next one. */
    private static IntentForResult answer(OpningVctAct home, IntentForResult asked, boolean grant) {
        // On a grant the results array stays zero-filled, which equals PERMISSION_GRANTED, and the
        // names are also granted on the application's shadow so later permission checks see them.
        String[] names = asked.intent.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(home.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // receiveResult hands the answer back to the activity under the request's own code. The
        // activity started next is returned so the caller can see whether another request
        // followed.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** Whether the system would still show the prompt for the permission after a denial. */
    private static void promptStillShows(OpningVctAct home, String permission, boolean shows) {
        // Sets what shouldShowRequestPermissionRationale returns. A false value after a denial is
        // how the platform reports "don't ask again".
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(permission, shows);
    }

    @Test
    public void storageFirstThenCameraEachAskedAgainOnDenialUntilDeniedForGood() {
        OpningVctAct home = AppHost.startHome();
        // The first thing the activity starts is the READ_EXTERNAL_STORAGE request, under code
        // 1234.
        IntentForResult storage = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1234, storage.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, storage.intent.getStringArrayExtra(NAMES)[0]);
        promptStillShows(home, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // With the rationale still showing, a denied storage request is asked again under the same
        // code.
        storage = answer(home, storage, false);
        assertEquals(1234, storage.requestCode);
        // Granting storage moves on to the camera, which is asked for under code 21.
        IntentForResult camera = answer(home, storage, true);
        assertEquals(21, camera.requestCode);
        assertEquals(Manifest.permission.CAMERA, camera.intent.getStringArrayExtra(NAMES)[0]);
        promptStillShows(home, Manifest.permission.CAMERA, true);
        camera = answer(home, camera, false);
        assertEquals(21, camera.requestCode);
        // Denied with "don't ask again": nothing more is asked, what is left is the splash's start
        // of the home screen.
        promptStillShows(home, Manifest.permission.CAMERA, false);
        assertFalse(answer(home, camera, false).intent.hasExtra(NAMES));
    }

    @Test
    public void storageDeniedForGoodIsNotAskedAgainAndTheCallListAsksForAudioThenStorage() {
        OpningVctAct home = AppHost.startHome();
        IntentForResult storage = shadowOf(home).getNextStartedActivityForResult();
        // No rationale is set for storage here, so this denial is treated as final and the next
        // started activity carries no permission names.
        assertFalse(answer(home, storage, false).intent.hasExtra(NAMES));

        // The call-Santa card asks for RECORD_AUDIO first. Granting it is followed at once by a
        // WRITE_EXTERNAL_STORAGE request.
        AppHost.tap(home, R.id.lin_more_feature, R.id.lin_call_santa);
        IntentForResult audio = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Manifest.permission.RECORD_AUDIO, audio.intent.getStringArrayExtra(NAMES)[0]);
        IntentForResult write = answer(home, audio, true);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, write.intent.getStringArrayExtra(NAMES)[0]);
    }
}
