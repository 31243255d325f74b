/*
 * Template for ViewPager page animations. transformPage first resets the page to an untransformed
 * state, then calls the subclass's applySpecificTransform, then the optional applyExtraTransform
 * hook. Subclasses can turn off fading or the scroll cancelling by overriding isFadeEnabled and
 * isTranslationInverted.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.vct_wallpaper.utilsVct;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        applyBaseTransform(view, position);
        applySpecificTransform(view, position);
        applyExtraTransform(view, position);
    }

    protected abstract void applySpecificTransform(View view, float position);

    protected boolean isFadeEnabled() {
        return true;
    }

    protected boolean isTranslationInverted() {
        return false;
    }

    // resets the page and cancels the pager's own horizontal scroll
    protected void applyBaseTransform(View view, float position) {
        int width = view.getWidth();
        view.setRotationX(0.0f);
        view.setRotationY(0.0f);
        view.setRotation(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        view.setTranslationY(0.0f);
        // Example: a page 1080 wide at position 0.5 gets translationX -540, which holds it in
        // place while the pager moves it.
        view.setTranslationX(isTranslationInverted() ? 0.0f : -width * position);
        float alpha = 1.0f;
        if (isFadeEnabled()) {
            // A page one full page or more away is hidden, and any page between -1 and 1 is fully
            // opaque.
            if (position <= -1.0f || position >= 1.0f) {
                alpha = 0.0f;
            }
            view.setAlpha(alpha);
            return;
        }
        view.setAlpha(1.0f);
    }

    protected void applyExtraTransform(View view, float position) {
    }
}
