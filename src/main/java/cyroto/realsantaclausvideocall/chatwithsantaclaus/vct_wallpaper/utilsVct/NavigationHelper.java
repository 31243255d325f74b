/*
 * Wraps one Activity for the wallpaper screens, with an optional ActionListener that performAction
 * forwards to. The static getJsonFromUrl does a blocking GET and turns any failure into an empty
 * string, which callers such as GifFetchTask then fail to parse. formatCount shortens counts with
 * K, M and B suffixes, and the two window methods set flags on a Window the caller passes in.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.ActionListener;

/**
 * Shared helpers of the wallpaper screens: network state, HTTP GET, messages, count text, window
 * set-up, and handing a screen's actions to its listener.
 */
public class NavigationHelper {
    private final Activity activity;
    /**
     * Set only by the two-argument constructor, which performAction needs.
     */
    private ActionListener listener;

    public NavigationHelper(Activity activity) {
        this.activity = activity;
    }

    public NavigationHelper(Activity activity, ActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        return AppUtils.isNetworkConnected(activity);
    }

    public void performAction(int position, String action) {
        listener.onAction(position, action);
    }

    /** The body of a GET, or "" on any failure. */
    public static String getJsonFromUrl(String url) {
        // Blocks, so it runs off the main thread, as in GifFetchTask's doInBackground; on the main
        // thread Android throws NetworkOnMainThreadException, which the catch turns into "".
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 seconds to connect and 10 for each read, so a stalled server fails instead of
            // hanging.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getInputStream throws for HTTP statuses of 400 and up, so those also return "".
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Decodes as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            } finally {
                // Runs after the stream closes, on the return path and on any exception.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /** Short count text: 950 gives "950", 1500 gives "1.5K", 2000000 gives "2M". */
    public String formatCount(Double count) {
        String[] units = {"", "K", "M", "B"};
        double value = count;
        int unit = 0;
        // Stops at B: 5e12 becomes 5000B rather than a fifth unit.
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // One decimal in US locale, so the separator is a dot: 1234 gives 1.234, formatted as 1.2
        // and shown as 1.2K.
        String text = String.format(java.util.Locale.US, "%.1f", value);
        // Drops a trailing .0 so whole values read 2M, not 2.0M.
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    /** Lets the screen draw under a transparent status bar. */
    public void setStatusColor(Window window) {
        // setStatusBarColor only takes effect while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Keeps the content laid out full screen, behind the status bar. */
    public void applyWindowFlags(Window window) {
        // LAYOUT_STABLE keeps the content's insets fixed as the system bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
