package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start example: the host's part, as a phone would do it. Starts the launcher activity under
 * Robolectric, lets the splash's 3 s pass, opens the screen it starts and writes a screenshot to
 * target/screens. The system property "taps" may name view ids (comma-separated) to tap in turn,
 * with a screenshot after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class,
                "cyroto.realsantaclausvideocall.chatwithsantaclaus.com.squareup.picasso");
        Activity splash = Robolectric.buildActivity(SplashVctAct.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(OpningVctAct.class, next).setup().get();
        settle();
        int shot = 0;
        screenshot(activity, shot++ + "-start");
        String taps = System.getProperty("taps", "");
        for (String name : taps.split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = activity.findViewById(id);
            if (view == null) {
                System.out.println("No view " + name + " on the screen");
                continue;
            }
            view.performClick();
            settle();
            screenshot(activity, shot++ + "-" + name);
        }
    }

    /** Lets posted work and short delays run, and background work finish, for a bounded time. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
