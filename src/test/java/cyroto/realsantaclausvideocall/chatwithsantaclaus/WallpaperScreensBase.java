package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    /**
     * The address of an image on a server that sends the first part of the image and then drops
     * the connection, as a connection lost midway does. It answers one request.
     */
    protected static String cutOffImage(String name) throws Exception {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket closing = listener; Socket client = closing.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(),
                        StandardCharsets.ISO_8859_1));
                while (!request.readLine().isEmpty()) {
                }
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.write(Files.readAllBytes(Paths.get("stubs", "wallpaperserver", "images", name)), 0, 0x100);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return "http://127.0.0.1:" + listener.getLocalPort() + "/images/" + name;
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
