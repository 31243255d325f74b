/*
 * Tests the scheduled call, from the home screen's call list to the incoming call screen. Picking
 * a Santa on the slider sets the static name, number and video Uri in CallInfo, and a ring control
 * sets the delay. The video call button schedules an RTC_WAKEUP alarm and goes to the launcher.
 * The alarm's broadcast then starts RecVctPhoneAct, whose answer and ignore controls act after a
 * hold. The @Before hook registers the ringtone's media info and keeps the ringtone player in a
 * field for state(). It also pauses the Choreographer so that frames advance only with the clock.
 * ring() keeps the call screen's controller so a test can drive its later lifecycle.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.CallHistoryManager;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.CallInfo;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.CmrVctAct;
import cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal.RecVctPhoneAct;

@RunWith(RobolectricTestRunner.class)
public class ScheduledCallTest {
    /**
     * One frame in ms. Waits whose effect follows a redraw add one frame, because a message behind
     * a redraw runs on the next frame.
     */
    private static final int FRAME = 16;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the create listener to the MediaPlayer made most recently, so after a second ring it
     * is that screen's ringtone.
     */
    private MediaPlayer ringtone;
    private ActivityController<RecVctPhoneAct> callScreen;

    @Before
    public void phoneKnowsTheRingtone() {
        // The ringtone resource is registered as a 1500 ms clip, so the shadow player knows this
        // source and can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.vct_ringtn), new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtone = player);
        // Frames come with the clock, as on a phone, rather than running animations to their end;
        // a message behind a redraw waits for the next frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the added contact's picture file
    public void pickingASantaMarksItShowsItsPictureAndChoosesItsCall() throws Exception {
        // An 8x8 PNG written to the files directory gives the stored contact a picture that can be
        // decoded.
        File image = new File(app.getFilesDir(), "elf.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The contact is stored before the screen opens, so the slider lists it after the three
        // built-in Santas.
        CallHistoryManager db = new CallHistoryManager(app);
        db.open();
        db.addContact("Elf", "5551234", "30", image.getPath(), "/sdcard/elf.mp4", 0);

        View screen = openSchedule();
        // The built-ins come first, newest first: s3, s2, s1, then the stored contact.
        assertPicked(screen, 0, "Santa", "89456723",
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.vct_sntvdo));
        // The large picture for position 0 comes from the vct_s3 drawable.
        assertEquals(R.drawable.vct_s3, shadowOf(((ImageView) screen.findViewById(R.id.userPic))
                .getDrawable()).getCreatedFromResId());

        // Picking position 3 moves the border there and sets CallInfo to the contact's name,
        // number and a file Uri of its video. Its picture has no resource id because it was
        // decoded from the file.
        pick(screen, 3);
        assertPicked(screen, 3, "Elf", "5551234", Uri.fromFile(new File("/sdcard/elf.mp4")));
        assertEquals(0, shadowOf(((ImageView) screen.findViewById(R.id.userPic))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videoCallSetsTheAlarmThatStartsTheIncomingCall() throws Exception {
        View screen = openSchedule();
        pick(screen, 1);
        View ring = screen.findViewById(R.id.seekBar1);
        float w = ring.getWidth();
        float h = ring.getHeight();
        // The ring has to be laid out, otherwise every touch would land at the same point.
        assertTrue(w > 0);
        // Top (0), right (a quarter), bottom (a half) of the ring: 50 of 100, shown as 52 s.
        touch(ring, MotionEvent.ACTION_DOWN, w / 2, 0);
        // A quarter turn reads 27, two above 25, in the same way that a half turn reads 52 for 50.
        touch(ring, MotionEvent.ACTION_MOVE, w, h / 2);
        assertEquals("27", ((TextView) screen.findViewById(R.id.sec)).getText().toString());
        touch(ring, MotionEvent.ACTION_MOVE, w / 2, h);
        touch(ring, MotionEvent.ACTION_UP, w / 2, h);
        assertEquals("52", ((TextView) screen.findViewById(R.id.sec)).getText().toString());

        long now = System.currentTimeMillis(); // the click itself takes a few frames
        // The trigger time minus the time read just before the click is 52 whole seconds, the
        // shown value. The click's few frames stay well under a second.
        ScheduledAlarm alarm = callNow(screen);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(52, (alarm.getTriggerAtMs() - now) / 1000);
        assertEquals("Call set in 52 seconds", ShadowToast.getTextOfLatestToast());

        // The broadcast starts the call screen from outside an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK must be set.
        RecVctPhoneAct call = ring(alarm);
        assertTrue((call.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void answerRingsThenOpensTheVideoCallWithTheChosenSanta() throws Exception {
        View screen = openSchedule();
        pick(screen, 1);
        RecVctPhoneAct call = ring(callNow(screen));
        // The incoming call plays the ringtone, vibrates once for 1000 ms (a repeat of -1 means no
        // repeat) and runs the screen's frame animation.
        assertEquals(ShadowMediaPlayer.State.STARTED, state());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        assertTrue(((AnimationDrawable) ((ImageView) call.findViewById(R.id.screen1gif)).getDrawable())
                .isRunning());

        // Answer acts on touch down, not on a click. Nothing has started after 699 ms, but 1 ms
        // more plus a frame starts the video call: a 700 ms hold whose effect waits for the next
        // frame.
        touch(call.findViewById(R.id.cust_answer), MotionEvent.ACTION_DOWN, 1, 1);
        AppHost.idle(699);
        assertNull(shadowOf(call).getNextStartedActivity());
        AppHost.idle(1 + FRAME);
        // The video call carries the Santa picked at position 1, with position set to false. The
        // ringtone is stopped and the call screen finishes.
        Intent video = shadowOf(call).getNextStartedActivity();
        assertEquals(CmrVctAct.class.getName(), video.getComponent().getClassName());
        assertEquals("Santa", video.getStringExtra("name"));
        assertEquals("1245678", video.getStringExtra("number"));
        assertFalse(video.getBooleanExtra("position", true));
        assertEquals(ShadowMediaPlayer.State.STOPPED, state());
        assertTrue(call.isFinishing());
    }

    @Test
    public void ignoreStopsTheRingAndClosesAndLeftAloneTheCallClosesAfter15s() throws Exception {
        ScheduledAlarm alarm = callNow(openSchedule());
        RecVctPhoneAct ignored = ring(alarm);
        // Ignore has the same 700 ms hold. It stops the ringtone and finishes without starting
        // anything.
        touch(ignored.findViewById(R.id.cust_ignore), MotionEvent.ACTION_DOWN, 1, 1);
        AppHost.idle(699);
        assertFalse(ignored.isFinishing());
        AppHost.idle(1 + FRAME);
        assertEquals(ShadowMediaPlayer.State.STOPPED, state());
        assertTrue(ignored.isFinishing());
        assertNull(shadowOf(ignored).getNextStartedActivity());

        // Sending the same alarm again starts a new screen. Left alone, it closes 15000 ms after
        // it starts, plus a frame.
        RecVctPhoneAct unanswered = ring(alarm);
        AppHost.idle(14999);
        assertFalse(unanswered.isFinishing());
        AppHost.idle(1 + FRAME);
        assertTrue(unanswered.isFinishing());
        // the system then destroys the closed screen, and its ringtone is released
        callScreen.pause().stop().destroy();
        // END is the shadow player's state once the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, state());
    }

    /** From the app's start: home, the call list, the first contact's call. */
    private static View openSchedule() {
        OpningVctAct home = AppHost.startHome();
        RecyclerView list = home.findViewById(R.id.rv_lsit);
        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        AppHost.idle(500);
        return home.getSupportFragmentManager().findFragmentByTag(AppUtils.setTimeFragmentTag).getView();
    }

    private static void pick(View screen, int position) {
        AdapterView<?> slider = screen.findViewById(R.id.Hl_Santa);
        // Slider children are counted from the first visible position, so the adapter position is
        // turned into a child index before the click.
        View cell = slider.getChildAt(position - slider.getFirstVisiblePosition());
        slider.performItemClick(cell, position, position);
        AppHost.idle(100);
    }

    private static void assertPicked(View screen, int position, String name, String number, Uri video) {
        AdapterView<?> slider = screen.findViewById(R.id.Hl_Santa);
        for (int i = 0; i < slider.getCount(); i++) {
            // Each cell is built fresh from the adapter for the current pick; only the picked cell
            // has a border wider than 2.
            CircleImageView cell = (CircleImageView) slider.getAdapter().getView(i, null, slider);
            assertEquals(i == position, cell.getBorderWidth() > 2);
        }
        // CallInfo's fields are static, so the pick can be read without the screen and is still
        // there for the call screen.
        assertEquals(name, CallInfo.name);
        assertEquals(number, CallInfo.number);
        assertEquals(video, CallInfo.videoUri);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0. Coordinates are in the view's own frame because the
        // event is sent to that view directly.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private ScheduledAlarm callNow(View screen) {
        // Earlier starts are cleared so that the next started activity comes from this click: it
        // must be the launcher, CATEGORY_HOME.
        shadowOf(app).clearNextStartedActivities();
        screen.findViewById(R.id.videoCall).performClick();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /** The alarm goes off: its broadcast must start the incoming call. */
    private RecVctPhoneAct ring(ScheduledAlarm alarm) throws Exception {
        // Earlier starts are cleared so that a start left over from setup is not taken for the
        // call.
        shadowOf(app).clearNextStartedActivities();
        alarm.operation.send();
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) { // the broadcast is delivered in steps
            AppHost.idle(10);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(RecVctPhoneAct.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started intent without creating the activity, so the call screen
        // is built from that intent and set up to resumed here.
        callScreen = Robolectric.buildActivity(RecVctPhoneAct.class, started).setup();
        return callScreen.get();
    }

    private ShadowMediaPlayer.State state() {
        return shadowOf(ringtone).getState();
    }
}
