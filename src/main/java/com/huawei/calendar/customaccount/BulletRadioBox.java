/*
 * Draws a round radio button into an off-screen bitmap, which onDraw copies beneath the platform's
 * own drawing. initStatus sets color and state first and only then installs a checked-change
 * listener. The initial state therefore shows without animation, and later changes play a cached
 * 250 ms animation whose ticks rebuild the bitmap and invalidate. The settled checked frame is a
 * disc with a hole of half its radius. The settled unchecked frame is a full disc at view alpha 1.
 */
package com.huawei.calendar.customaccount;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.RadioButton;

import com.android.calendar.Utils;
import com.android.calendar.util.AnimUtils;

import java.util.ArrayList;

/**
 * BulletRadioBox
 *
 */
public class BulletRadioBox extends RadioButton {
    private static final long TIME_LINE_250 = 250;
    private static final int DIAMETER = 48;
    private static final float PERCENT_40 = 0.4f;
    private static final float HALF = 0.5f;
    private static final float PERCENT_60 = 0.6f;
    private static final float ANIMATOR_VALUE = 100.0f;
    private Paint mPaint = new Paint();
    private Bitmap mDrawBitmap;
    private int mWidth;

    private int mHeight;
    /**
     * Until setColor makes them equal, these hold the theme's primary and accent colors.
     */
    private int mEndColor;
    private int mStartColor;
    /**
     * Each list is filled on first use, and the matching set below is built from it once and then
     * reused.
     */
    private ArrayList<Animator> mCheckList = new ArrayList<>();
    private ArrayList<Animator> mUnCheckAnimatorList = new ArrayList<>();
    private Interpolator mInterpolator;
    private AnimatorSet mAnimatorSet;
    private AnimatorSet mCheckedSet;
    private AnimatorSet mUnCheckedSet;

    public BulletRadioBox(Context context) {
        this(context, null);
    }

    public BulletRadioBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartColor = Utils.setSystemColor(getContext(), android.R.attr.colorPrimary);
        mEndColor = Utils.setSystemColor(getContext(), android.R.attr.colorAccent);
        // System interpolator resource id
        mInterpolator = AnimUtils.getInterpolator2080(getContext());
    }

    /**
     * Refresh state.
     *
     * @param checked is  checked
     * @param color   material color
     */
    public void initStatus(boolean checked, int color) {
        // The listener is installed after setChecked, so this setChecked does not animate. Each
        // call replaces any earlier listener.
        setColor(color);
        setChecked(checked);
        initAnimator();
    }

    /**
     * set view size
     * @param size width and height of the view
     */
    public void setSize(int size) {
        // onMeasure overwrites both values, so a size set here lasts only until the next measure.
        mWidth = size;
        mHeight = size;
    }

    private void initAnimator() {
        setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                // Ending a running set jumps it to its last frame before the animation for the new
                // state starts.
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.end();
            }
            // Before any measure or setSize the size is 0, and Bitmap.createBitmap would reject
            // it, so the animation is skipped.
            if (mWidth > 0 && mHeight > 0) {
                mAnimatorSet = getAnimatorSet(isChecked);
                mAnimatorSet.start();
            }
        });

    }

    private ArrayList<Animator> getAnimator(boolean isCheck) {
        if (isCheck) {
            if (mCheckList.size() <= 0) {
                checkedAnimator(mCheckList);
            }
            return mCheckList;
        } else {
            if (mUnCheckAnimatorList.size() <= 0) {
                unCheckAnimator(mUnCheckAnimatorList);
            }
            return mUnCheckAnimatorList;
        }
    }

    private AnimatorSet getAnimatorSet(boolean isCheck) {
        if (isCheck) {
            if (mCheckedSet == null) {
                mCheckedSet = new AnimatorSet();
                mCheckedSet.playTogether(getAnimator(true));
            }
            return mCheckedSet;
        } else {
            if (mUnCheckedSet == null) {
                mUnCheckedSet = new AnimatorSet();
                mUnCheckedSet.playTogether(getAnimator(false));
            }

            return mUnCheckedSet;
        }
    }

    private void setColor(int color) {
        mStartColor = color;
        mEndColor = color;
        mDrawBitmap = null;
        invalidate();
    }

    private void resetColor() {
        mStartColor = Utils.setSystemColor(getContext(), android.R.attr.colorPrimary);
        mEndColor = Utils.setSystemColor(getContext(), android.R.attr.colorAccent);
    }

    /**
     * Gets color.
     *
     * @return the color
     */
    public int getColor() {
        // After initStatus this equals the passed color, since setColor stores it in both fields.
        return mStartColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawBitmap == null) {
            createDefaultBitmap();
        }
        canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resolved against a default of DIAMETER; this replaces any size given to setSize.
        mWidth = CustomUtils.measureDimension(DIAMETER, widthMeasureSpec);
        mHeight = CustomUtils.measureDimension(DIAMETER, heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    private void unCheckAnimator(ArrayList<Animator> animatorList) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, ANIMATOR_VALUE);
        animator.addUpdateListener(animation -> {
            unCheckedBitmap(animation.getAnimatedFraction());
            invalidate();
        });
        animator.setDuration(TIME_LINE_250);
        animator.setInterpolator(mInterpolator);
        animatorList.add(animator);
    }

    private void checkedAnimator(ArrayList<Animator> animatorList) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, ANIMATOR_VALUE);
        animator.addUpdateListener(animation -> {
            checkedBitmap(animation.getAnimatedFraction());
            invalidate();
        });
        animator.setDuration(TIME_LINE_250);
        animator.setInterpolator(mInterpolator);
        animatorList.add(animator);
    }

    private void unCheckedBitmap(float percent) {
        mDrawBitmap = createBackgroundBitmap();
        Paint paint = new Paint();
        // Color runs from start to end and view alpha from 0.6 to 1. The disc grows from 0.4 to
        // 1.0 of the radius, e.g. width 48 and percent 0.5 give 9.6 + 7.2 = 16.8.
        int currentColor = ColorUtils.getCurrentColor(percent, mStartColor, mEndColor);
        paint.setColor(currentColor);
        float alpha = 1 - (1 - percent) * PERCENT_40;
        setAlpha(alpha);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(mDrawBitmap);

        float radius = mWidth * HALF;
        canvas.drawCircle(radius, radius, radius * PERCENT_40 + radius * PERCENT_60 * percent, paint);
    }

    private void checkedBitmap(float percent) {
        mDrawBitmap = createBackgroundBitmap();
        Canvas canvas = new Canvas(mDrawBitmap);
        Paint paint = new Paint();

        // Color runs from end to start. XOR cuts a hole that grows to half the radius, e.g. 12 px
        // for width 48. View alpha is left as unCheckedBitmap last set it.
        int currentColor = ColorUtils.getCurrentColor(percent, mEndColor, mStartColor);
        paint.setColor(currentColor);
        paint.setAntiAlias(true);
        float radius = mWidth * HALF;
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawCircle(radius, radius, radius * HALF * percent, paint);
    }

    private Bitmap createBackgroundBitmap() {
        return Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    private void createDefaultBitmap() {
        mDrawBitmap = createBackgroundBitmap();
        if (isChecked()) {
            // The bitmap allocated above is replaced here, because each frame method allocates its
            // own.
            checkedBitmap(1.0f);
        } else {
            unCheckedBitmap(1.0f);
        }
    }
}
