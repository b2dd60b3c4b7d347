/*
 * Wraps a floating action button in a RelativeLayout and picks its source when each instance is
 * built. A field initializer asks AppFeatureLoader for a feature object by class name. If that
 * object is null, every constructor adds a plain FloatingActionButton, centered and not clickable,
 * using the same context, attributes and style it was given. If the object is present, the
 * constructors add nothing, and getHwFloatingActionButton must be called to add the feature's
 * button.
 */
package com.android.calendar.huawei.fabsdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.calendar.featureayersdk.AppFeatureLoader;

public class HwFloatingButton extends RelativeLayout {
    private static final String FAB_PKG = "com.android.calendar.huawei.fabfeature.FabFeatureEntry";

    /**
     * This field initializer runs after the superclass constructor and before each constructor
     * body, so the null checks below see the loaded result.
     */
    private IHwFloatingButton mHwFloating = (IHwFloatingButton) AppFeatureLoader.loadFeature(FAB_PKG,
            IHwFloatingButton.class.getCanonicalName());

    public HwFloatingButton(Context context) {
        super(context);

        LayoutParams layParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layParam.addRule(CENTER_IN_PARENT);

        // A null result means no feature object was loaded, so the built-in button is used
        // instead.
        if (mHwFloating == null) {
            FloatingActionButton fab = new FloatingActionButton(context);
            // the button itself does not take clicks
            fab.setClickable(false);
            addView(fab, layParam);
        }

    }

    public HwFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutParams layParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layParam.addRule(CENTER_IN_PARENT);

        if (mHwFloating == null) {
            // Passing attrs through lets XML attributes set on this layout also style the inner
            // button.
            FloatingActionButton fab = new FloatingActionButton(context, attrs);
            // the button itself does not take clicks
            fab.setClickable(false);
            addView(fab, layParam);
        }
    }

    public HwFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutParams layParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layParam.addRule(CENTER_IN_PARENT);
        if (mHwFloating == null) {
            FloatingActionButton fab = new FloatingActionButton(context, attrs, defStyleAttr);
            // the button itself does not take clicks
            fab.setClickable(false);

            addView(fab, layParam);
        }
    }

    /**
     * This does nothing when no feature object was loaded. Each call adds another view, so calling
     * it twice adds two buttons.
     */
    public void getHwFloatingActionButton(Activity activity, final ViewGroup container) {
        LayoutParams layParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layParam.addRule(CENTER_IN_PARENT);
        if (mHwFloating != null) {
            addView(mHwFloating.getFloatingActionbutton(activity, container), layParam);
        }
    }

}
