package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import wallpaperserver.WallpaperServer;

/**
 * For the wallpaper screens' tests: the server stand-in, started on a free loopback port that the
 * app is pointed at, and the steps a user takes there.
 */
public abstract class WallpaperScreensBase {
    protected WallpaperServer server;
    protected String baseUrl;
    protected OpningVctAct home;

    @Before
    public void startServer() throws Exception {
        server = new WallpaperServer(Paths.get("stubs", "wallpaperserver"));
        server.start(0);
        baseUrl = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("base_url", baseUrl);
    }

    @After
    public void stopServer() {
        // so that no snackbar of this test is still current when the next one shows its first
        AppHost.letSnackbarTimeOut();
        server.stop();
        System.clearProperty("base_url");
    }

    /** Home, the menu, the wallpaper card: the drawer. */
    protected void open() {
        home = AppHost.startHome();
        AppHost.tap(home, R.id.lin_more_feature, R.id.btn_wallpaper);
    }

    protected void tap(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        AppHost.idle(100);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle(500);
    }

    protected String text(int id) {
        TextView view = home.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Runs the main looper, with short sleeps for the server's replies, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            AppHost.idle(50);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
