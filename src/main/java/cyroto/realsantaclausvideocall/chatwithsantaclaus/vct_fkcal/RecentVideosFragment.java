/*
 * Shows the videos in the app's folder under the public Movies directory as a grid of thumbnails,
 * newest first. setupViews shows a blocking progress dialog and starts a thread that runs
 * loadVideos, builds the adapter and sleeps for a second. Dismissing the dialog attaches the
 * adapter to the grid, or shows the empty layout when nothing was loaded. Tapping a thumbnail asks
 * the hosting OpningVctAct to open SaveFullVideoFragment with that file's path under "vdo_path".
 * The adapter reads videoCount, reversedThumbnails and reversedPaths, all of which loadVideos
 * fills.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.SaveFullVideoFragment;

public class RecentVideosFragment extends Fragment {

    GridView grid;
    Context context;
    Bitmap lastThumbnail;
    /**
     * Static, so it is shared by every instance of this fragment.
     */
    static File[] videoFiles;
    /**
     * Number of entries found in the folder. getCount returns it, and the dismiss listener uses it
     * to choose between the grid and the empty layout.
     */
    int videoCount = 0;

    VideoGridAdapter adapter;
    /**
     * thumbnails and paths follow the sorted file order. The reversed lists hold the same items
     * newest first and are indexed by grid position.
     */
    ArrayList<Bitmap> reversedThumbnails = new ArrayList<Bitmap>();
    ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();
    ArrayList<String> reversedPaths = new ArrayList<String>();
    ArrayList<String> paths = new ArrayList<String>();
    /**
     * getView writes each position here as it draws, so this holds the last position drawn, not
     * one that was tapped.
     */
    static int selectedPosition;
    View rootView;
    RelativeLayout emptyLayout;
    TextView noImageText;

    private void resetState() {

    }

    //..........method to set initializations
    private void setupViews(View rootView) {
        resetState();

        noImageText = rootView.findViewById(R.id.no_image);
        emptyLayout = rootView.findViewById(R.id.rel_text);

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The dialog cannot be cancelled, so the user waits until loading ends.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Load thumbnails off the UI thread; the dialog's dismiss hands the adapter to the grid
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadVideos();
                    context = getActivity();
                    grid = rootView.findViewById(R.id.gridView);
                    adapter = new VideoGridAdapter(context);
                    // The one-second sleep keeps the dialog on screen at least that long after
                    // loading.
                    Thread.sleep(1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismiss runs even after an exception, so the dismiss listener always fires. If
                // the adapter was never created or there are no videos, the empty layout is shown.
                progressDialog.dismiss();
            }
        }).start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The grid needs both a built adapter and a nonzero count. An empty folder, or a
                // failure before the adapter was built, leaves the grid unset.
                if (adapter != null && videoCount > 0)
                    grid.setAdapter(adapter);
                else
                    emptyLayout.setVisibility(View.VISIBLE);

            }
        });


    }

    public void loadVideos() {
        // The folder is Movies/<AppUtils.appName>. If it is missing or is not a directory, every
        // list stays empty and videoCount stays 0.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + AppUtils.appName);

        if (folder.isDirectory()) {
            videoFiles = folder.listFiles();
            // listFiles has no set order: sorted oldest first, the reversal below gives newest first
            Arrays.sort(videoFiles, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            // Every entry is counted. createVideoThumbnail returns null for a file it cannot read,
            // which shows as an empty cell.
            videoCount = videoFiles.length;
            for (int i = 0; i < videoFiles.length; i++) {
                lastThumbnail = ThumbnailUtils.createVideoThumbnail(videoFiles[i].getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                thumbnails.add(lastThumbnail);
                paths.add(videoFiles[i].getAbsolutePath());
            }

            // Newest files first
            for (int i = thumbnails.size() - 1; i >= 0; i--) {
                // With files sorted old, mid, new, position 0 gets new and position 2 gets old,
                // and each thumbnail stays paired with its path.
                reversedThumbnails.add(thumbnails.get(i));
                reversedPaths.add(paths.get(i));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vct_act_recent, container, false);
        setupViews(rootView);
        return rootView;
    }

    class VideoGridAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public VideoGridAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Equals the number of files, which matches the size of both reversed lists, so every
            // position has a thumbnail and a path.
            return videoCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ThumbnailHolder holder = null;
            selectedPosition = position;

            // A recycled view already carries its holder in its tag, so findViewById runs only for
            // newly inflated cells.
            if (convertView == null) {
                holder = new ThumbnailHolder();
                vi = inflater.inflate(R.layout.vct_grid_item, null);
                holder.thumbView = vi.findViewById(R.id.image);
                vi.setTag(holder);
            } else {
                holder = (ThumbnailHolder) vi.getTag();
            }

            // The view's id is overwritten with the position.
            holder.thumbView.setId(position);
            if (videoCount == 0)
                emptyLayout.setVisibility(View.VISIBLE);
            else
                emptyLayout.setVisibility(View.INVISIBLE);

            holder.thumbView.setImageBitmap(reversedThumbnails.get(position));

            // position is final, so each listener opens the path of the cell it was bound to.
            holder.thumbView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putString("vdo_path", reversedPaths.get(position));
                    ((OpningVctAct) getActivity()).showFragmentWithArgs(new SaveFullVideoFragment(), AppUtils.saveFullVideoTag, b);

                }
            });

            return vi;

        }

    }

    /**
     * Caches the cell's ImageView so recycled views skip the lookup.
     */
    class ThumbnailHolder {
        ImageView thumbView;
    }

}
