/*
 * Draws a round check box of its own: each frame is painted into an off-screen bitmap, which
 * onDraw copies before the platform draws the rest of the button. A click picks a cached animator
 * set for the new checked state. Each animator tick rebuilds the bitmap through checkedBitmap or
 * unCheckedBitmap, invalidates, and moves the view's own alpha along with the shape. The outside
 * click listener hears of a click only after its animation ends. initStatus changes state and
 * color without animating, by dropping the bitmap so the next onDraw paints the settled frame.
 */
package com.huawei.calendar.customaccount;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.CheckBox;

import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.AnimUtils;
import com.huawei.calendar.R;

import java.util.ArrayList;

/**
 * BulletCheckBox
 *
 */
public class BulletCheckBox extends CheckBox {
    private static final String TAG = "BulletCheckBox";
    private static final int DIAMETER = 24;
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    private static final float PERCENT_40 = 0.4f;
    private static final float PERCENT_20 = 0.2f;
    private static final int QUADRUPLE = 4;
    private static final int PAINT_ALPHA = 255;
    private static final long TIME_LINE_100 = 100;
    private static final long TIME_LINE_150 = 150;
    private static final float ANIMATOR_VALUE = 100.0f;
    private static final float HALF = 0.5f;
    /**
     * Used only to copy mDrawBitmap onto the view canvas; shape colors come from per-frame paints.
     */
    private Paint mPaint = new Paint();
    /**
     * Current frame. Null means the next onDraw rebuilds it from isChecked(). Every animator tick
     * replaces it with a new bitmap.
     */
    private Bitmap mDrawBitmap;
    private int mWidth;
    /**
     * Tick drawable rasterized once at its intrinsic size, then reused by every frame that draws
     * the tick.
     */
    private Bitmap mTicking;
    private int mHeight;
    /**
     * The set started by the last click; it always points at one of the two cached sets below.
     */
    AnimatorSet mAnimatorSet;
    private AnimatorSet mCheckedAnimatorSet;
    private AnimatorSet mUnCheckedSet;

    /**
     * Field initializers run after the super constructor, so getContext() is usable here. Until
     * setColor makes them equal, mStartColor is the unchecked color and mEndColor the checked one.
     */
    private int mStartColor = Utils.setSystemColor(getContext(), android.R.attr.colorPrimary);
    private int mEndColor = Utils.setSystemColor(getContext(), android.R.attr.colorAccent);
    /**
     * Width in pixels of the ring left by settled unchecked frames.
     */
    private float mStroke;
    /**
     * Start padding, used as the inset on both axes for the circle and the tick.
     */
    private int mPadding;
    private ArrayList<Animator> mCheckAnimatorList = new ArrayList<>();
    private ArrayList<Animator> mUnCheckAnimatorList = new ArrayList<>();
    private Interpolator mInterpolator;

    /**
     * The view listen listener.
     */
    View.OnClickListener mOtherClickListener;

    public BulletCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // System interpolator resource id
        mInterpolator = AnimUtils.getInterpolator2080(getContext());
        // 1 dp scaled by screen density, e.g. density 3 gives a 3 px ring.
        mStroke = dpToPx(context, 1.0f);
        initClick();
    }


    /**
     * Refresh state.
     *
     * @param checked is  checked
     * @param color   material color
     */
    public void initStatus(boolean checked, int color) {
        // setChecked does not run the click listener, so nothing animates. setColor then nulls the
        // bitmap, so onDraw draws the settled frame of the new state.
        setChecked(checked);
        setColor(color);
    }

    private void initClick() {
        setOnClickListener(view -> {
            // A click during a running animation snaps it to its final frame, whose onAnimationEnd
            // tells mOtherClickListener of the earlier click, and then starts the animation for
            // this click's state.
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                mAnimatorSet.end();
            }
            // CompoundButton toggles the checked state before calling the click listener, so
            // isChecked() is already the new state here.
            mAnimatorSet = getAnimatorSet(isChecked());
            // The set is cached and reused, so a listener is added on every click. Both the end
            // path and the cancel path remove all listeners, so at most one is attached at a time.
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mAnimatorSet != null) {
                        mAnimatorSet.removeAllListeners();
                    }
                    if (mOtherClickListener != null) {
                        mOtherClickListener.onClick(view);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (null != mAnimatorSet) {
                        mAnimatorSet.removeAllListeners();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnimatorSet.start();
        });
    }

    /**
     * Fills the list for a state the first time it is asked for. Because getAnimatorSet caches the
     * set, each list is in practice filled once.
     */
    private ArrayList<Animator> getAnimator(boolean isCheck) {
        if (isCheck) {
            if (mCheckAnimatorList.size() <= 0) {
                checkedAnimator(mCheckAnimatorList);
            }
            return mCheckAnimatorList;
        } else {
            if (mUnCheckAnimatorList.size() <= 0) {
                unCheckAnimator(mUnCheckAnimatorList);
            }
            return mUnCheckAnimatorList;
        }
    }

    /**
     * With start and end equal, getCurrentColor returns this color at any percent, so the
     * animations change only shape and alpha.
     */
    private void setColor(int color) {
        mStartColor = color;
        mEndColor = color;
        mDrawBitmap = null;
        invalidate();
    }

    private AnimatorSet getAnimatorSet(boolean isCheck) {
        if (isCheck) {
            if (mCheckedAnimatorSet == null) {
                mCheckedAnimatorSet = new AnimatorSet();
                mCheckedAnimatorSet.playTogether(getAnimator(true));
            }
            return mCheckedAnimatorSet;
        } else {
            if (mUnCheckedSet == null) {
                mUnCheckedSet = new AnimatorSet();
                mUnCheckedSet.playTogether(getAnimator(false));
            }

            return mUnCheckedSet;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawBitmap == null) {
            createDefaultBitmap();
        }
        canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        // The bitmap is drawn first, so whatever the superclass paints lies on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bitmap size and the circle geometry follow these values. A frame can only be built
        // after a measure with a nonzero size, since Bitmap.createBitmap rejects zero.
        mWidth = CustomUtils.measureDimension(DIAMETER, widthMeasureSpec);
        mHeight = CustomUtils.measureDimension(DIAMETER, heightMeasureSpec);
        mPadding = getPaddingStart();

        setMeasuredDimension(mWidth, mHeight);
    }

    private void createDefaultBitmap() {
        mDrawBitmap = createBackgroundBitmap();
        if (isChecked()) {
            // Step one at 1.0 is called for its side effect of setting the view alpha to 1. Its
            // bitmap is then replaced by step two's: a full disc with the whole tick cut out.
            checkedBitmap(1.0f, STEP_ONE);
            checkedBitmap(1.0f, STEP_TWO);
        } else {
            // Settled unchecked frame: a ring mStroke wide, no tick, view alpha 0.6.
            unCheckedBitmap(1.0f);
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private void unCheckAnimator(ArrayList<Animator> animatorList) {
        // Runs only when the list is built, on the first uncheck. Later unchecks get 0.4 from the
        // first frame instead.
        setAlpha(PERCENT_40);
        // Listeners read getAnimatedFraction (0 to 1), not this 0–100 value.
        ValueAnimator animator = ValueAnimator.ofFloat(0, ANIMATOR_VALUE);
        animator.addUpdateListener(animation -> {
            unCheckedBitmap(animation.getAnimatedFraction());
            invalidate();
        });
        animator.setDuration(TIME_LINE_100);
        animator.setInterpolator(mInterpolator);
        animatorList.add(animator);
    }

    private void checkedAnimator(ArrayList<Animator> animatorList) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, ANIMATOR_VALUE);
        animator.addUpdateListener(animation -> {
            checkedBitmap(animation.getAnimatedFraction(), STEP_ONE);
            invalidate();
        });
        animator.setDuration(TIME_LINE_100);
        animator.setInterpolator(mInterpolator);
        animatorList.add(animator);

        ValueAnimator checkAnimator = ValueAnimator.ofFloat(0, ANIMATOR_VALUE);
        checkAnimator.addUpdateListener(animation -> {
            checkedBitmap(animation.getAnimatedFraction(), STEP_TWO);
            invalidate();
        });
        checkAnimator.setDuration(TIME_LINE_150);
        // Both animators play together in one set, so this delay orders them. Step one fills the
        // disc over 0–100 ms, and step two reveals the tick over 100–250 ms.
        checkAnimator.setStartDelay(TIME_LINE_100);
        checkAnimator.setInterpolator(mInterpolator);
        animatorList.add(checkAnimator);
    }

    private void unCheckedBitmap(float percent) {
        // View alpha rises from 0.4 to 0.6, e.g. percent 0.5 gives 0.5, matching the 0.6 a checked
        // animation starts from.
        setAlpha(percent * PERCENT_20 + PERCENT_40);
        mDrawBitmap = createBackgroundBitmap();
        Canvas canvas = new Canvas(mDrawBitmap);

        Paint paint = new Paint();
        // Color runs from the checked color back to the unchecked one.
        int currentColor = ColorUtils.getCurrentColor(percent, mEndColor, mStartColor);
        paint.setColor(currentColor);
        paint.setAntiAlias(true);

        float radius = mWidth * HALF;
        canvas.drawCircle(radius, radius, radius - mPadding, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        // XOR clears where the second circle overlaps the disc. The hole grows to leave a ring
        // mStroke wide. For example, width 24, padding 2 and stroke 3 give radius 12, a disc of 10
        // and a final hole of 7.
        canvas.drawCircle(radius, radius, (radius - mPadding - mStroke) * percent, paint);

        initTickingIfNecessary();
        canvas.translate(mPadding, mPadding);
        Rect realRect = new Rect(0, 0, mTicking.getWidth(), mTicking.getHeight());
        // The tick fades out over the first quarter, e.g. percent 0.1 gives 0.6, which is paint
        // alpha 153. Past 0.25 the value is negative, so the tick is skipped. It is drawn with the
        // XOR paint, so it is cut out of the disc.
        float alpha = 1 - percent * QUADRUPLE;
        if (alpha >= 0) {
            paint.setAlpha((int) (PAINT_ALPHA * alpha));
            canvas.drawBitmap(mTicking, realRect, realRect, paint);
        }
    }

    private void checkedBitmap(float percent, int stepIndex) {
        mDrawBitmap = createBackgroundBitmap();

        Paint paint = new Paint();
        if (stepIndex == STEP_ONE) {
            int currentColor = ColorUtils.getCurrentColor(percent, mStartColor, mEndColor);
            paint.setColor(currentColor);
            // View alpha rises from 0.6 to 1, e.g. percent 0.5 gives 0.8.
            float alpha = 1 - (1 - percent) * PERCENT_40;
            setAlpha(alpha);
        } else {
            paint.setColor(mEndColor);
        }
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(mDrawBitmap);
        float radius = mWidth * HALF;
        canvas.drawCircle(radius, radius, radius - mPadding, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        if (stepIndex == STEP_ONE) {
            // The hole shrinks from full inner size to 0, so the ring fills into a solid disc.
            canvas.drawCircle(radius, radius, (radius - mPadding - mStroke) * (1 - percent), paint);
        } else if (stepIndex == STEP_TWO) {
            initTickingIfNecessary();
            canvas.translate(mPadding, mPadding);
            // Source and destination rects are equal, so the tick is never scaled. Cropping its
            // width by percent reveals it left to right, e.g. a 48 px tick at 0.25 shows 12 px.
            Rect realRect = new Rect(0, 0, (int) (mTicking.getWidth() * percent), mTicking.getHeight());
            canvas.drawBitmap(mTicking, realRect, realRect, paint);
        } else {
            initTickingIfNecessary();
            canvas.translate(mPadding, mPadding);
            Rect realRect = new Rect(0, 0, mTicking.getWidth(), mTicking.getHeight());
            canvas.drawBitmap(mTicking, realRect, realRect, paint);
        }
    }

    private Bitmap createBackgroundBitmap() {
        // Each call allocates a fresh bitmap of the measured size; callers draw a whole frame into
        // it.
        return Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    private float dpToPx(Context context, float dp) {
        // With no context, the value is returned unscaled, as if density were 1.
        if (context == null) {
            Log.warning(TAG, "dpToPx, context is null");
            return dp;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    private void initTickingIfNecessary() {
        if (mTicking == null) {
            mTicking = drawableToBitmap(getContext().getResources().getDrawable(R.drawable.todo_ticking_account));
        }
    }

    /**
     * The listener runs when the click animation ends, not at the moment of the click.
     */
    public void setOnOtherClickListener(OnClickListener listener) {
        mOtherClickListener = listener;
    }
}
