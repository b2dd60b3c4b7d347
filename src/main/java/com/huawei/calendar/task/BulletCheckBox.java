/*
 * Draws an animated round check marker into an offscreen bitmap that onDraw paints before the
 * standard CheckBox drawing. getAnimatorSet wraps the cached animator lists from getAnimator in
 * one AnimatorSet per direction. Each animator's update listener redraws mDrawBitmap for its
 * current fraction and invalidates the view. Checking runs three timed phases: the ring's XOR-cut
 * hole closes while the color blends from start to end, a tick is revealed left to right, then the
 * view fades. Unchecking blends back, reopens the hole and fades the tick. Frames read mStartColor
 * and mEndColor as they draw, so color changes apply from the next frame.
 */
package com.huawei.calendar.task;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.CheckBox;

import com.android.calendar.Utils;
import com.android.calendar.util.AnimUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.CommonUtils;

import java.util.ArrayList;

public class BulletCheckBox extends CheckBox {
    /**
     * Sizes in dp: a 24 dp square bitmap centered at 12 dp, with an 11 dp outer radius and a 9.5
     * dp inner hole radius.
     */
    private static final float OUTSIDE_CIRCLE = 11.0f;
    private static final float INNER_CIRCLE = 9.5f;
    private static final float CENTERED = 12.0f;
    private static final float DIAMETER = 24.0f;
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    private static final int STEP_THREE = 3;
    /**
     * Listeners read getAnimatedFraction, so this end value only gives each animator something to
     * run over; progress is always taken as 0 to 1.
     */
    private static final float ANIMATOR_VALUE = 100.0f;
    /**
     * Check phases start at 0, 100 and 250 ms and last 100, 150 and 150 ms, so a full check takes
     * 400 ms; unchecking takes 100 ms.
     */
    private static final long TIME_LINE_100 = 100;
    private static final long TIME_LINE_250 = 250;
    private static final long TIME_LINE_150 = 150;
    /**
     * While unchecking, the tick's alpha is 1 minus four times the fraction, so the tick is gone
     * after the first quarter.
     */
    private static final int QUADRUPLE = 4;
    private static final int PAINT_ALPHA = 255;

    private static final float PERCENT_40 = 0.4f;
    private static final float PERCENT_60 = 0.6f;
    private static final float PERCENT_20 = 0.2f;

    /**
     * Converted to pixels once, using the context available during construction.
     */
    private final float mCentered = CommonUtils.dipToFloatPx(getContext(), CENTERED);
    private final float mOutsideCircle = CommonUtils.dipToFloatPx(getContext(), OUTSIDE_CIRCLE);
    private final float mInnerCircle = CommonUtils.dipToFloatPx(getContext(), INNER_CIRCLE);
    private final Paint mPaint = new Paint();
    /**
     * The default blend ends come from the theme's colorPrimary and colorAccent; resetColor
     * restores them.
     */
    private int mStartColor = Utils.getSystemColorIdFromIdentifier(getContext(), android.R.attr.colorPrimary);
    private int mEndColor = Utils.getSystemColorIdFromIdentifier(getContext(), android.R.attr.colorAccent);
    /**
     * Replaced by a fresh bitmap on every frame; it stays null until the first frame, so onDraw
     * adds nothing before any animation has run.
     */
    private Bitmap mDrawBitmap;
    /**
     * Tick image, decoded on first use and shared by both directions.
     */
    private Bitmap mTicking;
    private final ArrayList<Animator> mCheckAnimatorList = new ArrayList<>();
    private final ArrayList<Animator> mUnCheckAnimatorList = new ArrayList<>();
    private AnimatorSet mCheckedSet;
    private AnimatorSet mUnCheckedSet;
    // system framework interpolator resource
    private final Interpolator mInterpolator = AnimUtils.getInterpolator2080(getContext());

    public BulletCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * get checked or unchecked animator
     *
     * @param isCheck checked or not
     * @return animator
     */
    public ArrayList<Animator> getAnimator(boolean isCheck) {
        // Each list is filled on the first request and the same list is returned afterwards, so
        // every set plays the same animator instances.
        if (isCheck) {
            if (mCheckAnimatorList.size() <= 0) {
                checkedAnimator(mCheckAnimatorList);
            }
            return mCheckAnimatorList;
        }
        if (mUnCheckAnimatorList.size() <= 0) {
            unCheckAnimator(mUnCheckAnimatorList);
        }
        return mUnCheckAnimatorList;
    }

    /**
     * get checked or unchecked animator set
     *
     * @param isCheck checked or not
     * @return animator set
     */
    public AnimatorSet getAnimatorSet(boolean isCheck) {
        // The set is built once around the cached list, so repeated calls return one object and
        // restart the same animators.
        if (isCheck) {
            if (mCheckedSet == null) {
                mCheckedSet = new AnimatorSet();
                mCheckedSet.playTogether(getAnimator(true));
            }
            return mCheckedSet;
        }
        if (mUnCheckedSet == null) {
            mUnCheckedSet = new AnimatorSet();
            mUnCheckedSet.playTogether(getAnimator(false));
        }
        return mUnCheckedSet;
    }

    /**
     * set checkbox color
     *
     * @param color color
     */
    public void setColor(int color) {
        // With equal ends, the blend in getCurrentColor returns the same color at every fraction.
        mStartColor = color;
        mEndColor = color;
    }

    public void resetColor() {
        mStartColor = Utils.getSystemColorIdFromIdentifier(getContext(), android.R.attr.colorPrimary);
        mEndColor = Utils.getSystemColorIdFromIdentifier(getContext(), android.R.attr.colorAccent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The marker is drawn first, so the CheckBox's own drawing from super.onDraw lands on top
        // of it.
        if (mDrawBitmap != null) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        }
        super.onDraw(canvas);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // RGB_565 is chosen only when the drawable reports itself opaque; anything else keeps an
        // alpha channel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // The drawable needs a positive intrinsic size, since createBitmap rejects zero or
        // negative dimensions.
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private void unCheckAnimator(ArrayList<Animator> arrayList) {
        // This sets the view to 40% opacity when the list is first built, not when the animation
        // starts; each frame then raises it toward 60%.
        setAlpha(PERCENT_40);
        ValueAnimator animator1 = ValueAnimator.ofFloat(0f, ANIMATOR_VALUE);
        animator1.addUpdateListener((ValueAnimator animation) -> {
            unCheckedBitmap(animation.getAnimatedFraction());
            invalidate();
        });
        animator1.setDuration(TIME_LINE_100);
        animator1.setInterpolator(mInterpolator);
        arrayList.add(animator1);
    }

    private void checkedAnimator(ArrayList<Animator> arrayList) {
        ValueAnimator animator1 = ValueAnimator.ofFloat(0f, ANIMATOR_VALUE);
        animator1.addUpdateListener((ValueAnimator animation) -> {
            checkedBitmap(animation.getAnimatedFraction(), STEP_ONE);
            invalidate();
        });
        animator1.setDuration(TIME_LINE_100);
        animator1.setInterpolator(mInterpolator);
        arrayList.add(animator1);

        ValueAnimator animator2 = ValueAnimator.ofFloat(0f, ANIMATOR_VALUE);
        animator2.addUpdateListener((ValueAnimator animation) -> {
            checkedBitmap(animation.getAnimatedFraction(), STEP_TWO);
            invalidate();
        });
        animator2.setDuration(TIME_LINE_150);
        // Start delays chain the phases: phase two begins when phase one ends at 100 ms, and phase
        // three begins when phase two ends at 250 ms.
        animator2.setStartDelay(TIME_LINE_100);
        animator2.setInterpolator(mInterpolator);
        arrayList.add(animator2);

        ValueAnimator animator3 = ValueAnimator.ofFloat(0f, ANIMATOR_VALUE);
        animator3.addUpdateListener((ValueAnimator animation) -> {
            checkedBitmap(animation.getAnimatedFraction(), STEP_THREE);
            invalidate();
        });
        animator3.setDuration(TIME_LINE_150);
        animator3.setStartDelay(TIME_LINE_250);
        // The last phase sets no interpolator, so it keeps ValueAnimator's default one.
        arrayList.add(animator3);
    }

    private void unCheckedBitmap(float interpolatedTime) {
        // Worked case at fraction 0.5: alpha 0.5, color halfway from end back to start, hole
        // radius 4.75 dp, and tick alpha 1 - 2 = -1, so the tick is skipped.
        setAlpha(PERCENT_40 + interpolatedTime * PERCENT_20);
        mDrawBitmap = createBackgroundBitmap();
        Canvas canvas = new Canvas(mDrawBitmap);
        Paint paint = new Paint();
        paint.setColor(getCurrentColor(interpolatedTime, mEndColor, mStartColor));
        paint.setAntiAlias(true);
        canvas.drawCircle(mCentered, mCentered, mOutsideCircle, paint);
        // XOR with an opaque source over the opaque disc clears the overlapping pixels, cutting a
        // hole that leaves a ring.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawCircle(mCentered, mCentered, mInnerCircle * interpolatedTime, paint);

        if (mTicking == null) {
            mTicking = drawableToBitmap(getContext().getResources().getDrawable(R.drawable.todo_ticking));
        }
        // Source and destination rectangles match, so the tick is drawn unscaled at the bitmap's
        // top-left corner.
        Rect src = new Rect(0, 0, mTicking.getWidth(), mTicking.getHeight());
        float alpha = 1 - interpolatedTime * QUADRUPLE;
        if (alpha >= 0) {
            paint.setAlpha((int) (alpha * PAINT_ALPHA));
            canvas.drawBitmap(mTicking, src, src, paint);
        }
    }

    private void checkedBitmap(float interpolatedTime, int step) {
        mDrawBitmap = createBackgroundBitmap();
        Paint paint = new Paint();
        // Phase one blends from start to end and raises alpha from 0.6 at fraction 0 to 1.0 at
        // fraction 1; later phases use the end color.
        if (step == STEP_ONE) {
            paint.setColor(getCurrentColor(interpolatedTime, mStartColor, mEndColor));
            setAlpha(1.0f - (1.0f - interpolatedTime) * PERCENT_40);
        } else {
            paint.setColor(mEndColor);
        }
        if (step == STEP_THREE) {
            // Phase three lowers the view's alpha from 1.0 at fraction 0 to 0.4 at fraction 1.
            setAlpha(1.0f - PERCENT_60 * interpolatedTime);
        }
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(mDrawBitmap);
        canvas.drawCircle(mCentered, mCentered, mOutsideCircle, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        if (step == STEP_ONE) {
            // The hole shrinks from the full inner radius to zero, so the disc ends phase one
            // solid.
            canvas.drawCircle(mCentered, mCentered, mInnerCircle * (1 - interpolatedTime), paint);
        } else if (step == STEP_TWO) {
            if (mTicking == null) {
                mTicking = drawableToBitmap(getContext().getResources().getDrawable(R.drawable.todo_ticking));
            }
            // Reveals the tick from the left: for a 48 px wide tick at fraction 0.5, the rectangle
            // spans 24 px. The paint still uses XOR, so the tick clears pixels of the solid disc.
            Rect src = new Rect(0, 0, (int) (mTicking.getWidth() * interpolatedTime), mTicking.getHeight());
            canvas.drawBitmap(mTicking, src, src, paint);
        } else {
            // Phase three reuses mTicking as loaded by phase two, which its start delay makes run
            // first; the full tick is redrawn each frame.
            Rect src = new Rect(0, 0, mTicking.getWidth(), mTicking.getHeight());
            canvas.drawBitmap(mTicking, src, src, paint);
        }
    }

    private Bitmap createBackgroundBitmap() {
        // A new transparent bitmap per frame means no pixels carry over between frames.
        int pixel = CommonUtils.dipToPx(getContext(), DIAMETER);
        return Bitmap.createBitmap(pixel, pixel, Bitmap.Config.ARGB_8888);
    }

    private int getCurrentColor(float fraction, int startValue, int endValue) {
        // Alpha is fixed at 255 with zero delta, so the input alpha is ignored and the result is
        // always opaque.
        int startA = PAINT_ALPHA;
        int startR = Color.red(startValue);
        int startG = Color.green(startValue);
        int startB = Color.blue(startValue);

        int endR = Color.red(endValue);
        int endG = Color.green(endValue);
        int endB = Color.blue(endValue);

        int deltaA = 0;
        int deltaR = endR - startR;
        int deltaG = endG - startG;
        int deltaB = endB - startB;

        // Each channel moves linearly and the int cast truncates: red going from 255 to 0 at
        // fraction 0.25 gives 255 - 63.75 = 191.25, stored as 191.
        int currentA = (int) (startA + (fraction * deltaA));
        int currentR = (int) (startR + (fraction * deltaR));
        int currentG = (int) (startG + (fraction * deltaG));
        int currentB = (int) (startB + (fraction * deltaB));
        return Color.argb(currentA, currentR, currentG, currentB);
    }
}
