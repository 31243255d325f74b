/*
 * Checks whether the wallpaper server at ApiUrlHelper's base address answers at all, and reports
 * true or false to a LoadCallback. onStart runs on the main thread before the request; onEnd runs
 * on the main thread after the background check.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.i.c;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.LoadCallback;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.ApiUrlHelper;

/**
 * Checks that the wallpaper server answers at all; onEnd gets the result.
 */
public class ConnectionCheckTask extends AsyncTask<String, Void, Boolean> {
    private final String baseUrl;
    private final LoadCallback callback;

    public ConnectionCheckTask(Context context, LoadCallback callback) {
        // The address is read when the task is built, not when it runs.
        this.baseUrl = ApiUrlHelper.getBaseUrl(context);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl).openConnection();
            // Each timeout is 10 s, so a server that doesn't answer fails in about 10 to 20 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any HTTP status counts as an answer, so, for example, a 404 or 500 still gives true;
            // only an exception gives false.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            // Covers a bad address, no network, a refused connection and either timeout.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onEnd(result);
    }
}
