/*
 * Plays a recorded video that arrives by path, and lets the user share it or go back. onCreateView
 * reads the vdo_path argument into a raw path and a URI, and then initViews binds the buttons and
 * gives the URI to the VideoView. Once the player is prepared, the video loops. Sharing first runs
 * the path through the media scanner, then builds a send intent from the content URI the scanner
 * returns.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

public class SaveFullVideoFragment extends Fragment implements View.OnClickListener {

    ImageView backButton, shareButton;
    String videoPath;
    private VideoView videoView;
    private MediaController mediaController;
    private Uri videoUri;

    View rootView;

    /**
     * Relies on onCreateView having read the arguments first; with no bundle, videoUri stays null.
     */
    private void initViews(View rootView) {
        backButton = rootView.findViewById(R.id.ll_back);
        shareButton = rootView.findViewById(R.id.ll_share);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        videoView = rootView.findViewById(R.id.video);
        mediaController = null;


        try {
            // A null controller means the video shows no on-screen playback controls.
            videoView.setMediaController(null);
            videoView.setVideoURI(videoUri);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());

            e.printStackTrace();
        }

        videoView.requestFocus();
        videoView.setOnPreparedListener(new VideoPreparedListener());

    }


    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // With looping on the player, the video restarts by itself, so no completion listener
            // is needed.
            mediaPlayer.setLooping(true);
            videoView.start();
        }
    }

    /**
     * videourl must be a filesystem path for the scanner. The chooser opens only from the scan
     * callback, and the uri passed there is null if the scan fails.
     */
    public void shareVideo(final String title, String videourl) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{videourl}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_SUBJECT, title);
                        share.putExtra(Intent.EXTRA_TITLE, title);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // Marks the chooser so that a reset of this task clears it away.
                        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startActivity(Intent.createChooser(share, "share this video"));
                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_back:
                // Pops this fragment's own back-stack entry, the same as pressing back in the host
                // activity.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.ll_share:
                String title = "Video Call with Santa Claus and record call with santa and Share Video !! \n https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                shareVideo(title, videoPath);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vct_act_save_full_video, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The path is kept twice: raw for the media scanner when sharing, and parsed as a URI
            // for the VideoView.
            videoPath = bundle.getString("vdo_path");
            videoUri = Uri.parse(videoPath);
        }
        initViews(rootView);
        return rootView;
    }

}
