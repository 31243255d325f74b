/*
 * Collects a new contact's picture, name, phone, age and video, and stores them through
 * CallHistoryManager. Clicks on the back arrow, user row, add-video row and submit button all go
 * through onClick. The image and video pickers return in onActivityResult, which resolves each
 * content URI to a file path kept in imagePath or videoPath and shows a preview. submitContact
 * checks the fields in a fixed order and, once all pass, writes the row with type 0, sends
 * AppUtils.addUserKey as a local broadcast, leaves the screen and asks the hosting OpningVctAct
 * for an interstitial ad. The store is opened in bindViews during onCreateView and closed in
 * onDestroyView.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

public class AddContactFragment extends Fragment implements View.OnClickListener {

    ImageView backButton;
    RelativeLayout userRow;
    CircleImageView userPic;
    EditText nameInput;
    EditText phoneInput;
    EditText ageInput;
    VideoView videoView;
    LinearLayout addVideoButton;
    ImageView submitButton;

    /**
     * File paths resolved from the pickers. Each is null until a pick resolves, and a later video
     * pick that fails to resolve sets videoPath back to null. submitContact will not save while
     * either is null.
     */
    String imagePath;
    String videoPath;
    private MediaController mediaController;

    /**
     * Usable only while the view exists, because it is opened in bindViews and closed in
     * onDestroyView.
     */
    CallHistoryManager contactStore;

    /**
     * onActivityResult uses these codes to tell an image result from a video result, so the two
     * values must stay distinct.
     */
    int imageRequestCode = 1;
    int videoRequestCode = 2;

    private void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, imageRequestCode);
    }

    private void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), videoRequestCode);
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.iv_back);
        userRow = view.findViewById(R.id.rv_user);
        userPic = view.findViewById(R.id.userPic);
        nameInput = view.findViewById(R.id.et_name);
        phoneInput = view.findViewById(R.id.et_number);
        ageInput = view.findViewById(R.id.et_age);
        videoView = view.findViewById(R.id.videoview);
        addVideoButton = view.findViewById(R.id.tv_add_video);
        submitButton = view.findViewById(R.id.tv_submit);

        // The fragment handles all four clicks itself and tells them apart by view id in onClick.
        backButton.setOnClickListener(this);
        userRow.setOnClickListener(this);
        addVideoButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // A new store is created and opened on each onCreateView, which pairs it with the close in
        // onDestroyView.
        contactStore = new CallHistoryManager(getActivity());
        contactStore.open();

    }

    // Loops the selected preview video once it is ready
    class LoopPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
            videoView.start();
        }
    }

    /**
     * The checks run in the order image, name, phone, video, and only the first failure is shown.
     * Age is never checked, so an empty age is saved as an empty string.
     */
    private void submitContact() {
        if (imagePath == null) {
            Snackbar.make(nameInput, R.string.please_select_image, Snackbar.LENGTH_SHORT).show();
        } else if (nameInput.getText().toString().isEmpty()) {
            Snackbar.make(nameInput, R.string.enter_user_name, Snackbar.LENGTH_SHORT).show();
        } else if (phoneInput.getText().toString().isEmpty()) {
            Snackbar.make(phoneInput, R.string.enter_phone_number, Snackbar.LENGTH_SHORT).show();
        } else if (videoPath == null) {
            Snackbar.make(ageInput, R.string.please_select_video, Snackbar.LENGTH_SHORT).show();
        } else {

            // The final 0 is the type. CallTimerFragment treats any type other than 1 as a user
            // contact whose image and video are file paths.
            contactStore.addContact(nameInput.getText().toString(), phoneInput.getText().toString(), ageInput.getText().toString(), imagePath, videoPath, 0);
            notifyContactAdded();
        }
    }

    /**
     * LocalBroadcastManager delivers the intent only to receivers registered in this process.
     * closeVideo then leaves the screen before the ad is requested. getActivity must be an
     * OpningVctAct, or the cast throws ClassCastException.
     */
    void notifyContactAdded() {
        Intent intent = new Intent(AppUtils.addUserKey);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        closeVideo();
        ((OpningVctAct) getActivity()).showInterstitialAd();
    }

    /**
     * Returns the DATA column of the first row for the picked image, which is the file path that
     * gets stored, or null when the provider gives no cursor, no such column or no row.
     */
    public String getImagePath(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
        // here.
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        if (cursor == null)
            return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0 && cursor.moveToFirst())
            res = cursor.getString(column_index);
        return res;
    }

    // Resolves the file path of a picked video through MediaStore
    public String getVideoPath(Uri selectedVideoUri) {

        // From Android P on, the picked URI is read as a document id of the form "kind:number",
        // and the part after the colon is matched against the video _ID. For example, "video:42"
        // queries with the selection "_id=?" and the argument "42". The method returns null when
        // the URI is no document, the id has no colon, or no row matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String id;
            try {
                id = DocumentsContract.getDocumentId(selectedVideoUri);
            } catch (IllegalArgumentException e) {
                return null;
            }
            String[] splited = id.split(":");
            if (splited.length < 2)
                return null;
            String selection = MediaStore.Video.Media._ID + "=?";
            String filePath = null;
            String[] projection =
                    {
                            MediaStore.Video.Media.DATA,
                    };
            String[] selectionArgs = new String[]
                    {
                            splited[1]
                    };
            Cursor cursor = getActivity().getContentResolver().
                    query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);
            if (cursor == null)
                return null;
            int columnIndex = cursor.getColumnIndex(projection[0]);
            if (cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
            cursor.close();
            return filePath;
        } else {
            // Before P, the picked URI is queried directly. The method returns null when the
            // resolver gives no cursor, no such column or no row.
            String[] projection = {MediaStore.Video.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedVideoUri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                String filePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                cursor.close();
                return filePath;
            } else
                return null;
        }
    }

    /**
     * The screen is left through the activity's back handling first, and only then is the preview
     * paused and stopped if it is still playing.
     */
    public void closeVideo() {
        getActivity().onBackPressed();
        if (videoView.isPlaying()) {
            videoView.pause();
            videoView.stopPlayback();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the paths and previews as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == imageRequestCode) {
                try {

                    // The path saved comes from MediaStore, but the preview is decoded straight
                    // from the URI stream. The picture can therefore show while imagePath is null,
                    // and submit still asks for an image.
                    Uri imageUri = data.getData();
                    imagePath = getImagePath(imageUri);
                    Log.e("tag", "image_path______" + imagePath);
                    final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                    // decodeStream returns null for data it cannot decode, and setting a null
                    // bitmap clears the picture.
                    final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    userPic.setImageBitmap(selectedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == videoRequestCode) {
                Uri uri = data.getData();
                // If the path is null, the add-video row stays visible, but the URI is still
                // loaded into the VideoView below.
                videoPath = getVideoPath(uri);
                Log.e("tag", "video_path______" + videoPath);
                if (videoPath != null) {
                    addVideoButton.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);

                }

                // A null controller leaves the preview without playback controls.
                mediaController = null;

                try {
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(uri);
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }

                videoView.requestFocus();
                // Once the URI is prepared, the listener turns on looping and starts playback.
                videoView.setOnPreparedListener(new LoopPreparedListener());

            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.rv_user:
                pickImage();
                break;
            case R.id.tv_add_video:
                pickVideo();
                break;
            case R.id.tv_submit:
                submitContact();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.vct_act_add_new_contact, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contactStore.close();
    }


}
