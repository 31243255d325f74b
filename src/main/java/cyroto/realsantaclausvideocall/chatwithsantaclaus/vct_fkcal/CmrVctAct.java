package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

/**
 * Video call: Santa's video plays full screen and the front camera shows in a small view. When
 * the Settings record switch is on, the call is recorded (camera and microphone) into a new .mp4
 * in Movies/AppUtils.appName, the folder RecentVideosFragment lists. The end-call button and the
 * end of Santa's video stop the recording, release the camera and close the screen.
 */
public class CmrVctAct extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    VideoView santaVideo;
    SurfaceView cameraView;
    TextView nameText;
    ImageView endCallButton;
    Camera camera;
    MediaRecorder recorder;
    File recordFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vct_act_cmr);
        santaVideo = findViewById(R.id.video_santa);
        cameraView = findViewById(R.id.surface_camera);
        nameText = findViewById(R.id.txt_name);
        endCallButton = findViewById(R.id.img_end_call);

        // The chat opens the call with "position" true: the built-in Santa. An answered call
        // plays the video of the Santa chosen for the scheduled call.
        Uri video;
        if (getIntent().getBooleanExtra("position", false))
            video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.vct_sntvdo);
        else
            video = CallInfo.videoUri;
        String name = getIntent().getStringExtra("name");
        if (name != null)
            nameText.setText(name);

        santaVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                endCall();
            }
        });
        santaVideo.setVideoURI(video);
        santaVideo.start();

        // The preview is a surface above Santa's video, itself a surface. The camera opens once
        // the preview's surface exists.
        cameraView.setZOrderMediaOverlay(true);
        cameraView.getHolder().addCallback(this);
        endCallButton.setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            // The front camera mirrors its image: the preview turns the other way round.
            int rotation = (info.orientation + getWindowManager().getDefaultDisplay().getRotation() * 90) % 360;
            camera.setDisplayOrientation((360 - rotation) % 360);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (getSharedPreferences(AppUtils.recordPrefsName, MODE_PRIVATE).getBoolean("isRecord", false))
                startRecording(holder, rotation);
        } catch (Exception e) {
            // No camera to be had: Santa's video plays on without the preview.
        }
    }

    private void startRecording(SurfaceHolder holder, int rotation) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + AppUtils.appName);
        folder.mkdirs();
        recordFile = new File(folder, "Santa_" + System.currentTimeMillis() + ".mp4");
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setOrientationHint(rotation);
        recorder.setOutputFile(recordFile.getAbsolutePath());
        recorder.setPreviewDisplay(holder.getSurface());
        recorder.prepare();
        recorder.start();
    }

    /**
     * Stops the recording and releases the camera. Called again when the surface goes, it finds
     * them released already.
     */
    private void releaseCamera() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any frame came: the file holds no video.
                recordFile.delete();
            }
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void endCall() {
        releaseCamera();
        santaVideo.stopPlayback();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_end_call)
            endCall();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}
