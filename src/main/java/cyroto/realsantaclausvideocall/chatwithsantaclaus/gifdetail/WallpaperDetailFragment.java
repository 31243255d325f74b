/*
 * Shows a swipeable, full-screen pager over the shared CryptoConfig.gifs list. It starts at the
 * index passed in the "pos" argument and shows tags, a download count and a like toggle, plus
 * buttons to save or share the current GIF. setupViews wires everything when the view is created,
 * and the pager's current item decides which list entry every like, count update, save and share
 * acts on. Save and share clicks pass a storage permission check and then go to
 * NavigationHelper.performAction. The ActionListener given to NavigationHelper starts a
 * FileDownloadTask for the "prnk_wall_download" and "prnk_share" actions. DownloadCountTask
 * fetches an entry's server download count, writes it back into the list entry, bumps the view
 * count unless a save triggered it, and hands both counts to FavoritesDb.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.gifdetail;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d.ActionListener;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.AdHelper;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.ApiUrlHelper;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.CryptoConfig;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.FavoritesDb;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct.NavigationHelper;

public class WallpaperDetailFragment extends Fragment {

    /**
     * Request code given to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 102;
    ImageView closeButton;
    TextView tagsText;
    TextView downloadsText;
    LinearLayout shareLayout;
    ImageView setWallImage;
    RelativeLayout rootLayout;
    LikeButton likeButton;
    LinearLayout downloadLayout;
    LinearLayout setWallLayout;
    /**
     * Index into CryptoConfig.gifs of the page shown first; it is not updated when the user
     * swipes.
     */
    int pos;
    /**
     * Server base URL; "api.php?gif_id=" or "api.php?gif_download_id=" plus an entry id is
     * appended to it for count requests.
     */
    String baseUrl;

    FavoritesDb favorites;
    /**
     * Used here for dispatching actions, checking the network, showing messages and formatting
     * counts.
     */
    NavigationHelper actions;

    /**
     * Its current item is read at the moment of each action, so likes, downloads and shares follow
     * the visible page rather than pos.
     */
    ViewPager pager;
    View rootView;

    /**
     * The order matters: baseUrl, favorites and actions must exist before loadDownloadCount runs,
     * and pager must be assigned before updateLikeState, which reads its current item.
     */
    private void setupViews(View v) {
        baseUrl = ApiUrlHelper.getBaseUrl(getActivity());
        favorites = new FavoritesDb(getActivity());
        new AdHelper(getActivity());
        // Both handled actions index gifs by the pager's current item when the action fires; any
        // other action string falls through the switch and starts nothing.
        actions = new NavigationHelper(getActivity(), new ActionListener() {
            @Override
            public void onAction(int position, String action) {

                switch (action) {
                    case "prnk_wall_download":
                       // The "save" mode makes the task scan the file into the media store and
                       // report a saved or already-saved message instead of sharing.
                       new FileDownloadTask("save").execute(CryptoConfig.gifs.get(pager.getCurrentItem()).getImageUrl());
                        break;
                    case "prnk_share":
                       new FileDownloadTask("prnk_share").execute(CryptoConfig.gifs.get(pager.getCurrentItem()).getImageUrl());
                        break;

                }

            }
        });

        // From API 21 on, lets content draw behind a transparent status bar while keeping a stable
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // pos defaults to 0 when the argument is missing, and it must be a valid index into
            // gifs, since it is read right away.
            pos = bundle.getInt("pos", 0);
        }
        rootLayout = v.findViewById(R.id.bgLayout);
        likeButton = v.findViewById(R.id.button_wall_fav);
        downloadLayout = v.findViewById(R.id.ll_download);
        setWallLayout = v.findViewById(R.id.ll_set_wal);
        setWallImage = v.findViewById(R.id.imageView_setwall);
        shareLayout = v.findViewById(R.id.ll_share);


        // The set-wallpaper icon is hidden, so only the save and share controls show an image
        // here.
        setWallImage.setVisibility(View.GONE);
        setWallLayout.setClickable(false);
        tagsText = v.findViewById(R.id.tv_wall_details_tags);
        downloadsText = v.findViewById(R.id.tv_wall_details_downloads);
        closeButton = v.findViewById(R.id.close_btn);

        // The first page's details are filled in directly because the page change listener is
        // added further down and never sees the initial setCurrentItem.
        loadDownloadCount(pos);
        bindCount(CryptoConfig.gifs.get(pos).getTotalViews());
        tagsText.setText(CryptoConfig.gifs.get(pos).getTags());

        GifPagerAdapter pagerAdapter = new GifPagerAdapter();
        pager = v.findViewById(R.id.vp_wall_details);
        pager.setAdapter(pagerAdapter);
        // Jumps straight to the entry the caller chose, for example pos 5 opens the sixth GIF of
        // the shared list.
        pager.setCurrentItem(pos);



        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action runs only if the permission is already held; when a request is made
                // instead, the user has to tap again after granting.
                if (checkStoragePermission()) {
                    actions.performAction(0, "prnk_wall_download");
                }
            }
        });

        setWallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    actions.performAction(0, "set");
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    actions.performAction(0, "prnk_share");
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Adding stores the whole current entry, while removing goes by its id, and both use the
        // page visible when the button is toggled.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                favorites.addFavorite(CryptoConfig.gifs.get(pager.getCurrentItem()));
            }

            @Override
            public void unliked(LikeButton likeButton) {
                favorites.removeFavorite(CryptoConfig.gifs.get(pager.getCurrentItem()).getId());
            }
        });

        // Syncs the heart with the favorites store for the starting page.
        updateLikeState();


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int page) {

                // The page argument is not used; the current item is read again, and this local
                // pos shadows the field, which keeps the starting index.
                int pos = pager.getCurrentItem();

                updateLikeState();
                bindCount(CryptoConfig.gifs.get(pos).getTotalViews());
                tagsText.setText(CryptoConfig.gifs.get(pos).getTags());
                loadDownloadCount(pos);
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * Does nothing offline, leaving the label as it was. For position 3 it requests baseUrl plus
     * "api.php?gif_id=" plus entry 3's id and passes "3" along so the result lands on that entry.
     */
    private void loadDownloadCount(int position) {
        if (actions.isNetworkAvailable()) {
            new DownloadCountTask("").execute(baseUrl + "api.php?gif_id=" + CryptoConfig.gifs.get(position).getId(), String.valueOf(position));
        }
    }

    /**
     * Takes the request URL and the position as a string, and hands the position back through
     * doInBackground so onPostExecute updates the entry the request was made for, even if the user
     * has swiped meanwhile.
     */
    private class DownloadCountTask extends AsyncTask<String, Void, String> {
        String downloadCount = "";
        String action = "";

        DownloadCountTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread, so the network fetch does not block the UI.
            String jsonStr = NavigationHelper.getJsonFromUrl(strings[0]);

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray entries = jsonObj.getJSONArray("HD_WALLPAPER");
                // Only the last element's total_download is kept. If parsing fails, downloadCount
                // keeps its previous value, which starts as an empty string: no count was
                // received, and the entry and the label stay as they were.
                for (int i = 0; i < entries.length(); i++)
                    downloadCount = entries.getJSONObject(i).getString("total_download");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The position comes back whether or not parsing succeeded; success is signalled only
            // by downloadCount being non-empty.
            return strings[1];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Turns the position string passed as the second execute argument back into an index.
            int pos = Integer.parseInt(result);
            if (!downloadCount.isEmpty()) {
                CryptoConfig.gifs.get(pos).setTotalDownload(downloadCount);
                showDownloadCount(downloadCount);
            }

            // Every fetch not started by a save counts as one more view, so each page display
            // raises the stored count, for example "41" becomes "42"; a save's fetch leaves views
            // unchanged.
            if (!action.equals("prnk_wall_download")) {
                int views = Integer.parseInt(CryptoConfig.gifs.get(pos).getTotalViews());
                views++;
                CryptoConfig.gifs.get(pos).setTotalViews(views + "");
            }

            // Passes the entry's current view and download counts, keyed by id, to
            // FavoritesDb.updateCounts.
            favorites.updateCounts(CryptoConfig.gifs.get(pos).getId(), CryptoConfig.gifs.get(pos).getTotalViews(), CryptoConfig.gifs.get(pos).getTotalDownload());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private void showDownloadCount(String count) {
        // The count text is parsed as a double so NavigationHelper.formatCount can shorten it for
        // display.
        downloadsText.setText(actions.formatCount(Double.valueOf(count)));
    }

    private void bindCount(String count) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    /**
     * Must only be called once pager is set, because the entry id comes from the pager's current
     * item.
     */
    public void updateLikeState() {
        likeButton.setLiked(favorites.isFavorite(CryptoConfig.gifs.get(pager.getCurrentItem()).getId()));
    }

    /**
     * Returns true when the permission is held or the device is below API 23, where no runtime
     * request is made; returns false only after starting a request on API 23 and later.
     */
    public Boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {

            // runtime permissions are only requested from API 23 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_CODE);
                return false;
            }
            return true;
        } else
            return true;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, and setupViews runs before
        // the view is returned so the listeners are in place by the time it is shown.
        rootView = inflater.inflate(R.layout.vct_wallpaper_details, container, false);
        setupViews(rootView);
        return rootView;
    }

    /**
     * Downloads the GIF at the given URL into the app's GIFs folder and reports "1" for a new
     * download, "2" when the file is already there and "0" on any error. onPostExecute then either
     * confirms the save or opens a share chooser.
     */
    public class FileDownloadTask extends AsyncTask < String, String, String > {

        URL url;
        File file;
        private ProgressDialog pDialog;
        String action;
        // The page the download was started from, which a swipe meanwhile does not change.
        int page = pager.getCurrentItem();

        FileDownloadTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... path) {
            try {
                url = new URL(path[0]);

                String urlPath = url.getPath();
                // The file name is the last URL path segment, for example a path ending in
                // "/files/xmas.gif" gives "xmas.gif".
                String filename = urlPath.substring(urlPath.lastIndexOf('/') + 1);

                // The folder sits under the external storage root, named after the app_name string
                // with a GIFs subfolder; mkdirs creates missing parents and does nothing if the
                // folder exists.
                String folderPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/GIFs";
                File folder = new File(folderPath);
                folder.mkdirs();

                file = new File(folder, filename);
                // An existing file skips the network entirely, and the method ends with "2".
                if (!file.exists()) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        try (InputStream input = connection.getInputStream();
                             FileOutputStream output = new FileOutputStream(file)) {

                            // Copies the response body in 4096-byte chunks until read returns -1
                            // at the end of the stream.
                            byte data[] = new byte[4096];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                // On cancellation the task returns without flushing, and the
                                // partial file is removed. AsyncTask skips onPostExecute for a
                                // cancelled task.
                                if (isCancelled()) {
                                    input.close();
                                    file.delete();
                                    return null;
                                }
                                output.write(data, 0, count);
                            }

                            output.flush();
                            output.close();
                        } finally {
                            connection.disconnect();
                        }

                        // Only saves are scanned, so the new GIF shows up in gallery apps; the
                        // scan callback does nothing.
                        if (action.equals("save")) {
                            MediaScannerConnection.scanFile(getActivity(), new String[] {
                                    file.getAbsolutePath()
                                }, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                        }

                        return "1";
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A download cut short leaves no partial file to be taken for a saved one
                        // later.
                        file.delete();
                        return "0";
                    }

                }
                if (action.equals("set")) {
                    BitmapFactory.decodeFile(file.getAbsolutePath());
                }
                return "2"; // already exists

            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A fresh download and an existing file both count as success.
            if (result.equals("1") || result.equals("2")) {
                if (action.equals("save")) {
                    if (result.equals("2")) {
                        actions.showMessage(rootLayout, getResources().getString(R.string.gif_already_saved));
                    } else {
                        // Only a fresh save is reported to the server. Its count task carries the
                        // "prnk_wall_download" action so no view is added, and it uses the page
                        // captured when this task was created.
                        if (actions.isNetworkAvailable()) {
                            new DownloadCountTask("prnk_wall_download")
                                .execute(baseUrl + "api.php?gif_download_id=" + CryptoConfig.gifs.get(page).getId(), String.valueOf(page));
                        }

                        actions.showMessage(rootLayout, getResources().getString(R.string.gif_saved));
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/gif");

                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_gif) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_wallpaper)));
                    pDialog.dismiss();
                }
            } else {
                // Result "0" covers URL, storage and network failures alike.
                actions.showMessage(rootLayout, getResources().getString(R.string.please_try_again));
            }
            pDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the main thread before doInBackground starts; its message depends on
            // whether the task saves or shares.
            pDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            if (action.equals("save"))
                pDialog.setMessage(getResources().getString(R.string.downloading_gif));
            else
                pDialog.setMessage(getResources().getString(R.string.please_wait));

            pDialog.setIndeterminate(false);
            pDialog.show();
        }
    }

    /**
     * Gives the pager one page per entry in CryptoConfig.gifs, each a fresh layout whose image
     * Glide loads from that entry's image URL.
     */
    private class GifPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        GifPagerAdapter() {
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The page count follows gifs, so every position used in this fragment indexes
            // the same shared list.
            return CryptoConfig.gifs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a key matches exactly
            // the view it came from.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.vct_vp_gif, container, false);
            ImageView imageGif = view.findViewById(R.id.imagegif2);
            Glide.with(getActivity()).load(CryptoConfig.gifs.get(position).getImageUrl()).into(imageGif);
            // The same view is added to the container and returned as the key, which lets
            // destroyItem cast the key back to a View and remove it.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


    }


}
