package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON (issue 2): compiles only; the scheduled-call issue fills it.
public class RoundVctSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(RoundVctSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(RoundVctSeekBar seekBar);

        void onStopTrackingTouch(RoundVctSeekBar seekBar);
    }

    public RoundVctSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
    }
}
