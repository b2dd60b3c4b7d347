/*
 * Builds the animators and interpolators used by calendar views. Each animator factory sets values
 * and a fixed duration, adds the optional update listener, and returns the animator unstarted for
 * the caller to start. Colour animators use an ArgbEvaluator so that packed colours blend channel
 * by channel. The interpolator getters load a resource and fall back to a CubicBezierInterpolator
 * built from the curve constants when the resource is missing; two of them cache their result in
 * static fields.
 */
package com.android.calendar.util;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.Resources;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.huawei.support.widget.hwanimation.CubicBezierInterpolator;

public class AnimUtils {
    private static final String TAG = "AnimUtils";

    /**
     * Used by getTodayColorAnimator only when no context is given.
     */
    private static final int SYSTEM_COLOR_DEFAULT = 0xFF00B1FF;

    private static final int SYSTEM_COLOR_WHITE = 0xFFFFFFFF;

    private static final int GOTO_TODAY_ALPHA_ANIMATION_DURATION = 200;

    private static final int GOTO_TODAY_ANIMATION_DURATION = 300;

    private static final int SELECT_CIRCLE_BG_ALPHA_ANI_DURATION = 100;

    private static final int TODAY_BTN_SCALE_NORMAL_DURATION = 200;

    private static final float TODAY_BTN_SCALE_NORMAL_END = 1.0f;

    private static final int TODAY_BTN_SCALE_BIG_DURATION = 250;

    private static final float TODAY_BTN_SCALE_BIG_START = 0.3f;

    private static final float TODAY_BTN_SCALE_BIG_END = 1.06f;

    private static final float GOTO_TODAY_ALPHA_NORMAL_SCALE = 1f;

    private static final float GOTO_TODAY_ALPHA_ANIMATION_SCALE = 1.3f;

    private static final float SHARP_CURVE_X_FIRST = 0.2f;

    private static final float SHARP_CURVE_X_SECOND = 0.5f;

    private static final float SHARP_CURVE_Y_FIRST = 0.8f;

    private static final float FRICTION_CURVE_X_FIRST = 0.3f;

    private static final float FRICTION_CURVE_Y_FIRST = 0.15f;

    private static final float FRICTION_CURVE_X_SECOND = 0.1f;

    private static final float FRICTION_CURVE_Y_SECOND = 0.85f;

    /**
     * The first two fields cache after the first load; the last two are overwritten on each call
     * that has a context.
     */
    private static Interpolator sInterpolator33And33 = null;

    private static Interpolator sInterpolator20And90 = null;

    private static Interpolator sInterpolator20And80 = null;

    private static Interpolator sInterpolator40And60 = null;

    public static Interpolator getInterpolator33And33(Context context) {
        // Lazy load: a later call with a different context still gets the first instance.
        if (sInterpolator33And33 == null) {
            try {
                sInterpolator33And33 = AnimationUtils.loadInterpolator(context,
                        R.interpolator.cubic_bezier_interpolator_type_33_33);
            } catch (Resources.NotFoundException e) {
                // A missing resource falls back to a curve built from the constants, and that
                // curve is cached like a loaded one.
                Log.error(TAG, " getInterpolator_33_33() NotFoundException!");
                sInterpolator33And33 = new CubicBezierInterpolator(SHARP_CURVE_X_FIRST,
                        SHARP_CURVE_X_SECOND, SHARP_CURVE_Y_FIRST, SHARP_CURVE_X_SECOND);
            }
        }
        return sInterpolator33And33;
    }

    public static Interpolator getInterpolator20And90(Context context) {
        // Same lazy caching as above, with the FRICTION constants as the fallback curve.
        if (sInterpolator20And90 == null) {
            try {
                sInterpolator20And90 = AnimationUtils.loadInterpolator(context,
                        R.interpolator.cubic_bezier_interpolator_type_20_90);
            } catch (Resources.NotFoundException e) {
                Log.error(TAG, " getInterpolator_20_90() NotFoundException!");
                sInterpolator20And90 = new CubicBezierInterpolator(FRICTION_CURVE_X_FIRST,
                        FRICTION_CURVE_Y_FIRST, FRICTION_CURVE_X_SECOND, FRICTION_CURVE_Y_SECOND);
            }
        }
        return sInterpolator20And90;
    }

    public static ValueAnimator getColorAnimator(Context context,
            AnimatorUpdateListener animatorUpdateListener) {
        Resources res = context.getResources();
        // The colour comes from a numeric attribute id that is passed to Utils.setSystemColor.
        int systemColor = Utils.setSystemColor(context, 33620227);
        // ObjectAnimator inherits ValueAnimator's static ofInt, so this is a plain ValueAnimator
        // over two int colours.
        ValueAnimator colorAnimator = ObjectAnimator.ofInt(systemColor,
                res.getColor(R.color.only_color_white, context.getTheme()));

        colorAnimator.setDuration(GOTO_TODAY_ANIMATION_DURATION);
        // Without this evaluator the packed ints would be interpolated as numbers, so halfway from
        // 0xFF00B1FF to white would mix bits across channels instead of blending colours.
        colorAnimator.setEvaluator(new ArgbEvaluator());
        if (animatorUpdateListener != null) {
            colorAnimator.addUpdateListener(animatorUpdateListener);
        }
        return colorAnimator;
    }

    public static ValueAnimator getAlphaAnimator(AnimatorUpdateListener animatorUpdateListener) {
        // Fades alpha from 0 to 255 over 200 ms.
        ValueAnimator colorAnimator = ValueAnimator.ofInt(0, 255);
        colorAnimator.setDuration(GOTO_TODAY_ALPHA_ANIMATION_DURATION);
        if (animatorUpdateListener != null) {
            colorAnimator.addUpdateListener(animatorUpdateListener);
        }
        return colorAnimator;
    }

    public static ValueAnimator getCircleRadiusAnimator(AnimatorUpdateListener
            animatorUpdateListener) {
        // The three keyframes are evenly spaced, so the value reaches 1.3 at about 150 ms and
        // returns to 1 at 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(GOTO_TODAY_ALPHA_NORMAL_SCALE,
                GOTO_TODAY_ALPHA_ANIMATION_SCALE, GOTO_TODAY_ALPHA_NORMAL_SCALE);
        valueAnimator.setDuration(GOTO_TODAY_ANIMATION_DURATION);
        if (animatorUpdateListener != null) {
            valueAnimator.addUpdateListener(animatorUpdateListener);
        }
        return valueAnimator;
    }

    public static ValueAnimator getSelectCircleBgAlphaAnimator(AnimatorUpdateListener
            animatorUpdateListener) {
        // The same 0 to 255 fade, at the shorter 100 ms duration.
        ValueAnimator selectCircleAlphaAni = ValueAnimator.ofInt(0, 255);
        selectCircleAlphaAni.setDuration(SELECT_CIRCLE_BG_ALPHA_ANI_DURATION);
        if (animatorUpdateListener != null) {
            selectCircleAlphaAni.addUpdateListener(animatorUpdateListener);
        }
        return selectCircleAlphaAni;
    }

    public static ValueAnimator getTodayColorAnimator(Context context,
            AnimatorUpdateListener animatorUpdateListener) {
        int systemColor = SYSTEM_COLOR_DEFAULT;
        int todayColor = SYSTEM_COLOR_WHITE;
        // A null context keeps the fixed accent and white values instead of the themed ones.
        if (context != null) {
            Resources res = context.getResources();
            systemColor = Utils.setSystemColor(context, android.R.attr.colorAccent);
            todayColor = res.getColor(R.color.only_color_white, context.getTheme());
        }
        ValueAnimator todayColorAnimator = ObjectAnimator.ofInt(systemColor, todayColor);

        todayColorAnimator.setDuration(SELECT_CIRCLE_BG_ALPHA_ANI_DURATION);
        todayColorAnimator.setEvaluator(new ArgbEvaluator());
        if (animatorUpdateListener != null) {
            todayColorAnimator.addUpdateListener(animatorUpdateListener);
        }
        return todayColorAnimator;
    }

    public static ValueAnimator getPointAlphaAnimator(int startAlpha, AnimatorUpdateListener
            animatorUpdateListener) {
        // With startAlpha at 255 the animator runs but the value does not change.
        ValueAnimator pointAlphaAnimator = ValueAnimator.ofInt(startAlpha, 255);
        pointAlphaAnimator.setDuration(SELECT_CIRCLE_BG_ALPHA_ANI_DURATION);
        if (animatorUpdateListener != null) {
            pointAlphaAnimator.addUpdateListener(animatorUpdateListener);
        }
        return pointAlphaAnimator;
    }

    public static ValueAnimator getTodayBtnScaleBigAnimator(AnimatorUpdateListener
            animatorUpdateListener, boolean isFullScreen) {
        // Full screen stops at 1.0, while other modes overshoot to 1.06;
        // getTodayBtnScaleNormalAnimator then goes from 1.06 back to 1.0.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(TODAY_BTN_SCALE_BIG_START,
                isFullScreen ? TODAY_BTN_SCALE_NORMAL_END : TODAY_BTN_SCALE_BIG_END);
        valueAnimator.setDuration(TODAY_BTN_SCALE_BIG_DURATION);
        if (animatorUpdateListener != null) {
            valueAnimator.addUpdateListener(animatorUpdateListener);
        }
        return valueAnimator;
    }

    public static ValueAnimator getTodayBtnScaleNormalAnimator(AnimatorUpdateListener
            animatorUpdateListener) {
        // Starts from the overshoot value, so it settles a button left at 1.06 by the big
        // animator.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(TODAY_BTN_SCALE_BIG_END,
                TODAY_BTN_SCALE_NORMAL_END);
        valueAnimator.setDuration(TODAY_BTN_SCALE_NORMAL_DURATION);
        if (animatorUpdateListener != null) {
            valueAnimator.addUpdateListener(animatorUpdateListener);
        }
        return valueAnimator;
    }

    public static Interpolator getInterpolator2080(Context context) {
        if (context == null) {
            // Without a context a new, uncached instance is returned each call.
            return new CubicBezierInterpolator(SHARP_CURVE_X_FIRST, SHARP_CURVE_X_SECOND,
                    SHARP_CURVE_Y_FIRST, SHARP_CURVE_X_SECOND);
        }
        // system framework interpolator resource
        try {
            // Unlike the first two getters this loads again on every call and replaces the field,
            // using a numeric resource id rather than an R constant.
            sInterpolator20And80 = AnimationUtils.loadInterpolator(context, 34078893);
        } catch (Resources.NotFoundException e) {
            // A framework without the vendor curves gets the fallback used without a context.
            sInterpolator20And80 = new CubicBezierInterpolator(SHARP_CURVE_X_FIRST, SHARP_CURVE_X_SECOND,
                    SHARP_CURVE_Y_FIRST, SHARP_CURVE_X_SECOND);
        }
        return sInterpolator20And80;
    }

    public static Interpolator getInterpolator4060(Context context) {
        if (context == null) {
            // Same pattern as getInterpolator2080, with a different framework resource id and the
            // same fallback curve.
            return new CubicBezierInterpolator(SHARP_CURVE_X_FIRST, SHARP_CURVE_X_SECOND,
                    SHARP_CURVE_Y_FIRST, SHARP_CURVE_X_SECOND);
        }
        // system framework interpolator resource
        try {
            sInterpolator40And60 = AnimationUtils.loadInterpolator(context, 34078892);
        } catch (Resources.NotFoundException e) {
            sInterpolator40And60 = new CubicBezierInterpolator(SHARP_CURVE_X_FIRST, SHARP_CURVE_X_SECOND,
                    SHARP_CURVE_Y_FIRST, SHARP_CURVE_X_SECOND);
        }
        return sInterpolator40And60;
    }
}
