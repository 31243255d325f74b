/*
 * Plays a ringtone, vibrates once and loops a frame animation as a call screen, then waits for the
 * user to touch answer or ignore. Touching answer stops the ringtone and opens CmrVctAct with the
 * caller's name and number after 700 ms; touching ignore stops it and closes after 700 ms. With no
 * touch, the screen closes itself after 15 s. The touch listeners and the delayed runnables share
 * the ringtone, the handler field and the animation field, and onDestroy releases the ringtone
 * however the screen ends.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

public class RecVctPhoneAct extends AppCompatActivity {

    /**
     * Copied from CallInfo's static fields in onCreate and forwarded to the camera screen when the
     * call is answered.
     */
    private String callerName;
    private String callerNumber;


    /**
     * Set only when a button is touched, and onDestroy clears that Handler's pending posts.
     */
    private Handler handler;
    Timer timer;
    private MediaPlayer ringtone;
    private ImageView answerHint, ignoreHint;
    private ImageView answerButton, ignoreButton;
    private AudioManager audioManager;

    private Vibrator vibrator;
    /**
     * Holds whichever frame animation was started last: the screen loop first, then an arrow once
     * a button is touched.
     */
    AnimationDrawable animation;

    /**
     * The ninth image is added twice, so the loop is 10 frames of 200 ms, or 2 s, and that image
     * stays on screen for 400 ms before the loop restarts.
     */
    private AnimationDrawable createAnswerAnimation() {
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.vct_animationapply1), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_animationapply2), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_animationapply3), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_animationapply4), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_animationapply5), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_animationapply6), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_animationapply7), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_animationapply8), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_animationapply9), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_animationapply9), 200);
        animation.setOneShot(false);
        return animation;
    }


    /**
     * Images 01 to 04 run twice and then 01 again, giving 9 frames of 200 ms, or 1.8 s. Because
     * the loop wraps from 01 back to 01, that image shows for 400 ms at each restart.
     */
    private AnimationDrawable createRightArrowAnimation() {//向右箭头
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_right_01), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_right_02), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_right_03), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_right_04), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_right_01), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_right_02), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_right_03), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_right_04), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_right_01), 200);
        animation.setOneShot(false);
        return animation;
    }

    /**
     * Builds the same nine-frame, 1.8 s sequence as the right arrow, using the left-pointing
     * images.
     */
    private AnimationDrawable createLeftArrowAnimation() {//向左箭头
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_left_01), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_left_02), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_left_03), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_left_04), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_left_01), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_left_02), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_left_03), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_left_04), 200);
        animation.addFrame(getResources().getDrawable(R.drawable.vct_gs5_call_circle_arrow_left_01), 200);
        animation.setOneShot(false);
        return animation;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vct_act_call);
        // Both values are read once here, so a later change to CallInfo does not reach this
        // screen.
        callerName = CallInfo.name;
        callerNumber = CallInfo.number;


        answerHint = findViewById(R.id.canswer1);
        ignoreHint = findViewById(R.id.cignore1);

        answerButton = findViewById(R.id.cust_answer);
        ignoreButton = findViewById(R.id.cust_ignore);


        ringtone = new MediaPlayer();
        // MediaPlayer.create returns a player that is already prepared, so start() can follow at
        // once. It replaces the player built on the line above, which is released first.
        ringtone.release();
        ringtone = MediaPlayer.create(this, R.raw.vct_ringtn);//获取铃声
        ringtone.start();

        // Retry until the audio service is available
        while (true) {
            try {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // The returned mode is discarded. The call only checks the reference: a null
                // service throws, the exception is swallowed, and the loop asks again.
                audioManager.getRingerMode();
                break;
            } catch (Exception e) {
            }
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for one 1000 ms pulse and does not repeat, while the ringtone keeps playing.
        vibrator.vibrate(1000);//振动1S


        final ImageView imageView = this.findViewById(R.id.screen1gif);
        try {
            // Every path in this class sets RESULT_CANCELED, so a caller waiting for a result gets
            // that value whether the call is answered, ignored or timed out.
            setResult(RESULT_CANCELED);
            animation = createAnswerAnimation();
            imageView.setImageDrawable(animation);
            animation.start();
            new Timer();
        } catch (Exception e) {
        }

        ignoreButton.setOnTouchListener(new IgnoreTouchListener());
        answerButton.setOnTouchListener(new AnswerTouchListener());


        // This Handler is a local variable, not the field, so the 15 s post is queued apart from
        // any button's post.
        Handler handler = new Handler();
        handler.postDelayed(new FinishRunnable(), 15000);//15秒后退出
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen closes, by a button, back or the 15 s close, the ringtone ends; a
        // button's step still due would use the released player.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        ringtone.release();
    }

    class FinishRunnable implements Runnable {
        @Override
        public void run() {

            finish();
        }
    }

    class RingtoneStopRunnable implements Runnable {
        @Override
        public void run() {
            // The player is only stopped here. Releasing it is left to onDestroy, which runs after
            // finish().
            ringtone.stop();
            finish();
        }
    }

    class OpenCameraRunnable implements Runnable {
        @SuppressLint("WrongConstant")
        @Override
        public void run() {
            // The ringtone is stopped before the camera screen starts, so it cannot play over it.
            ringtone.stop();

            Intent i = new Intent(RecVctPhoneAct.this, CmrVctAct.class);
            i.putExtra("name", callerName);
            i.putExtra("number", callerNumber);
            // The extras are read by CmrVctAct under these keys; "position" is always false from
            // this screen.
            i.putExtra("position", false);
            // If a CmrVctAct is already in the task, the activities above it are cleared and that
            // instance is reused rather than stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    //触碰接听按钮监听器
    class AnswerTouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
            // All the work happens on ACTION_DOWN, so a single touch answers, with no drag needed.
            // ACTION_UP is consumed with no effect, and other actions return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    answerHint.setVisibility(View.VISIBLE);

                    // The button slides 200 px right over 1000 ms and keeps its end position. The
                    // 700 ms post below leaves the screen before the slide finishes.
                    TranslateAnimation animation1 = new TranslateAnimation(0, +200, 0, 0);
                    animation1.setDuration(1000);
                    animation1.setFillAfter(true);
                    animation1.setInterpolator(new LinearInterpolator());


                    handler = new Handler();
                    // Each new press replaces the handler field with a fresh Handler and queues
                    // another OpenCameraRunnable.
                    handler.postDelayed(new OpenCameraRunnable(), 700);
                    try {
                        setResult(RESULT_CANCELED);
                        animation = createRightArrowAnimation();
                        answerHint.setImageDrawable(animation);
                        animation.start();
                        timer = new Timer();
                    } catch (Exception e) {
                    }
                    // The slide starts after the arrow setup, whether or not that setup threw.
                    answerButton.startAnimation(animation1);
                    return true;
                case MotionEvent.ACTION_UP:
                    return true;
            }
            // Returning false for other actions lets the view go on with its own handling of them.
            return false;
        }

    }

    //触碰忽略按钮监听器
    class IgnoreTouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    ignoreHint.setVisibility(View.VISIBLE);

                    TranslateAnimation animation1 = new TranslateAnimation(0, -200, 0, 0);
                    // This slide is 200 px left over 2000 ms, twice as slow as the answer slide,
                    // yet the screen still closes at 700 ms.
                    animation1.setDuration(2000);
                    animation1.setFillAfter(true);
                    animation1.setInterpolator(new LinearInterpolator());

                    handler = new Handler();
                    // Stores the Handler in the field so onDestroy can remove this post if the
                    // screen closes first, for example by the 15 s close or by back.
                    handler.postDelayed(new RingtoneStopRunnable(), 700);
                    try {
                        setResult(RESULT_CANCELED);
                        animation = createLeftArrowAnimation();
                        ignoreHint.setImageDrawable(animation);
                        animation.start();
                        timer = new Timer();
                    } catch (Exception e) {
                    }
                    ignoreButton.startAnimation(animation1);
                    return true;
                case MotionEvent.ACTION_UP:
                    return true;
            }
            return false;
        }
    }

}
