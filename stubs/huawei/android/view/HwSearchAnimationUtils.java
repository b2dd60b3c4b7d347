// Stand-in for the vendor UI's HwSearchAnimationUtils: fades of the cover behind a search bar.
package huawei.android.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

/**
 * Animations of the translucent cover that dims the screen behind a search bar.
 */
public class HwSearchAnimationUtils {
    private HwSearchAnimationUtils() {
    }

    /**
     * Fades the cover in as the search opens.
     */
    public static Animator getSearchFixedOpenAnimator(Activity activity, View cover) {
        return ObjectAnimator.ofFloat(cover, View.ALPHA, 0f, 1f);
    }

    /**
     * Fades the cover out as the search closes.
     */
    public static Animator getSearchFixedCloseAnimator(Activity activity, View cover) {
        return ObjectAnimator.ofFloat(cover, View.ALPHA, 1f, 0f);
    }
}
