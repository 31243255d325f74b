/*
 * Shows a full-screen, swipeable pager over the shared CryptoConfig.wallpapers list, opening at
 * the "pos" argument, with buttons to save, set as wallpaper, share and mark a favorite. Each
 * button first passes checkStoragePermission, then calls NavigationHelper.performAction, which
 * reaches the listener built in initViews; that listener starts a DownloadWallpaperTask for the
 * image at the pager's current index. The task stores the image in the public Downloads folder,
 * then saves, sets or shares it, and a fresh save also starts a WallpaperCountTask.
 * WallpaperCountTask fetches a download count from the API, writes it into the list entry, updates
 * the label and stores stats in FavoritesDb. Every lookup indexes the same static list, so it must
 * already hold the requested index when this fragment's view is created.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.ActionListener;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.ApiUrlHelper;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.AdHelper;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.CryptoConfig;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.FavoritesDb;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;

public class WallpaperDetailsFragment extends Fragment {

    View rootView;
    String apiUrl;
    RelativeLayout backgroundLayout;
    LinearLayout downloadButton, setButton, shareButton;
    LikeButton likeButton;
    ImageView closeButton;
    TextView tagsText, downloadsText;
    ViewPager pager;
    /**
     * Index into CryptoConfig.wallpapers of the first page to show. Only initViews reads it; later
     * code uses pager.getCurrentItem() instead.
     */
    int position;
    NavigationHelper helper;
    FavoritesDb db;

    /**
     * Returns true when the permission is granted, or when it is missing below Android M, where
     * there is no runtime request. On M and later a missing permission is requested and false is
     * returned, so the caller skips its action.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 102 is the request code that onRequestPermissionsResult checks for.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            } else return true;
        } else return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request are ignored.
        if (requestCode != 102)
            return;

        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        }
    }

    /**
     * Called once from onCreateView. The order of steps matters: fetchDownloadCount needs helper
     * and apiUrl, and refreshLikeState and the click handlers need pager, so each is assigned
     * before first use.
     */
    private void initViews(View rootView) {

        // On Lollipop and later, the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // "pos" picks the entry in CryptoConfig.wallpapers to open. Without arguments it stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("pos", 0);
        }
        // Base prefix for the api.php queries in fetchDownloadCount and in the save branch of
        // DownloadWallpaperTask.
        apiUrl=ApiUrlHelper.getBaseUrl(getActivity());
        db = new FavoritesDb(getActivity());
        new AdHelper(getActivity());

        // The position argument is not read here. The image always comes from the page shown when
        // the action runs. An unknown action key does nothing.
        helper = new NavigationHelper(getActivity(), new ActionListener() {
            @Override
            public void onAction(int position, String action) {

                switch (action) {
                    // The click key differs from the task's action: the task receives "save",
                    // which is the value its dialog text and onPostExecute check for.
                    case "prnk_wall_download":
                        new DownloadWallpaperTask("save")
                                .execute(CryptoConfig.wallpapers.get(pager.getCurrentItem()).getImageUrl());
                        break;

                    case "set":
                        new DownloadWallpaperTask("set")
                                .execute(CryptoConfig.wallpapers.get(pager.getCurrentItem()).getImageUrl());
                        break;
                    case "prnk_share":
                        new DownloadWallpaperTask("prnk_share")
                                .execute(CryptoConfig.wallpapers.get(pager.getCurrentItem()).getImageUrl());
                        break;
                }

            }
        });

        helper.setStatusColor(getActivity().getWindow());
        helper.applyWindowFlags(getActivity().getWindow());


        backgroundLayout = rootView.findViewById(R.id.bgLayout);
        likeButton = rootView.findViewById(R.id.button_wall_fav);
        downloadButton = rootView.findViewById(R.id.ll_download);
        setButton = rootView.findViewById(R.id.ll_set_wal);
        shareButton = rootView.findViewById(R.id.ll_share);
        closeButton = rootView.findViewById(R.id.close_btn);
        tagsText = rootView.findViewById(R.id.tv_wall_details_tags);
        downloadsText = rootView.findViewById(R.id.tv_wall_details_downloads);

        // Starts an async count fetch for the opening page. Tags are set right away from the list.
        fetchDownloadCount(position);
        tagsText.setText(CryptoConfig.wallpapers.get(position).getTags());

        WallpaperPagerAdapter mAdapter = new WallpaperPagerAdapter();
        pager = rootView.findViewById(R.id.vp_wall_details);
        pager.setAdapter(mAdapter);
        // The page-change listener is added only after this jump, so it does not fire for the
        // start page. That is why tags, count and heart are set directly for it.
        pager.setCurrentItem(position);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    // All three buttons pass 0 as the position, and the listener ignores it.
                    helper.performAction(0, "prnk_wall_download");
                }
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    helper.performAction(0, "set");
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    helper.performAction(0, "prnk_share");
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves this screen by popping the activity's back stack, not the child
                // manager's.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Favorites follow the page shown when the heart is tapped. liked stores the whole entry,
        // while unliked removes it by id only.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                db.addFavorite(CryptoConfig.wallpapers.get(pager.getCurrentItem()));
            }

            @Override
            public void unliked(LikeButton likeButton) {
                db.removeFavorite(CryptoConfig.wallpapers.get(pager.getCurrentItem()).getId());
            }
        });

        // Syncs the heart with the DB for the start page.
        refreshLikeState();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                // Each selection refreshes the heart, tags and count for the new index.
                int position = pager.getCurrentItem();
                refreshLikeState();
                tagsText.setText(CryptoConfig.wallpapers.get(position).getTags());
                fetchDownloadCount(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Does nothing when offline, which leaves the label unchanged. The index is passed as a second
     * string, so the reply updates the entry it was requested for even if the user has swiped
     * since.
     */
    private void fetchDownloadCount(int position) {
        if (helper.isNetworkAvailable()) {
            // An empty action makes onPostExecute count this fetch as one more view.
            new WallpaperCountTask("")
                    .execute(apiUrl+"api.php?wallpaper_id=" + CryptoConfig.wallpapers.get(position).getId(), String.valueOf(position));
        }
    }

    /**
     * Drops any reply that is not a number, including the empty string the count task yields on
     * failure. For example, "1500" parses to 1500.0 and is then passed to helper.formatCount for
     * display.
     */
    private void showDownloadCount(String res) {
        String downloads;
        try {
            // Parsing and then appending "" turns "1500" into "1500.0". That text is parsed again
            // below.
            downloads = Double.parseDouble(res) + "";
        } catch (NumberFormatException e) {
            // No count was received
            return;
        }
        downloads = helper.formatCount(Double.parseDouble(downloads));
        downloadsText.setText(downloads);
    }


    /**
     * Runs an api.php query in the background, then updates one list entry on the UI thread.
     * action only decides whether a view is counted: "prnk_wall_download", used after a save,
     * skips it, and any other value adds one.
     */
    private class WallpaperCountTask extends AsyncTask<String, Void, String> {

        String downloadCount = "";

        String action = "";

        WallpaperCountTask(String action) {

            this.action = action;
        }

        @Override
        protected String doInBackground(String... param) {
            // Any failure, including bad JSON or a missing key, is only logged, and downloadCount
            // stays "", which leaves the entry's count and the label as they were.
            String json = NavigationHelper.getJsonFromUrl(param[0]);
            try {
                JSONObject reply = new JSONObject(json);
                JSONArray entries = reply.getJSONArray("HD_WALLPAPER");
                // If the array holds several entries, the last total_download wins. An empty array
                // leaves "".
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    downloadCount = entry.getString("total_download");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the index string given to execute, not the reply. The count itself is passed
            // through downloadCount.
            return param[1];
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            // res is the caller's index. For example, "3" updates entry 3 whichever page is now
            // shown.
            int position = Integer.parseInt(res);
            // An empty count keeps the entry's earlier value.
            if (!downloadCount.isEmpty())
                CryptoConfig.wallpapers.get(position).setTotalDownloads(downloadCount);

            showDownloadCount(downloadCount);

            if (!action.equals("prnk_wall_download")) {

                // getTotalViews must hold an integer string, or parseInt throws here on the UI
                // thread. For example, "12" becomes "13".
                int count = Integer.parseInt(CryptoConfig.wallpapers.get(position).getTotalViews());
                count++;
                CryptoConfig.wallpapers.get(position).setTotalViews("" + count);
            }

            // Stats are written after every reply, including failed fetches, using the entry's
            // current view total and category.
            db.updateWallpaperStats(CryptoConfig.wallpapers.get(position).getId(),
                    CryptoConfig.wallpapers.get(position).getTotalViews(),
                    CryptoConfig.wallpapers.get(position).getCategory());


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Requires pager to be set and its current index to be within CryptoConfig.wallpapers.
     */
    public void refreshLikeState() {
        // Asks the DB on each call instead of caching, so the heart matches whichever page is
        // current.
        if (db.isFavorite(CryptoConfig.wallpapers.get(pager.getCurrentItem()).getId())) {
            likeButton.setLiked(true);
        } else {
            likeButton.setLiked(false);
        }
    }

    /**
     * The view and all its listeners are rebuilt each time the view is created, for example when
     * returning from the back stack.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vct_wallpaper_details, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Stores the image at a URL in the public Downloads folder under its URL file name, then acts
     * on action: "save" reports the download, "set" applies it as the wallpaper, and anything else
     * shares it. A progress dialog is shown from onPreExecute until onPostExecute.
     */
    public class DownloadWallpaperTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        String action;
        // The page the download was started from, which a swipe meanwhile does not change.
        int page = pager.getCurrentItem();
        URL url;
        Bitmap bitmap = null;
        /**
         * Assigned in doInBackground and read by the set and share branches of onPostExecute.
         */
        File file;

        DownloadWallpaperTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(
                    getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            // Only a save shows the downloading text; set and share show the generic wait text.
            if (action.equals("save")) {
                progressDialog.setMessage(getResources().getString(R.string.downloading_wallpaper));
            } else {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
            }
            progressDialog.setIndeterminate(false);

            progressDialog.show();
        }

        // Returns "1" when downloaded, "2" when the file already exists, "0" on failure
        @Override
        protected String doInBackground(String... args) {
            try {
                url = new URL(args[0]);
                String fileName = url.getPath();
                // The name is the last path segment, for example a path /images/abc.jpg gives
                // abc.jpg. getPath excludes any query string, so two URLs with the same final
                // segment share one file.
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                folder.mkdirs();
                file = new File(folder, fileName);
                // A file already present under that name is reused without a download, so set and
                // share work from it and a save reports it as already saved.
                if (!file.exists()) {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    try (InputStream inputStream = connection.getInputStream();
                         FileOutputStream outputStream = new FileOutputStream(file)) {

                        int bytesRead;
                        byte[] buffer = new byte[4096];
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            // Returns null when cancelled. AsyncTask then calls onCancelled
                            // instead of onPostExecute, so the dialog is not dismissed there; the
                            // partial file is removed.
                            if (isCancelled()) {
                                inputStream.close();
                                file.delete();
                                return null;
                            }
                            outputStream.write(buffer, 0, bytesRead);

                        }
                        outputStream.flush();
                        outputStream.close();
                    } finally {
                        // The connection is released whether reading or writing finishes or
                        // throws.
                        connection.disconnect();
                    }

                    // Only saves are passed to the media scanner; set and share leave the file in
                    // Downloads unscanned.
                    if (action.equals("save")) {
                        // Get a media scanner to add the file to the system. This way, the file
                        // appears in the gallery.
                        MediaScannerConnection.scanFile(getActivity(),
                                new String[]{file.getAbsolutePath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }
                    return "1";
                } else {
                    return "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A download cut short leaves no partial file to be taken for a saved one later.
                if (file != null)
                    file.delete();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // "1" and "2" both mean the file is on disk, so only the save branch tells them apart.
            if (result.equals("1") || result.equals("2")) {
                switch (action) {
                    case "save":

                        // An existing file is reported as already saved and does not add to the
                        // server count.
                        if (result.equals("2")) {
                            helper.showMessage(backgroundLayout, getResources().getString(R.string.wallpaper_already_saved));
                        } else {

                            if (helper.isNetworkAvailable()) {
                                // Reports the download through the wallpaper_download_id query for
                                // the page captured when the task was built. Its action keeps the
                                // view total unchanged.
                                new WallpaperCountTask("prnk_wall_download")
                                        .execute(apiUrl+"api.php?wallpaper_download_id=" + CryptoConfig.wallpapers.get(page).getId(), String.valueOf(page));
                            }

                            helper.showMessage(backgroundLayout, getResources().getString(R.string.wallpaper_saved));

                        }

                        break;

                    case "set":
                        // The saved file is decoded and stretched to exactly the display's pixel
                        // size without keeping its aspect ratio. For example, a 1080x2340 screen
                        // gets a 1080x2340 bitmap.
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        WallpaperManager wallpaperManager = WallpaperManager
                                .getInstance(getActivity().getApplicationContext());
                        try {
                            wallpaperManager.setWallpaperOffsetSteps(1, 1);
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int height = dm.heightPixels;
                            int width = dm.widthPixels;
                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width,
                                    height, true);
                            wallpaperManager.setBitmap(scaled);
                            helper.showMessage(backgroundLayout, getResources().getString(R.string.wallpaper_set));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Only an IOException from the wallpaper manager is handled here.
                            helper.showMessage(backgroundLayout, getResources().getString(R.string.please_try_again));
                        }
                        break;
                    default:
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/jpeg");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_wall) + "\n" + getString(R.string.app_name)
                                + " - https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;
                }
            } else {
                // "0" means the download or the write failed. Any partial file was already deleted
                // in doInBackground.
                helper.showMessage(backgroundLayout, getResources().getString(R.string.please_try_again));
            }
            // Closes the dialog after whichever branch ran.
            progressDialog.dismiss();
        }
    }

    /**
     * Builds one image page per list entry, loading each with Picasso. Each page's spinner is
     * hidden once loading ends, whether it succeeds or fails.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {

        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            // One page per entry in CryptoConfig.wallpapers, in the same order used by the index
            // lookups above.
            return CryptoConfig.wallpapers.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View imageLayout = inflater.inflate(R.layout.vct_vp_wall, container, false);

            RoundedImageView imageView = imageLayout.findViewById(R.id.iv_wall_details);
            final ProgressBar progressBar = imageLayout.findViewById(R.id.pb_wall_details);

            RequestCreator requestCreator = Picasso.get().load(CryptoConfig.wallpapers.get(position).getImageUrl());
            requestCreator.placeholder(R.drawable.vct_placeholder_wall);
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // The page view itself is the key object, which isViewFromObject and destroyItem rely
            // on.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }
}
