/*
 * Adds nothing to Gallery but the two-argument constructor that layout inflation calls.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_fkcal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The horizontal Santa slider: the framework's sideways-scrolling AdapterView.
 */
@SuppressWarnings("deprecation")
public class HorizontalVctListView extends Gallery {

    public HorizontalVctListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
