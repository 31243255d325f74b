package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import android.view.View;

/**
 * Cross-fades the pages, which the base transform keeps in place.
 */
public class WallpaperPageTransformer extends BasePageTransformer {

    @Override
    protected void applySpecificTransform(View view, float position) {
        if (position > -1.0f && position < 1.0f) {
            view.setAlpha(1.0f - Math.abs(position));
        }
    }
}
