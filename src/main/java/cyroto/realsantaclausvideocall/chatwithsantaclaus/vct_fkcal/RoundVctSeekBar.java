/*
 * Draws a circular progress ring from a single progress value and updates that value from drags,
 * reporting through its own listener interface shaped like SeekBar's. onDraw derives the ring from
 * the view's size on every pass. trackTouch turns a touch angle into progress and invalidates,
 * which brings the redraw. A touch pairs onStartTrackingTouch on down with onStopTrackingTouch on
 * up or cancel.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import cyroto.realsantaclausvideocall.chatwithsantaclaus.R;

/**
 * A round seek bar: a grey ring filled in red clockwise from the top up to the progress, with a
 * green thumb at its end. Dragging along the ring sets the progress from the touch's angle.
 */
public class RoundVctSeekBar extends View {

    /**
     * Same shape as SeekBar's listener; fromUser is always true here, because only trackTouch
     * changes progress.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(RoundVctSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(RoundVctSeekBar seekBar);

        void onStopTrackingTouch(RoundVctSeekBar seekBar);
    }

    /** The framework SeekBar's default maximum. */
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Also the inset that keeps the thumb inside the view's bounds.
     */
    private final float thumbRadius;
    /**
     * Kept from 0 to MAX; only a touch changes it, as there is no setter.
     */
    private int progress;
    private OnSeekBarChangeListener listener;

    public RoundVctSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp scaled to pixels: at density 2 the thumb radius is 20 px and the ring
        // stroke 16 px.
        float dp = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * dp;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * dp);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.grey));
        // Copies the ring's stroke style and width, so only the colour differs.
        progressPaint.set(ringPaint);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.red));
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.green));
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The inset keeps the thumb circle inside the view: in a 200 by 300 px view at density 2,
        // cx is 100, cy 150, and radius 100 - 20 = 80.
        float radius = Math.min(cx, cy) - thumbRadius;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(ring, ringPaint);
        // Progress 25 gives a 90 degree sweep; the arc starts at -90, the top, and drawArc sweeps
        // clockwise.
        float sweep = 360f * progress / MAX;
        canvas.drawArc(ring, -90, sweep, false, progressPaint);
        // The thumb sits at the sweep's end: at progress 25 the angle is 0 radians, putting the
        // thumb at (cx + radius, cy).
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle),
                thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                // Returning true on down is what makes the following move and up events come to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Maps the touch's angle, clockwise from the top, to a progress from 0 to MAX. */
    private void trackTouch(MotionEvent event) {
        // atan2(dx, -dy) measures clockwise from the top, since screen y grows downward: a touch
        // straight right of centre gives 90 degrees, straight left gives -90.
        double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                getHeight() / 2f - event.getY()));
        // Negative angles wrap into 0 to 360, so straight left becomes 270 and progress 75; a
        // touch just left of the top rounds up to 100, just right of it to 0.
        int value = (int) Math.round((degrees < 0 ? degrees + 360 : degrees) * MAX / 360);
        // The redraw and the listener call happen only when the rounded value actually changes.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, true);
            }
        }
    }
}
