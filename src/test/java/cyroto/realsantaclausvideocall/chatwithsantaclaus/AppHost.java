package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The host's part for tests: starts the app from its launcher, as a phone would. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the splash, lets its 3 s pass and opens the home screen it starts. */
    public static OpningVctAct startHome() {
        Robolectric.setupContentProvider(PicassoProvider.class,
                "cyroto.realsantaclausvideocall.chatwithsantaclaus.com.squareup.picasso");
        SplashVctAct splash = Robolectric.buildActivity(SplashVctAct.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OpningVctAct.class.getName(), next.getComponent().getClassName());
        OpningVctAct home = Robolectric.buildActivity(OpningVctAct.class, next).setup().get();
        idle(100);
        return home;
    }

    /**
     * Lets a shown snackbar time out (under 3 s here, with its animations). Material keeps a
     * snackbar that waits behind another one only weakly, so a garbage collection meanwhile drops
     * it; the tests let each one go first.
     */
    public static void letSnackbarTimeOut() {
        idle(4000);
    }

    /** Runs what the main looper has due within the given time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Taps the views with the given ids in turn, letting the main looper run after each. */
    public static void tap(android.app.Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            idle(100);
        }
    }
}
