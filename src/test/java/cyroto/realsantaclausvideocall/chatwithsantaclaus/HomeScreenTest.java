/*
 * Starts the app from its splash through AppHost and checks the home screen: a
 * VideoCallListFragment listing the three built-in contacts, the more-feature menu that unlocks
 * Call Santa, and the exit dialog opened by back.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.VideoCallListFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startShowsHomeWithTheCallList() {
        OpningVctAct home = AppHost.startHome();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(AppUtils.userContactFragmentTag)
                instanceof VideoCallListFragment);
        RecyclerView list = home.findViewById(R.id.rv_lsit);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.lin_menu_item).getVisibility());
    }

    @Test
    public void moreFeatureShowsTheMenuAndUnlocksCallSanta() {
        OpningVctAct home = AppHost.startHome();
        View callSanta = home.findViewById(R.id.lin_call_santa);
        home.findViewById(R.id.lin_more_feature).performClick();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lin_menu_item).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.container_small_body).getVisibility());

        callSanta.performClick();
        AppHost.idle(100);
        assertEquals(View.GONE, home.findViewById(R.id.lin_menu_item).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_small_body).getVisibility());
        assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());

        // The menu again: the list that call Santa stacked goes, the starting one stays.
        AppHost.tap(home, R.id.lin_more_feature);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        // A contact added now reloads the list left on the home screen alone.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(AppUtils.addUserKey));
        AppHost.idle(100);
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rv_lsit)).getAdapter().getItemCount());
    }

    @Test
    public void callSantaDoesNothingWhileLocked() {
        OpningVctAct home = AppHost.startHome();
        home.findViewById(R.id.lin_call_santa).performClick();
        AppHost.idle(100);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backOpensTheExitDialog() {
        OpningVctAct home = AppHost.startHome();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btnNegative).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + home.getPackageName()));

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(home.isFinishing());
    }
}
