/*
 * A blank view whose height tracks the top system-window inset, so it can fill the status bar's
 * space in a layout drawn behind it. The constructor requests fullscreen layout,
 * onApplyWindowInsets stores the top inset, and onMeasure uses that value.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class StatusBarVctView extends View {
    private int statusBarHeight;

    public StatusBarVctView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.statusBarHeight = insets.getSystemWindowInsetTop();
            insets = insets.consumeSystemWindowInsets();
        }
        return insets;
    }

    // height always matches the status bar inset
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until insets are applied the field is 0, so the view measures zero tall; the width is
        // the spec size whatever the mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), this.statusBarHeight);
    }
}
