/*
 * A Switch subclass that places and moves the thumb and track itself, adding a density-scaled
 * padding around the thumb plus its own drag and animation handling. onLayout computes the switch
 * rectangle into mSwitchLeft/Top/Right/Bottom, onDraw combines it with mThumbPosition (0
 * unchecked, 1 checked) to set drawable bounds before the superclass draws, and onTouchEvent,
 * stopDrag and setChecked move mThumbPosition by drag, fling or animation. Drawables, sizes, touch
 * slop and fling velocity are read from private Switch fields through ReflectUtil and cached in
 * same-named fields here, so bounds and hit tests are only meaningful after onLayout has run.
 */
package com.huawei.support.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.Property;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Switch;

import com.huawei.support.widget.hwanimation.CubicBezierInterpolator;

import huawei.android.widget.DecouplingUtil.ReflectUtil;

import java.util.Locale;

public class HwSwitch extends Switch {
    private static final float CUBICBEZIER_INTERPOLATOR_VALUE1 = 0.1f;
    private static final float CUBICBEZIER_INTERPOLATOR_VALUE2 = 1.0f;
    private static final float CUBICBEZIER_INTERPOLATOR_VALUE3 = 0.9f;
    private static final float CUBICBEZIER_INTERPOLATOR_VALUE4 = 1.0f;
    private static final int CURRENT_VELOCITY_UNITS = 1000;
    private static final int DIVIDER_HALF = 2;
    private static final int DIVIDE_POS_OFF = -1;
    private static final float FLOAT_PRECISION_COMPENSATION_VALUE = 0.5f;
    private static final float HALF_THUMB_POSITION = 0.5f;
    private static final int HWSTYLE_THUMB_LAYOUT_PADDING = 2;
    private static final int HW_THUMB_ANIMATION_DURATION = 200;
    /**
     * Lets ObjectAnimator read mThumbPosition and write it through setThumbPosition, so every
     * animation frame triggers a redraw.
     */
    private static final Property<HwSwitch, Float> THUMB_POS = new FloatProperty<HwSwitch>("thumbPos") {
        public Float get(HwSwitch object) {
            return object.mThumbPosition;
        }

        public void setValue(HwSwitch object, float value) {
            object.setThumbPosition(value);
        }
    };
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;
    private static final int TOUCH_MODE_IDLE = 0;
    /**
     * The current thumb animation, if any; replaced on each animateThumbToCheckedState call and
     * cancelled before any jump.
     */
    private ObjectAnimator mPositionAnimator;
    private int mSwitchHeight;
    private int mSwitchWidth = 0;
    private Drawable mThumbDrawable;
    /**
     * Logical thumb position from 0 to 1; getThumbOffset mirrors it for right-to-left.
     */
    private float mThumbPosition;
    private int mThumbWidth = 0;
    /**
     * 2 dp in pixels, kept on each side of the thumb inside the track.
     */
    private int mThumbLayoutPadding = 0;
    /**
     * Switch rectangle from the last onLayout, in view coordinates.
     */
    private int mSwitchLeft = 0;
    private int mSwitchTop = 0;
    private int mSwitchRight = 0;
    private int mSwitchBottom = 0;
    /**
     * One of TOUCH_MODE_IDLE, TOUCH_MODE_DOWN (pressed on the thumb, not yet past the slop) or
     * TOUCH_MODE_DRAGGING.
     */
    private int mTouchMode = TOUCH_MODE_IDLE;
    private int mTouchSlop = 0;
    /**
     * Touch anchor; during a drag mTouchX moves only when the thumb position changes.
     */
    private float mTouchX;
    private float mTouchY;
    private Drawable mTrackDrawable;
    private int mMinFlingVelocity = 0;
    /**
     * One tracker per instance, fed every event and cleared when a touch ends without a drag.
     */
    private VelocityTracker mVelocityTracker = VelocityTracker.obtain();
    /**
     * Scratch rect reused for padding reads so layout and drawing do not allocate.
     */
    private final Rect mTempRect = new Rect();

    public HwSwitch(Context context) {
        this(context, null);
    }

    public HwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        float scale = res.getDisplayMetrics().density;
        // Rounds 2 dp to whole pixels: at density 3.0 this is (int)(6 + 0.5) = 6, at 1.5 it is
        // (int)(3 + 0.5) = 3.
        mThumbLayoutPadding = (int) ((HWSTYLE_THUMB_LAYOUT_PADDING * scale) + FLOAT_PRECISION_COMPENSATION_VALUE);
    }

    public HwSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HwSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        // Sets the same thumb padding as the two-argument constructor.
        Resources res = getResources();
        float scale = res.getDisplayMetrics().density;
        mThumbLayoutPadding = (int) ((HWSTYLE_THUMB_LAYOUT_PADDING * scale) + FLOAT_PRECISION_COMPENSATION_VALUE);
    }

    /**
     * Sets track and thumb bounds from the layout rectangle and mThumbPosition; called at the
     * start of each onDraw so the superclass draws with these bounds.
     */
    private void drawPadding() {
        Rect padding = mTempRect;
        int trackLeft = mSwitchLeft;
        int trackTop = mSwitchTop;
        int trackRight = mSwitchRight;
        int trackBottom = mSwitchBottom;
        // The drawables and sizes are private in Switch, so they are read through reflection
        if (mThumbDrawable == null) {
            mThumbDrawable = (Drawable) ReflectUtil.getObject(this, "mThumbDrawable", Switch.class);
        }
        if (mTrackDrawable == null) {
            mTrackDrawable = (Drawable) ReflectUtil.getObject(this, "mTrackDrawable", Switch.class);
        }
        Object value = ReflectUtil.getObject(this, "mThumbWidth", Switch.class);
        if (value != null) {
            mThumbWidth = ((Integer) value);
        }
        // Thumb left edge: track left plus the position-derived offset plus the layout padding;
        // the track's left padding is added below when a track exists.
        int switchLeft = mThumbLayoutPadding + (trackLeft + getThumbOffset());
        Insets insets = Insets.NONE;
        int paddingLeft;
        if (mThumbDrawable != null) {
            insets = (Insets) ReflectUtil.callMethod(mThumbDrawable, "getOpticalInsets", null, null, DrawableContainer.class);
            if (insets == null) {
                insets = Insets.NONE;
            }
        }
        if (mTrackDrawable != null) {
            mTrackDrawable.getPadding(padding);
            switchLeft += padding.left;
            paddingLeft = trackLeft;
            int paddingTop = trackTop;
            int paddingRight = trackRight;
            int paddingBottom = trackBottom;
            // The track shrinks only on sides where the thumb's optical inset exceeds the track
            // padding, by the difference: inset left 6 with padding left 4 moves the track's left
            // edge in by 2.
            if (insets != Insets.NONE) {
                if (insets.left > padding.left) {
                    paddingLeft += insets.left - padding.left;
                }
                if (insets.top > padding.top) {
                    paddingTop += insets.top - padding.top;
                }
                if (insets.right > padding.right) {
                    paddingRight -= insets.right - padding.right;
                }
                if (insets.bottom > padding.bottom) {
                    paddingBottom -= insets.bottom - padding.bottom;
                }
            }
            mTrackDrawable.setBounds(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        if (mThumbDrawable != null) {
            mThumbDrawable.getPadding(padding);
            // The thumb spans mThumbWidth plus its own padding on both sides, over the full track
            // height.
            paddingLeft = switchLeft - padding.left;
            int thumbRight = switchLeft + mThumbWidth + padding.right;
            Drawable.Callback callback = mThumbDrawable.getCallback();
            // The callback is detached around setBounds so any invalidation the drawable raises on
            // a bounds change does not reach the view while it is drawing, then restored.
            mThumbDrawable.setCallback(null);
            mThumbDrawable.setBounds(paddingLeft, trackTop, thumbRight, trackBottom);
            mThumbDrawable.setCallback(callback);
            Drawable background = getBackground();
            if (background != null) {
                // From API 21 only the background hotspot follows the thumb; earlier, the
                // background bounds themselves are moved onto the thumb.
                if (Build.VERSION.SDK_INT >= 21) {
                    background.setHotspotBounds(paddingLeft, trackTop, thumbRight, trackBottom);
                } else {
                    background.setBounds(paddingLeft, trackTop, thumbRight, trackBottom);
                }
            }
        }
    }

    /**
     * Recomputes the switch rectangle after the superclass layout; the fields set at the end feed
     * drawPadding and hitThumb.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int opticalInsetLeft = 0;
        int opticalInsetRight = 0;
        if (mThumbDrawable == null) {
            mThumbDrawable = (Drawable) ReflectUtil.getObject(this, "mThumbDrawable", Switch.class);
        }
        if (mTrackDrawable == null) {
            mTrackDrawable = (Drawable) ReflectUtil.getObject(this, "mTrackDrawable", Switch.class);
        }
        if (mThumbDrawable != null) {
            Rect trackPadding = mTempRect;
            if (mTrackDrawable != null) {
                mTrackDrawable.getPadding(trackPadding);
            } else {
                trackPadding.setEmpty();
            }
            Insets insets = (Insets) ReflectUtil.callMethod(mThumbDrawable, "getOpticalInsets", null, null, DrawableContainer.class);
            if (insets == null) {
                insets = Insets.NONE;
            }
            // Only the part of the thumb's optical inset beyond the track padding counts, and
            // never below 0.
            opticalInsetLeft = Math.max(0, insets.left - trackPadding.left);
            opticalInsetRight = Math.max(0, insets.right - trackPadding.right);
        }
        Object switchWidth = ReflectUtil.getObject(this, "mSwitchWidth", Switch.class);
        if (switchWidth != null) {
            mSwitchWidth = (Integer) switchWidth;
        }
        int switchLeft;
        int switchRight;
        // In right-to-left layout the switch starts at the left padding, otherwise it ends at the
        // right padding: width 200, right padding 10, switch width 100 and no insets give right
        // 190 and left 90.
        if (isLayoutRtl_2()) {
            switchLeft = getPaddingLeft() + opticalInsetLeft;
            switchRight = switchLeft + mSwitchWidth - opticalInsetLeft - opticalInsetRight;
        } else {
            switchRight = getWidth() - getPaddingRight() - opticalInsetRight;
            switchLeft = switchRight - mSwitchWidth + (opticalInsetLeft + opticalInsetRight);
        }
        Object switchHeight = ReflectUtil.getObject(this, "mSwitchHeight", Switch.class);
        if (switchHeight != null) {
            mSwitchHeight = ((Integer) switchHeight);
        }
        int switchTop;
        int switchBottom;
        // 0x70 masks the vertical gravity bits: 16 is center-vertical, 48 top, 80 bottom, and any
        // other value leaves top and bottom at 0. Centered with height 60, no padding and switch
        // height 30 gives top (0 + 60 - 0) / 2 - 15 = 15 and bottom 45.
        switch (getGravity() & 0x70) {
            case 16:
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / DIVIDER_HALF
                        - mSwitchHeight / DIVIDER_HALF;
                switchBottom = switchTop + mSwitchHeight;
                break;
            case 48:
                switchTop = getPaddingTop();
                switchBottom = switchTop + mSwitchHeight;
                break;
            case 80:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - mSwitchHeight;
                break;
            default:
                switchTop = 0;
                switchBottom = 0;
                break;
        }
        mSwitchLeft = switchLeft;
        mSwitchTop = switchTop;
        mSwitchBottom = switchBottom;
        mSwitchRight = switchRight;
    }

    /**
     * drawPadding runs before super.onDraw so the drawables are placed for this frame; the thumb
     * bounds are then zeroed, so none carry over to the next frame.
     */
    protected void onDraw(Canvas canvas) {
        drawPadding();
        super.onDraw(canvas);
        clearThumbDrawableBound();
    }

    private void clearThumbDrawableBound() {
        // Callback detached around setBounds for the same reason as in drawPadding.
        Drawable.Callback callback = mThumbDrawable.getCallback();
        mThumbDrawable.setCallback(null);
        mThumbDrawable.setBounds(0, 0, 0, 0);
        mThumbDrawable.setCallback(callback);
    }

    /**
     * From API 19 the thumb animates only when the view is attached and laid out, otherwise any
     * animation is cancelled and the thumb jumps to 0 or 1; before API 19 clickability decides
     * instead. The end comes from isChecked() after the superclass call, not from the argument.
     */
    public void setChecked(boolean checked) {
        float endPosition = 1.0f;

        super.setChecked(checked);
        boolean newState = isChecked();
        if (Build.VERSION.SDK_INT >= 19) {
            if (isAttachedToWindow() && isLaidOut()) {
                animateThumbToCheckedState(newState);
            } else {
                cancelPositionAnimator();
                setThumbPosition(newState ? endPosition : 0.0f);
            }
        } else if (isClickable()) {
            animateThumbToCheckedState(newState);
        } else {
            cancelPositionAnimator();
            setThumbPosition(newState ? endPosition : 0.0f);
        }
    }

    private void animateThumbToCheckedState(boolean newCheckedState) {
        float targetPosition;
        if (newCheckedState) {
            targetPosition = 1.0f;
        } else {
            targetPosition = 0.0f;
        }
        cancelPositionAnimator();
        // Animates from the current mThumbPosition, read through THUMB_POS, to the target over 200
        // ms with the cubic-bezier easing.
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(this, THUMB_POS, new float[]{targetPosition});
        mPositionAnimator = valueAnimator;
        valueAnimator.setDuration(HW_THUMB_ANIMATION_DURATION);
        valueAnimator.setInterpolator(new CubicBezierInterpolator(CUBICBEZIER_INTERPOLATOR_VALUE1,
                CUBICBEZIER_INTERPOLATOR_VALUE2, CUBICBEZIER_INTERPOLATOR_VALUE3, CUBICBEZIER_INTERPOLATOR_VALUE4));
        // From API 18 autoCancel lets a newer animator on the same property cancel this one;
        // earlier only the repeat count is set.
        if (Build.VERSION.SDK_INT >= 18) {
            valueAnimator.setAutoCancel(true);
        } else {
            valueAnimator.setRepeatCount(0);
        }
        valueAnimator.start();
    }

    private void setThumbPosition(float position) {
        mThumbPosition = position;
        invalidate();
    }

    private void cancelPositionAnimator() {
        if (mPositionAnimator != null) {
            mPositionAnimator.cancel();
        }
    }

    /**
     * Pixel offset of the thumb from the track's left: position times getThumbScrollRange,
     * rounded, with the position mirrored in right-to-left. With range 46, position 0.5 gives
     * (int)(23 + 0.5) = 23; position 0.2 gives 9 left-to-right and 37 right-to-left.
     */
    private int getThumbOffset() {
        float thumbPosition;
        if (isRtlLocale()) {
            thumbPosition = 1.0F - mThumbPosition;
        } else {
            thumbPosition = mThumbPosition;
        }
        return (int) (thumbPosition * getThumbScrollRange() + FLOAT_PRECISION_COMPENSATION_VALUE);
    }

    /**
     * Travel left to the thumb: switch width minus thumb width, track padding, thumb optical
     * insets and the layout padding on both sides, or 0 without a track. Width 100, thumb 40,
     * padding 4 and 4, no insets and layout padding 3 give 100 - 40 - 8 - 0 - 6 = 46. mThumbWidth
     * is the value last read in drawPadding.
     */
    private int getThumbScrollRange() {
        int scrollRange = 0;
        if (mTrackDrawable != null) {
            Rect padding = mTempRect;
            mTrackDrawable.getPadding(padding);
            Insets insets = Insets.NONE;
            if (mThumbDrawable != null) {
                insets = (Insets) ReflectUtil
                        .callMethod(mThumbDrawable, "getOpticalInsets", null, null, DrawableContainer.class);
                if (insets == null) {
                    insets = Insets.NONE;
                }
            }
            Object switchWidth = ReflectUtil.getObject(this, "mSwitchWidth", Switch.class);
            if (switchWidth != null) {
                mSwitchWidth = ((Integer) switchWidth);
            }
            scrollRange = mSwitchWidth - mThumbWidth - padding.left - padding.right - insets.left - insets.right -
                    (mThumbLayoutPadding + mThumbLayoutPadding);
        }
        return scrollRange;
    }

    /**
     * Tests the point against the thumb rectangle grown by the touch slop on all four sides; the
     * comparisons are strict, so a point exactly on an edge misses.
     */
    private boolean hitThumb(float x, float y) {
        boolean hitThumb = false;
        if (mThumbDrawable != null) {
            int thumbOffset = getThumbOffset();
            mThumbDrawable.getPadding(mTempRect);
            Object value = ReflectUtil.getObject(this, "mTouchSlop", Switch.class);
            if (value != null) {
                mTouchSlop = ((Integer) value);
            }
            int thumbTop = mSwitchTop - mTouchSlop;
            int thumbLeft = mSwitchLeft + thumbOffset - mTouchSlop;
            int thumbRight = mThumbWidth + thumbLeft + mTempRect.left + mTempRect.right + mTouchSlop;
            int thumbBottom = mSwitchBottom + mTouchSlop;
            hitThumb = x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom;
        }
        return hitThumb;
    }

    /**
     * Runs its own mode machine beside the superclass: a press on the thumb arms a drag, movement
     * past the slop starts it, and the release settles it in stopDrag; other events and moves
     * within the slop go to the superclass.
     */
    public boolean onTouchEvent(MotionEvent event) {
        mVelocityTracker.addMovement(event);
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                // Presses off the thumb or on a disabled view leave the mode idle, so later moves
                // go straight to the superclass.
                if (isEnabled() && hitThumb(x, y)) {
                    mTouchMode = TOUCH_MODE_DOWN;
                    mTouchX = x;
                    mTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag ends in stopDrag, which sends a cancel to the superclass, and the
                // original event is then passed on too; the event is consumed either way.
                if (mTouchMode == TOUCH_MODE_DRAGGING) {
                    stopDrag(event);
                    super.onTouchEvent(event);
                    return true;
                }
                mTouchMode = TOUCH_MODE_IDLE;
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                switch (mTouchMode) {
                    case TOUCH_MODE_DOWN: {
                        float x = event.getX();
                        float y = event.getY();
                        Object touchSlop = ReflectUtil.getObject(this, "mTouchSlop", Switch.class);
                        if (touchSlop != null) {
                            mTouchSlop = ((Integer) touchSlop);
                        }
                        // Within the slop on both axes the move stays part of a possible tap.
                        if (!(Math.abs(x - mTouchX) > mTouchSlop)
                                && !(Math.abs(y - mTouchY) > mTouchSlop)) {
                            return super.onTouchEvent(event);
                        }
                        mTouchMode = TOUCH_MODE_DRAGGING;
                        // The parent is asked not to intercept so a scrolling container does not
                        // take over the drag; the anchor is reset so the thumb moves from here.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        mTouchX = x;
                        mTouchY = y;
                        return true;
                    }
                    case TOUCH_MODE_DRAGGING: {
                        float x = event.getX();
                        int thumbScrollRange = getThumbScrollRange();
                        float thumbScrollOffset = x - mTouchX;
                        float positionDelta;
                        // Converts finger travel to a position change: 23 px over range 46 is
                        // +0.5; with zero range any rightward move is +1 and any other move -1,
                        // snapping to an end.
                        if (thumbScrollRange != 0) {
                            positionDelta = thumbScrollOffset / thumbScrollRange;
                        } else if (thumbScrollOffset > 0.0F) {
                            positionDelta = 1.0F;
                        } else {
                            positionDelta = DIVIDE_POS_OFF;
                        }
                        // In right-to-left a rightward move lowers the position, matching the
                        // mirrored offset.
                        if (isRtlLocale()) {
                            positionDelta = -positionDelta;
                        }
                        float newPosition = constrain(mThumbPosition + positionDelta, 0.0F, 1.0F);
                        // The anchor moves only when the position changes, so after clamping at an
                        // end the finger must come back past the anchor before the thumb moves
                        // again.
                        if (newPosition != mThumbPosition) {
                            mTouchX = x;
                            setThumbPosition(newPosition);
                        }
                        return true;
                    }
                    default:
                        return super.onTouchEvent(event);
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Settles a drag: only ACTION_UP on an enabled view commits, while a cancel or a disabled view
     * keeps the old state. Horizontal velocity in pixels per second above the superclass's minimum
     * fling speed decides by direction, mirrored in right-to-left; slower releases pick the nearer
     * end by position.
     */
    private void stopDrag(MotionEvent ev) {
        boolean commitChange;
        boolean newState;
        mTouchMode = TOUCH_MODE_IDLE;
        if (ev.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            commitChange = true;
        } else {
            commitChange = false;
        }
        boolean oldState = isChecked();
        if (commitChange) {
            mVelocityTracker.computeCurrentVelocity(CURRENT_VELOCITY_UNITS);
            float xvel = mVelocityTracker.getXVelocity();
            Object minFlingVelocity = ReflectUtil.getObject(this, "mMinFlingVelocity", Switch.class);
            if (minFlingVelocity != null) {
                mMinFlingVelocity = ((Integer) minFlingVelocity);
            }
            if (Math.abs(xvel) > mMinFlingVelocity) {
                if (isRtlLocale()) {
                    newState = xvel < 0.0F;
                } else {
                    newState = xvel > 0.0F;
                }
            } else {
                newState = isTargetChecked();
            }
        } else {
            newState = oldState;
        }
        // 0 is the click sound effect, played only when the state flips; setChecked always runs so
        // the thumb animates to the settled end.
        if (newState != oldState) {
            playSoundEffect(0);
        }
        setChecked(newState);
        // A cancel copy is sent so the superclass ends its own gesture state; the copy was
        // obtained here, so it is recycled here.
        cancelSuperTouch(ev);
    }

    private void cancelSuperTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Strictly past the middle: exactly 0.5 settles unchecked.
     */
    private boolean isTargetChecked() {
        return mThumbPosition > HALF_THUMB_POSITION;
    }

    /**
     * Clamps to [low, high]: 1.3 becomes 1.0, -0.2 becomes 0.0, and values inside pass unchanged.
     */
    private float constrain(float amount, float low, float high) {
        boolean curPosAsEnd = true;
        float constrained = amount < low ? low : amount;
        if (constrained <= high) {
            curPosAsEnd = false;
        }
        if (curPosAsEnd) {
            constrained = high;
        }
        return constrained;
    }

    private boolean isRtlLocale() {
        // Right-to-left if the default locale's language code contains any listed code or the
        // layout direction is right-to-left; drag direction and thumb offset use this, while
        // onLayout uses only the layout direction.
        String curLanguage = Locale.getDefault().getLanguage();
        return curLanguage.contains("ar") || curLanguage.contains("fa") || curLanguage.contains("iw") || curLanguage.contains("ug") || curLanguage.contains("ur") || isLayoutRtl_2();
    }

    /**
     * Layout direction exists from API 17, where 1 is the right-to-left value; earlier versions
     * always report left-to-right.
     */
    private boolean isLayoutRtl_2() {
        boolean isRtl = true;
        if (Build.VERSION.SDK_INT >= 17) {
            if (getLayoutDirection() != 1) {
                isRtl = false;
            }
            return isRtl;
        } else {
            return false;
        }
    }

}
