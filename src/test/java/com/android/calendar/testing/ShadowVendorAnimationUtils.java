package com.android.calendar.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Views of the app load interpolators of the device maker's framework by id (package 0x02), which
 * the test framework has not got: those ids get a plain ease-in-out interpolator, every other id
 * loads as usual.
 */
@Implements(AnimationUtils.class)
public class ShadowVendorAnimationUtils {
    private static final int VENDOR_PACKAGE_ID = 0x02;

    @Implementation
    protected static Interpolator loadInterpolator(Context context, int id) {
        if ((id >>> 24) == VENDOR_PACKAGE_ID) {
            return new AccelerateDecelerateInterpolator();
        }
        return reflector(AnimationUtilsReflector.class).loadInterpolator(context, id);
    }

    @ForType(AnimationUtils.class)
    interface AnimationUtilsReflector {
        @Static
        @Direct
        Interpolator loadInterpolator(Context context, int id);
    }
}
