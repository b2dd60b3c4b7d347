/*
 * An ImageView handle for a bottom sheet that shows which of three panel states is current and
 * animates between them. In the code's own comments the states are middle, down and up, coded 1, 3
 * and 6. setFirstInSwitchView sets the resting icon and accessibility role, and
 * startSwitchChangeAnimation plays a transition drawable and announces the new state. On touch it
 * plays an enlarging animated vector on down and a shrinking one on up, picked from the state of
 * the bound MonthAllView. While enlarged, setTranslateDistance drags the drawn image by a damped,
 * clamped amount, and release animates that offset back to zero. bindMonthAllView must be called
 * first, because without it touch animations and the draw offset are skipped.
 */
package com.android.calendar.month;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.android.calendar.Log;
import com.android.calendar.R;

/**
 * This is bottomSheet mode switch view.
 */
public class ModeSwitchView extends ImageView {

    /**
     * switch bottomSheet from middle mode to up mode
     */
    public static final int MIDDLE_TO_UP = 1;

    /**
     * switch bottomSheet from middle mode to down mode
     */
    public static final int MIDDLE_TO_DOWN = 2;

    /**
     * switch bottomSheet from down mode to middle mode
     */
    public static final int DOWN_TO_MIDDLE = 3;

    /**
     * switch bottomSheet from Up mode to middle mode
     */
    public static final int UP_TO_MIDDLE = 4;


    private static final String TAG = "ModeSwitchView";

    /**
     * Only this fraction of each vertical drag delta moves the icon, so a dy of 100 px shifts it 4
     * px before clamping.
     */
    private static final float DRAG_TRANSLATE_Y_FACTOR = 0.04f;

    /**
     * Horizontal counterpart: a dx of 100 px shifts the icon 10 px before clamping.
     */
    private static final float DRAG_TRANSLATE_X_FACTOR = 0.1f;

    /**
     * Length in milliseconds of the animation that moves the offset back to zero on release.
     */
    private static final int MOVE_BACK_ANIMATION_DURATION = 250;

    /**
     * The limit is in dp, and init multiplies it by display density, so at density 3 the vertical
     * offset is clamped to ±15 px.
     */
    private static final int MAX_TRANSLATE_Y = 5;

    /**
     * Also in dp: at density 3 the horizontal offset is clamped to ±36 px.
     */
    private static final int MAX_TRANSLATE_X = 12;

    /**
     * Enlarging and shrinking drawables come in pairs, one pair per panel state, and
     * findTouchDrawable chooses among them.
     */
    private Drawable mMiddleScaleBigDrawable;

    private Drawable mMiddleScaleNormalDrawable;

    private Drawable mDownScaleBigDrawable;

    private Drawable mDownScaleNormalDrawable;

    private Drawable mUpScaleBigDrawable;

    private Drawable mUpScaleNormalDrawable;

    /**
     * Transition drawables used only by startSwitchChangeAnimation.
     */
    private Drawable mUpToMiddleIndicator;

    private Drawable mMiddleToDownIndicator;

    private Drawable mDownToMiddleIndicator;

    private Drawable mMiddleToUpIndicator;

    private MonthAllView mMonthAllView;

    private Interpolator mUpResetInterpolator;

    /**
     * These are kept as resource ids rather than drawables because setFirstInSwitchView applies
     * them with setImageResource.
     */
    private int mMiddleIndicatorId;

    private int mTopIndicatorId;

    private int mBottomIndicatorId;

    /**
     * Becomes true only after an enlarging animated vector starts on touch down, and false after
     * the shrinking one starts on release. It gates both drag translation and the release
     * animation.
     */
    private boolean mIsStartScaleBigAnimation = false;

    /**
     * Clamp limits in pixels, set in init from the dp constants.
     */
    private float mTranslateYEdge;

    private float mTranslateXEdge;

    /**
     * Current draw offset applied in draw. Drags add to it, and the release animation brings it
     * back to zero.
     */
    private float mTranslateY;

    private float mTranslateX;

    /**
     * Every constructor ends in init, which loads the drawables and the pixel limits.
     */
    public ModeSwitchView(Context context) {
        super(context, null);
        init(context);
    }

    public ModeSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public ModeSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context);
    }

    public ModeSwitchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * When the drawable in touch animation, we will drag it following user’s finger while drawing it.
     *
     * @param canvas
     *             the canvas which on it to draw user’s finger
     */
    @Override
    public void draw(Canvas canvas) {
        // With a null canvas nothing is drawn.
        if (canvas == null) {
            Log.error(TAG, "draw get null canvas");
            return;
        }

        // Without a bound MonthAllView the image is drawn unshifted.
        if (mMonthAllView == null) {
            super.draw(canvas);
            Log.error(TAG, "draw get null mMonthAllView");
            return;
        }

        // The canvas is translated before super.draw so the whole image shifts by the drag offset.
        canvas.translate(mTranslateX, mTranslateY);
        super.draw(canvas);
    }

    /**
     * set translate distance.
     *
     * @param dx
     *           translate distance of x.
     * @param dy
     *           translate distance of y.
     */
    public void setTranslateDistance(final float dx, final float dy) {
        // Drags are ignored unless the enlarged touch state is active.
        if (!mIsStartScaleBigAnimation) {
            return;
        }

        // Example at density 2, where the vertical edge is 10 px: from 0, a dy of 200 gives 8 px,
        // and a second dy of 200 gives 16, which the next step clamps to 10.
        mTranslateX += dx * DRAG_TRANSLATE_X_FACTOR;
        mTranslateY += dy * DRAG_TRANSLATE_Y_FACTOR;

        // Clamping keeps the sign, so −16 becomes −10 rather than 10.
        mTranslateX = Math.abs(mTranslateX) > mTranslateXEdge
                ? (Float.compare(mTranslateX, 0f) >= 0 ? mTranslateXEdge : -mTranslateXEdge) : mTranslateX;
        mTranslateY = Math.abs(mTranslateY) > mTranslateYEdge
                ? (Float.compare(mTranslateY, 0f) >= 0 ? mTranslateYEdge : -mTranslateYEdge) : mTranslateY;

        invalidate();
    }

    /**
     * bind MonthAllView to this object.
     *
     * @param view
     *             view to bind
     */
    public void bindMonthAllView(MonthAllView view) {
        mMonthAllView = view;
    }

    /**
     * whether decrease
     *
     * @return return if is doing scaleDown animation
     */
    public boolean isStartScaleDownAnimation() {
        // Returns the same flag that gates dragging, true while the touch-down animation state is
        // active.
        return mIsStartScaleBigAnimation;
    }

    /**
     * Used for the down and up states: the node is reported clickable but not long-clickable, and
     * the long-click action is replaced by a click action.
     */
    private static AccessibilityDelegate populateForClick() {
        return new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    info.setClickable(true);
                    info.setLongClickable(false);
                    info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        };
    }

    /**
     * Used for the middle state: the node is reported long-clickable only, and it gets a
     * long-click action carrying the given label.
     */
    private static AccessibilityDelegate populateForLongClick(final String longClickDescribe) {
        return new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    info.setClickable(false);
                    info.setLongClickable(true);
                    info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);

                    // The custom label is what accessibility services speak for the long-click
                    // action.
                    AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo.AccessibilityAction(
                            AccessibilityNodeInfo.ACTION_LONG_CLICK, longClickDescribe);
                    info.addAction(action);
                }
            }
        };
    }

    /**
     * set first in switch view
     *
     * @param currentPanelState
     *                         panel state.
     */
    public void setFirstInSwitchView(int currentPanelState) {
        // Uses the same state codes as findTouchDrawable. Any other value leaves the image,
        // description and delegate unchanged.
        switch (currentPanelState) {
            case 1: // middle
                setImageResource(mMiddleIndicatorId);
                setContentDescription(getResources().getString(
                        R.string.accessibility_month_view_switch_view_handles));
                setAccessibilityDelegate(populateForLongClick(
                        getResources().getString(R.string.acessibility_month_view_switch_drag_up_and_down)));
                break;
            case 3: // down
                setImageResource(mBottomIndicatorId);
                setContentDescription(getResources().getString(R.string.status_expanded));
                setAccessibilityDelegate(populateForClick());
                break;
            case 6: // up
                setImageResource(mTopIndicatorId);
                setContentDescription(getResources().getString(R.string.status_collapsed));
                setAccessibilityDelegate(populateForClick());
                break;
            default:
                break;
        }
    }

    /**
     * start to play drawable animation.
     *
     * @param switchMode
     *                   you should pass switchMode by using DOWN_TO_MIDDLE,MIDDLE_TO_DOWN,MIDDLE_TO_UP,UP_TO_MIDDLE
     */
    public void startSwitchChangeAnimation(int switchMode) {
        final Drawable drawable;
        // Stays empty for an unknown mode, so nothing is announced in that case.
        String contentDescribe = "";
        switch (switchMode) {
            case MIDDLE_TO_UP:
                drawable = mMiddleToUpIndicator;
                setContentDescription(getResources().getString(R.string.status_expanded));
                setAccessibilityDelegate(populateForClick());
                contentDescribe = getResources().getString(R.string.status_expanded);
                break;
            case MIDDLE_TO_DOWN:
                drawable = mMiddleToDownIndicator;
                setContentDescription(getResources().getString(R.string.status_collapsed));
                setAccessibilityDelegate(populateForClick());
                contentDescribe = getResources().getString(R.string.status_collapsed);
                break;
            case DOWN_TO_MIDDLE:
                drawable = mDownToMiddleIndicator;
                setContentDescription(getResources().getString(
                        R.string.accessibility_month_view_switch_view_handles));
                setAccessibilityDelegate(populateForLongClick(
                        getResources().getString(R.string.acessibility_month_view_switch_drag_up_and_down)));
                contentDescribe = getResources().getString(
                        R.string.acessibility_month_view_switch_drag_up_and_down);
                break;
            case UP_TO_MIDDLE:
                drawable = mUpToMiddleIndicator;
                setContentDescription(getResources().getString(
                        R.string.accessibility_month_view_switch_view_handles));
                setAccessibilityDelegate(populateForLongClick(
                        getResources().getString(R.string.acessibility_month_view_switch_drag_up_and_down)));
                contentDescribe = getResources().getString(
                        R.string.acessibility_month_view_switch_drag_up_and_down);
                break;
            default:
                drawable = null;
                break;
        }

        // The announcement happens before the null-drawable return, but only the four known modes
        // set text, and each of them also sets a drawable.
        if (!TextUtils.isEmpty(contentDescribe)) {
            announceForAccessibility(contentDescribe);
        }

        if (drawable == null) {
            return;
        }
        // A drawable that is not an AnimatedVectorDrawable is just shown without animating.
        setImageDrawable(drawable);

        if (drawable instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) drawable).start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null event is reported as unhandled.
        if (event ==  null) {
            Log.error(TAG, "onTouchEvent get null event");
            return false;
        }
        if (mMonthAllView ==  null) {
            Log.error(TAG, "onTouchEvent get null mMonthAllView");
            return super.onTouchEvent(event);
        }
        // Only down and up drive the touch animations. Every event still goes to super, so the
        // ImageView's own click handling keeps working.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                onActionUp();
                break;
            case MotionEvent.ACTION_DOWN:
                onActionDown();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * When finger leave from mode switching view, the scale big animation will play
     * backwards and the translate offset will reset to zero.
     */
    public void onActionUp() {
        // A release with no enlarged state, for example because the touch drawable was not
        // animated, does nothing.
        if (!mIsStartScaleBigAnimation) {
            return;
        }

        // The shrinking drawable for the current state starts first, and then the offset is
        // animated back.
        startTouchAnimation(findTouchDrawable(false), false);
        startTouchUpTranslateAnimation();
    }

    private void onActionDown() {
        startTouchAnimation(findTouchDrawable(true), true);
    }

    private void init(Context context) {
        initAnimationDrawable(context);
        // Converts the dp limits to pixels for this display, for example 12 × 2.0 = 24 px at
        // density 2.
        mTranslateXEdge = MAX_TRANSLATE_X * context.getResources().getDisplayMetrics().density;
        mTranslateYEdge = MAX_TRANSLATE_Y * context.getResources().getDisplayMetrics().density;
    }

    private void initAnimationDrawable(Context context) {
        mMiddleScaleBigDrawable = context.getDrawable(R.drawable.hwbottomsheet_indicate_middle_scale_big);
        mMiddleScaleNormalDrawable = context.getDrawable(R.drawable.hwbottomsheet_indicate_middle_scale_normal);
        mDownScaleBigDrawable = context.getDrawable(R.drawable.hwbottomsheet_indicate_down_scale_big);
        mDownScaleNormalDrawable = context.getDrawable(R.drawable.hwbottomsheet_indicate_down_scale_normal);
        mUpScaleBigDrawable = context.getDrawable(R.drawable.hwbottomsheet_indicate_up_scale_big);
        mUpScaleNormalDrawable = context.getDrawable(R.drawable.hwbottomsheet_indicate_up_scale_normal);

        mBottomIndicatorId = R.drawable.hwbottomsheet_indicate_down_with_anim;
        mTopIndicatorId = R.drawable.hwbottomsheet_indicate_up_with_anim;
        mMiddleIndicatorId = R.drawable.hwbottomsheet_indicate_middle_with_anim;

        mUpToMiddleIndicator = context.getDrawable(R.drawable.hwbottomsheet_up_middle_anim);
        mMiddleToDownIndicator = context.getDrawable(R.drawable.hwbottomsheet_middle_down_anim);
        mDownToMiddleIndicator = context.getDrawable(R.drawable.hwbottomsheet_dowm_middle_anim);
        mMiddleToUpIndicator = context.getDrawable(R.drawable.hwbottomsheet_middle_up_anim);

        // Easing curve for the move-back animation on release.
        mUpResetInterpolator =
                AnimationUtils.loadInterpolator(context, R.anim.hwanimation_cubic_bezier_interpolator_type_33_33);
    }

    /**
     * Maps the current panel state and the touch direction to a drawable. An unknown state yields
     * null, which startTouchAnimation logs and ignores.
     */
    private Drawable findTouchDrawable(final boolean isStartScaleBigAnimation) {
        if (mMonthAllView == null) {
            return null;
        }
        Drawable touchDrawable = null;
        int currentViewMode = mMonthAllView.getCurrentViewMode();
        switch (currentViewMode) {
            case 1: // middle
                touchDrawable = isStartScaleBigAnimation ? mMiddleScaleBigDrawable : mMiddleScaleNormalDrawable;
                break;
            case 3: // down
                touchDrawable = isStartScaleBigAnimation ? mDownScaleBigDrawable : mDownScaleNormalDrawable;
                break;
            case 6: // up
                touchDrawable = isStartScaleBigAnimation ? mUpScaleBigDrawable : mUpScaleNormalDrawable;
                break;
            default:
                break;
        }
        return touchDrawable;
    }

    /**
     * start touch animation.It includes scale to big and back to normal.
     *
     * @param drawable
     *             the drawable which will play touch animation
     * @param isStartScaleBigAnimation
     *             the flag true means start play the scale big touch animation.
     *             the flag false means start play the back to normal animation.
     */
    private void startTouchAnimation(final Drawable drawable, final boolean isStartScaleBigAnimation) {
        if (mMonthAllView == null) {
            Log.error(TAG, "startTouchAnimation get null startTouchAnimation");
            return;
        }
        if (drawable == null) {
            Log.error(TAG, "startTouchAnimation get null drawable");
            return;
        }

        // The drawable is shown before the type check, so a non-animated drawable still appears
        // but leaves the flag unchanged.
        setImageDrawable(drawable);
        if (!(drawable instanceof AnimatedVectorDrawable)) {
            return;
        }

        ((AnimatedVectorDrawable) drawable).start();
        // The flag changes only when an animated vector actually starts, so static drawables never
        // enable dragging.
        mIsStartScaleBigAnimation = isStartScaleBigAnimation;
    }

    private void startTouchUpTranslateAnimation() {
        if (mMonthAllView == null) {
            Log.error(TAG, "startTouchUpTranslateAnimation get null mMonthAllView");
            return;
        }

        // An offset already at rest needs no animation.
        if (Float.compare(mTranslateX, 0f) == 0 && Float.compare(mTranslateY, 0f) == 0) {
            return;
        }

        // The animated value runs from 1 to 0 over the duration.
        ValueAnimator moveBackAnimator = ValueAnimator.ofFloat(1f, 0f);
        moveBackAnimator.setDuration(MOVE_BACK_ANIMATION_DURATION);
        moveBackAnimator.setInterpolator(mUpResetInterpolator);
        moveBackAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end listener forces an exact zero whatever the frame values left behind.
                mTranslateX = 0f;
                mTranslateY = 0f;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Frames whose value is missing or not a Float are skipped.
        moveBackAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            if (!(animation.getAnimatedValue() instanceof Float)) {
                return;
            }
            float value = (Float) animation.getAnimatedValue();
            // Each frame multiplies the current offset rather than the starting one, so the effect
            // compounds: frames of 0.8 then 0.5 take 12 px to 9.6 and then 4.8.
            mTranslateX *= value;
            mTranslateY *= value;
            invalidate();
        });
        moveBackAnimator.start();
    }
}
