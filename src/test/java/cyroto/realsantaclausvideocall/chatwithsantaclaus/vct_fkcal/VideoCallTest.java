/*
 * Runs CmrVctAct under Robolectric on a faked phone, reaching it by each real route: the chat's
 * call button, and the alarm receiver followed by the ring screen's answer. Each test checks which
 * video plays, or what the Settings record switch does to the camera and recorder. startCall
 * stands in for the surface the phone would create, since the camera opens only in surfaceCreated.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppHost;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.AppUtils;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.OpningVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /** The phone has a back camera 0 and a front camera 1, and plays any sound it is given. */
    @Before
    public void setUpPhone() {
        // Every data source gets media info, so the player accepts both the raw resource and a
        // file path that does not exist.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // At display rotation 0, CmrVctAct computes rotation 270 from this, turns the preview by
        // (360 - 270) % 360 = 90 and hints 270 to the recorder.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Starts the call and, as the phone does, creates the camera view's surface. */
    private static CmrVctAct startCall(Intent intent) {
        assertEquals(CmrVctAct.class.getName(), intent.getComponent().getClassName());
        CmrVctAct call = Robolectric.buildActivity(CmrVctAct.class, intent).setup().get();
        SurfaceView view = call.findViewById(R.id.surface_camera);
        // The fake holder only collects callbacks, so each one is called here; until then
        // call.camera and call.recorder stay null.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(view.getHolder());
        return call;
    }

    private static String videoOf(CmrVctAct call) {
        // The shadow keeps the URI given to setVideoURI, so tests compare its text.
        return shadowOf((VideoView) call.findViewById(R.id.video_santa)).getVideoURIString();
    }

    private static CmrVctAct startChatCall(boolean isRecord) {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the call starts, because surfaceCreated reads the switch when it opens the
        // camera.
        app.getSharedPreferences(AppUtils.recordPrefsName, 0).edit().putBoolean("isRecord", isRecord).commit();
        // "position" true picks the built-in raw video, whatever CallInfo holds.
        return startCall(new Intent(app, CmrVctAct.class).putExtra("position", true));
    }

    @Test
    public void chatCallPlaysTheBuiltInVideo() {
        OpningVctAct home = AppHost.startHome();
        AppHost.tap(home, R.id.lin_more_feature, R.id.btn_fake_chat);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okay).performClick();
        AppHost.idle(1000);
        home.findViewById(R.id.img_call).performClick();
        // startCall also checks that the chat started CmrVctAct.
        CmrVctAct call = startCall(shadowOf(home).getNextStartedActivity());
        assertEquals("android.resource://" + call.getPackageName() + "/" + R.raw.vct_sntvdo, videoOf(call));
    }

    @Test
    public void answeredCallPlaysTheChosenSantasVideo() {
        // As the timer sets them for an added contact
        CallInfo.name = "Santa North";
        CallInfo.number = "555 0100";
        // A file URI, as an added contact has. The file need not exist, because only the URI text
        // is compared.
        CallInfo.videoUri = Uri.fromFile(new File("/sdcard/santa_north.mp4"));
        Application app = RuntimeEnvironment.getApplication();
        // The receiver ignores its intent and starts RecVctPhoneAct as a new task, which the
        // application's shadow records.
        new BroadcastReceiverVctClass().onReceive(app, new Intent());
        RecVctPhoneAct ring = Robolectric.buildActivity(RecVctPhoneAct.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The answer control reacts to a touch-down rather than a click. The ring screen then
        // starts the call within the idled time.
        ring.findViewById(R.id.cust_answer).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHost.idle(700);
        CmrVctAct call = startCall(shadowOf(ring).getNextStartedActivity());
        assertEquals(CallInfo.videoUri.toString(), videoOf(call));
        assertEquals("Santa North", ((TextView) call.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void recordOnRecordsFrontCameraAndMicIntoMoviesUntilEndCall() {
        CmrVctAct call = startChatCall(true);
        // The test shares the activity's package, so it reads its package-private fields directly.
        Camera camera = call.camera;
        ShadowMediaRecorder recorder = shadowOf(call.recorder);
        // The facing loop skips back camera 0 and opens front camera 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The recorder takes over the unlocked preview camera rather than opening a camera of its
        // own.
        assertSame(camera, recorder.getCamera());
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, recorder.getAudioSource());
        File file = new File(recorder.getOutputPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                AppUtils.appName), file.getParentFile());
        assertTrue(file.getParentFile().isDirectory());
        assertTrue(file.getName().endsWith(".mp4"));

        call.findViewById(R.id.img_end_call).performClick();
        // End call runs releaseCamera: the stop succeeds here, so the file is kept and the
        // recorder is released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(call.isFinishing());
    }

    @Test
    public void recordOffRecordsNothingAndVideoEndClosesTheCall() {
        CmrVctAct call = startChatCall(false);
        Camera camera = call.camera;
        assertNull(call.recorder);
        assertTrue(shadowOf(camera).isPreviewing());

        // Calls the listener as the video's end would; it ignores the player, so null does.
        shadowOf((VideoView) call.findViewById(R.id.video_santa)).getOnCompletionListener().onCompletion(null);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(call.isFinishing());
    }
}
