/*
 * Lets the user drag, pinch-zoom and, for the normal image type, rotate a picture under a fixed
 * rounded crop window that is centered horizontally at mCropTop, with a half-transparent black
 * mask drawn over everything outside the window. On the first global layout after an image is set,
 * a matrix is built that makes the image cover the window; touch gestures then post changes to
 * mScaleMatrix, which is always copied to the image matrix and to mMatrix. After a gesture,
 * checkBoarder animates a shift that closes any gap between image and window, and a scale
 * animation enlarges the image when its estimated diameter falls below the crop width. After each
 * handled touch and at the end of a shift, the window area is copied to a bitmap, a widget color
 * is picked from it, and the color is reported through the color listener.
 */
package com.huawei.calendar.fa;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import com.android.calendar.Log;
import com.android.calendar.R;

import huawei.android.hwcolorpicker.HwColorPicker;
import huawei.android.widget.ImageView;

/**
 * view for zoom image, move the image or zoom the image
 */
public class ZoomImageView extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Duration in milliseconds shared by the edge-snapping translation animator and the scale-up
     * animator.
     */
    private static final int ANIMATOR_TIME_DURATION = 300;

    /**
     * Alpha out of 255 for the black mask outside the crop window, so the outside is dimmed by
     * about half.
     */
    private static final int BASE_MASK_ALPHA = 127;

    private static final int DEGREE_0 = 0;

    private static final int DEGREE_180 = 180;

    private static final int DIVISOR_INDEX_TWO = 2;

    private static final int MATRIX_ARRAY_LENGTH = 9;

    /**
     * Maximum zoom as a multiple of the initial fill scale: 5 for the normal image type, and
     * MAGNIFICATION_DYNAMICS (3) for any other type.
     */
    private static final int MAGNIFICATION_STATIC = 5;

    private static final int MAGNIFICATION_DYNAMICS = 3;

    /**
     * Click time limits in milliseconds chosen by setImageType. An ACTION_UP that comes sooner
     * than this after ACTION_DOWN counts as a click even if the finger moved.
     */
    private static final int INTERVAL_TIME_STATIC = 150;

    private static final int INTERVAL_TIME_DYNAMICS = 200;

    private static final int INDEX_0 = 0;

    private static final int INDEX_1 = 1;

    /**
     * Used both as a pixel distance between two fingers and as a rotation angle in degrees.
     */
    private static final float TOUCH_THRESHOLD = 15;

    /**
     * Movement under one pixel on both axes between down and up counts as a tap.
     */
    private static final float DISTANCE_THRESHOLD = 1f;

    private static final float FLOAT_UNIT = 1f;

    private static final String TAG = "ZoomImageView";

    private static final boolean IS_DEBUG = true;

    /**
     * Set whenever a new image is supplied; onGlobalLayout only builds the starting matrix while
     * this is true and then clears it, so later layout passes keep the user's gestures.
     */
    private boolean mIsOneLoad = true;

    /**
     * Last matrix applied to the image. setImageBitmap clears it, so a fresh fill matrix is built;
     * setImageDrawable keeps it, so the next layout reuses it through preHandleMatrix.
     */
    private Matrix mMatrix;

    private OnColorChangedListener mColorListener = null;

    private OnPictureChangedListener mPictureListener = null;

    private boolean mIsTouchEnable = true;

    /**
     * Decided at each ACTION_DOWN: false while either animator runs, and then every event of that
     * gesture is refused in dispatchTouchEvent.
     */
    private boolean mIsTouchInterest = true;

    private int mMaskAlpha = BASE_MASK_ALPHA;

    /**
     * Distance of the crop window's top from the view's top; the window's left edge is always
     * (view width - mCropWidth) / 2.
     */
    private int mCropTop;

    private int mCropWidth;

    private int mCropHeight;

    /**
     * Corner radius of the rounded rectangle that getCropBitmap keeps from the copied window area.
     */
    private int mAngleRadius;

    private int mImageType = CardUtils.IMAGE_TYPE_NORMAL;

    /**
     * Finger angle in degrees at the last rotation step; mOldScale below is the scale already
     * applied in the current pinch, so each move posts only the ratio to it.
     */
    private float mOldRotation = 0;

    private float mOldScale = 0;

    private float mRotation = 0;

    /**
     * Current gesture state: DRAG after the first finger, ZOOM after a second finger, ROTATE once
     * the finger angle turns past TOUCH_THRESHOLD, NONE after a finger lifts.
     */
    private MODE mMODE = MODE.NONE;

    /**
     * Updated on each drag step so moves are applied as deltas; mOriginStartPoint keeps the down
     * position for the click test.
     */
    private PointF mStartPoint = new PointF();

    private PointF mOriginStartPoint = new PointF();

    /**
     * Finger spacing when the second finger landed; the pinch scale is the current spacing divided
     * by this.
     */
    private float mStartDis;

    /**
     * Pivot for pinch scaling, rotation and scale-up animation. It stays null until a pinch starts
     * with the fingers more than TOUCH_THRESHOLD apart, and it keeps the previous value when a
     * later pinch starts closer than that.
     */
    private PointF mMidPoint;

    private int mTextColor = 0;

    private long mDownStartTime;

    /**
     * Stays 0 until setImageType is called; with 0 the time test in isPerformClick can never pass,
     * so only the distance test decides.
     */
    private int mIntervalTime;

    /**
     * mMaxScale and mInitScale are both set in calcScale during the first layout for each image.
     */
    private float mMaxScale;

    private float mInitScale;

    /**
     * Working matrix that gestures and both animators post their changes to.
     */
    private Matrix mScaleMatrix;

    private ValueAnimator mScaleAnimator;

    private ValueAnimator mTransAnimator;

    /**
     * Pixel size from resources below which a pinch may no longer shrink the image.
     */
    private int mMinScaleSize;

    /**
     * Diameter estimate last stored by checkSideLength; read when a finger lifts to decide on a
     * scale-up.
     */
    private int mDiameter;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Crop width and height come from the layout attributes and default to 0, while crop top
     * always comes from a dimension resource; setters can override all three later.
     */
    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a null context, nothing else is set up, and mScaleMatrix stays null.
        if (context == null) {
            Log.info(TAG, "ZoomImageView context is null");
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ZoomImageView);
        mAngleRadius = (int) array.getDimension(R.styleable.ZoomImageView_angleRadius, 0);
        mCropTop = (int) context.getResources().getDimension(com.huawei.calendar.R.dimen.crop_top);
        mCropWidth = (int) array.getDimension(R.styleable.ZoomImageView_cropWidth, 0);
        mCropHeight = (int) array.getDimension(R.styleable.ZoomImageView_cropHeight, 0);
        array.recycle();
        // MATRIX scale type is needed so that every setImageMatrix call here controls where the
        // image is drawn.
        setScaleType(ScaleType.MATRIX);
        mScaleMatrix = new Matrix();
        mMinScaleSize = (int) getResources().getDimension(com.huawei.calendar.R.dimen.scale_size_threshold);
    }

    /**
     * get text color
     * @return text color
     */
    public int getTextColor() {
        return mTextColor;
    }

    /**
     * set text color
     * @param color text color
     */
    public void setTextColor(int color) {
        mTextColor = color;
    }

    /**
     * Receives the color picked from the crop area after each recomputation.
     */
    void setColorListener(OnColorChangedListener listener) {
        mColorListener = listener;
    }

    /**
     * Notified each time a second finger touches down; it is called without a null check, so it
     * must be set before any multi-touch.
     */
    void setPictureListener(OnPictureChangedListener listener) {
        mPictureListener = listener;
    }

    /**
     * set type of image
     * @param type type of image
     */
    public void setImageType(int type) {
        // Also picks the click time limit; calcScale reads the type to set the zoom limit, so it
        // should be set before the first layout of an image.
        mImageType = type;
        if (mImageType == CardUtils.IMAGE_TYPE_NORMAL) {
            mIntervalTime = INTERVAL_TIME_STATIC;
        } else {
            mIntervalTime = INTERVAL_TIME_DYNAMICS;
        }
    }

    /**
     * set width of crop area
     * @param width width
     */
    public void setCropWidth(int width) {
        mCropWidth = width;
    }

    /**
     * set height of crop area
     * @param height height
     */
    public void setCropHeight(int height) {
        mCropHeight = height;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is removed again on detach so a detached view no longer reacts to layout
        // passes.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * The image is drawn by the superclass first, and the mask is drawn over it afterward.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAlpha(mMaskAlpha);
        paint.setStyle(Paint.Style.FILL);
        drawOvalMask(canvas, paint, getWidth(), getHeight());
    }

    /**
     * Paints the mask as two closed shapes that meet on the window's vertical center line. Each
     * shape runs from one view edge to the center line and notches around its half of the window,
     * with arcs of the card_corner radius at the corners. For example, with a 1080 px view and an
     * 800 px window, left is 140 and centerX is 540. Together the two shapes cover the whole view
     * except the window.
     */
    private void drawOvalMask(Canvas canvas, Paint paint, float width, float height) {
        float left = (getWidth() - mCropWidth) * FLOAT_UNIT / DIVISOR_INDEX_TWO;
        float top = mCropTop;
        float cropWidth = mCropWidth;
        float bottom = mCropTop + mCropHeight;
        float cornerRadius =
                getContext().getResources().getDimension(com.huawei.calendar.R.dimen.card_corner);
        float centerX = left + cropWidth * FLOAT_UNIT / DIVISOR_INDEX_TWO;
        Path path = new Path();
        path.moveTo(0,0);
        path.lineTo(centerX, 0);
        path.lineTo(centerX, top);
        path.lineTo(left + cornerRadius, top);
        path.arcTo(left, top, left + 2 * cornerRadius, top + 2 * cornerRadius, 270, -90, false);
        path.lineTo(left, top + cornerRadius);
        path.lineTo(left, bottom - cornerRadius);
        path.arcTo(left, bottom - 2 * cornerRadius, left + 2 * cornerRadius, bottom, 180, -90, false);
        path.lineTo(left + cornerRadius, bottom);
        path.lineTo(centerX, bottom);
        path.lineTo(centerX, height);
        path.lineTo(0, height);
        path.close();
        canvas.drawPath(path, paint);
        Path pathRight = new Path();
        pathRight.moveTo(width, 0);
        pathRight.lineTo(centerX, 0);
        pathRight.lineTo(centerX, top);
        pathRight.lineTo(left + cropWidth - cornerRadius, top);
        pathRight.arcTo(left + cropWidth - 2 * cornerRadius, top, left + cropWidth, top + 2 * cornerRadius,
                270, 90, false);
        pathRight.lineTo(left + cropWidth, top + cornerRadius);
        pathRight.lineTo(left + cropWidth, bottom - cornerRadius);
        pathRight.arcTo(left + cropWidth - 2 * cornerRadius, bottom - 2 * cornerRadius, left + cropWidth, bottom,
                0, 90, false);
        pathRight.lineTo(left + cropWidth - 2 * cornerRadius, bottom);
        pathRight.lineTo(centerX, bottom);
        pathRight.lineTo(centerX, height);
        pathRight.lineTo(width, height);
        pathRight.close();
        canvas.drawPath(pathRight, paint);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Clearing mMatrix makes the next layout build a fresh fill matrix instead of reusing the
        // previous one.
        mIsOneLoad = true;
        mMatrix = null;
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // mMatrix is kept here, so the previous position and zoom carry over to the new drawable.
        mIsOneLoad = true;
        super.setImageDrawable(drawable);
    }

    /**
     * Runs on every layout pass but only builds a matrix once per new image, because mIsOneLoad is
     * cleared at the end.
     */
    @Override
    public void onGlobalLayout() {
        Log.info(TAG, "onGlobalLayout "
                + mIsOneLoad + ", this " + this + ", mImageType " + mImageType);
        if (!mIsOneLoad) {
            return;
        }
        int cropWidth = mCropWidth;
        int cropHeight = mCropHeight;

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Sets mInitScale and mMaxScale; isFill is true when the width fits the window and the
        // scaled height overflows it.
        boolean isFill = calcScale(cropWidth, cropHeight, drawableWidth, drawableHeight);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Horizontal offset that centers the unscaled drawable in the view; the scale that follows
        // is pivoted on the view center, so the center stays in place.
        float x = viewWidth * FLOAT_UNIT / DIVISOR_INDEX_TWO
                - (drawableWidth * FLOAT_UNIT / DIVISOR_INDEX_TWO);
        float initTop = mCropTop;
        // When isFill is true, the scaled image is centered vertically on the window. For example,
        // with a 400x400 drawable and an 800x400 window, scale is 2, and y = (400 - 800) / 2 =
        // -200. Otherwise the image top is aligned with the window top.
        float y = isFill ? (mCropHeight * FLOAT_UNIT - drawableHeight * mInitScale) / DIVISOR_INDEX_TWO : 0;

        float imageMoveY = initTop + y;
        Matrix matrix = mMatrix;
        Log.info(TAG, "onGlobalLayout matrix " + matrix + ", drawableWidth " + drawableWidth
                + ", drawableHeight " + drawableHeight + ", viewWidth"
                + viewWidth + ", viewHeight " + viewHeight + ", mCropTop " + mCropTop
                + ", mCropWidth " + mCropWidth + ", mCropHeight " + mCropHeight
                + ", mInitScale " + mInitScale);
        if (matrix != null) {
            preHandleMatrix(drawable, viewWidth, matrix);
        } else {
            mScaleMatrix = new Matrix();
            // Translating first and then scaling about the image's own top edge keeps the top at
            // imageMoveY and the horizontal center at the view center.
            mScaleMatrix.postTranslate(x, imageMoveY);
            mScaleMatrix.postScale(mInitScale, mInitScale, viewWidth * FLOAT_UNIT / DIVISOR_INDEX_TWO,
                    imageMoveY);
        }
        setImageMatrix(mScaleMatrix);
        mMatrix = mScaleMatrix;
        // Starts an animated shift if the starting or reused matrix leaves a gap inside the
        // window.
        checkBoarder();
        mIsOneLoad = false;
    }

    /**
     * Reuses the previous matrix. If its estimated diameter is below the crop width, it scales up
     * by their ratio about the window center: for example, a diameter of 600 and a width of 800
     * give a factor of about 1.33. The center uses integer division of mCropHeight.
     */
    private void preHandleMatrix(Drawable drawable, int viewWidth, Matrix matrix) {
        mScaleMatrix = matrix;
        double drawableDiameter = getDiameter(drawable, mScaleMatrix);
        if (drawableDiameter < mCropWidth) {
            double scaleValue = mCropWidth / drawableDiameter;
            float cropCenterY = mCropTop + mCropHeight / DIVISOR_INDEX_TWO;
            mScaleMatrix.postScale((float) scaleValue, (float) scaleValue,
                    FLOAT_UNIT * viewWidth / DIVISOR_INDEX_TWO, cropCenterY);
        }
    }

    /**
     * Estimates the image's usable size under a possibly rotated matrix. deltaX is the scaled
     * width, and deltaY is how much taller the mapped bounding box is than the scaled height.
     * Their ratio is treated as the tangent of an angle, both sides are divided by that angle's
     * cosine, and the smaller result is rounded. Without rotation, deltaY is 0: for example, a
     * 400x300 drawable at scale 2 gives min(800, 600) = 600. Null input returns the crop width, so
     * callers' "smaller than crop width" checks fail.
     */
    private double getDiameter(Drawable drawable, Matrix matrix) {
        if (drawable == null || matrix == null) {
            return mCropWidth;
        }
        float[] values = new float[MATRIX_ARRAY_LENGTH];
        matrix.getValues(values);
        Rect drawableBounds = drawable.getBounds();
        float deltaX = drawableBounds.width() * Math.abs(values[Matrix.MSCALE_X]);
        RectF matrixRectF = new RectF(0, 0,
                drawable.getMinimumWidth(), drawable.getMinimumHeight());
        matrix.mapRect(matrixRectF);
        float drawableHeight = drawableBounds.height() * Math.abs(values[Matrix.MSCALE_Y]);
        float deltaY = matrixRectF.height() - drawableHeight;
        double tan = deltaY / deltaX;
        final double diameterX = deltaX / Math.cos(Math.atan(tan));
        final double diameterY = drawableHeight / Math.cos(Math.atan(tan));
        double diameter = Math.min(diameterX, diameterY);
        Log.info(TAG, "getDiameter deltaX " + deltaX + ", deltaY " + deltaY + ", drawableBounds "
                + drawableBounds +  ",matrixRectF" + matrixRectF + ", diameter " + diameter
                + ", mCropWidth " + mCropWidth);
        return  Math.round(diameter);
    }

    /**
     * Chooses the smallest starting scale that covers the window. If only the width exceeds the
     * window, the height is fitted. If only the height exceeds it, the width is fitted and isFill
     * is true. If both or neither exceed it, the larger of the two ratios wins, and isFill records
     * whether the width ratio won. The last test also catches equal sizes and overrides the
     * earlier ones. For example, a 1600x1000 drawable in an 800x400 window gives ratios 0.5 and
     * 0.4, so the scale is 0.5 and isFill is true.
     */
    private boolean calcScale(int cropWidth, int cropHeight, int drawableWidth, int drawableHeight) {
        boolean isFill = false;
        if (drawableWidth > cropWidth && drawableHeight <= cropHeight) {
            mInitScale = cropHeight * FLOAT_UNIT / drawableHeight;
        }
        if (drawableWidth <= cropWidth && drawableHeight > cropHeight) {
            mInitScale = cropWidth * FLOAT_UNIT / drawableWidth;
            isFill = true;
        }
        if ((drawableWidth <= cropWidth && drawableHeight <= cropHeight)
                || (drawableWidth >= cropWidth && drawableHeight >= cropHeight)) {
            final float scaleX = cropWidth * FLOAT_UNIT / drawableWidth;
            final float scaleY = cropHeight * FLOAT_UNIT / drawableHeight;
            mInitScale = scaleX > scaleY ? scaleX : scaleY;
            isFill = scaleX > scaleY;
        }
        if (mImageType == CardUtils.IMAGE_TYPE_NORMAL) {
            mMaxScale = mInitScale * MAGNIFICATION_STATIC;
        } else {
            mMaxScale = mInitScale * MAGNIFICATION_DYNAMICS;
        }
        return isFill;
    }

    /**
     * A gesture that starts while a snap or scale-up animation runs is refused from its
     * ACTION_DOWN onward, so it cannot fight the animation over mScaleMatrix.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean htIsTransRunning = mTransAnimator != null && mTransAnimator.isRunning();
            boolean htIsScaleRunning = mScaleAnimator != null && mScaleAnimator.isRunning();
            mIsTouchInterest = !htIsTransRunning && !htIsScaleRunning;
        }
        if (!mIsTouchInterest) {
            Log.info(TAG, "dispatchTouchEvent touch is not interested");
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * With touch enabled, each event updates the matrix and then recomputes the crop bitmap and
     * picked color, moves included. With touch disabled, only click detection runs. Every event is
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null || event == null) {
            return false;
        }
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        Log.info(TAG, "onTouchEvent actionMasked " + actionMasked + ", mIsTouchEnable " + mIsTouchEnable);
        if (mIsTouchEnable) {
            handleTouchEvent(event, actionMasked);
            setImageMatrix(mScaleMatrix);
            mMatrix = mScaleMatrix;
            saveCropBitmap();
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownStartTime = System.currentTimeMillis();
                    mOriginStartPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    if (isPerformClick(event)) {
                        performClick();
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Turns the masked action into a mode change or a matrix change; onTouchEvent applies the
     * matrix afterward.
     */
    private void handleTouchEvent(MotionEvent event, int actionMasked) {
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                mDownStartTime = System.currentTimeMillis();
                mMODE = MODE.DRAG;
                mStartPoint.set(event.getX(), event.getY());
                mOriginStartPoint.set(mStartPoint);
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (isPerformClick(event)) {
                    performClick();
                }
                // Lifting the last finger snaps the image back over the window when a gap shows.
                checkBoarder();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // mDiameter comes from the last checkSideLength during the pinch. For example, 600
                // against an 800 crop width animates a scale-up by 1.33. Setting the mode to NONE
                // stops the remaining finger from dragging.
                if (mDiameter < mCropWidth && mDiameter != 0 && mMidPoint != null) {
                    onScaleOverThreshold(mCropWidth * FLOAT_UNIT / mDiameter);
                }
                mMODE = MODE.NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() < 2) {
                    Log.info(TAG, "Action pointer down pointer counts error.");
                    return;
                }
                mPictureListener.onColorChange();
                mMODE = MODE.ZOOM;
                if (mImageType == CardUtils.IMAGE_TYPE_NORMAL) {
                    mOldRotation = rotation(event);
                }
                // Each new pinch starts from a scale of 1 relative to the finger spacing at this
                // moment.
                mOldScale = 1;
                mStartDis = distance(event);
                if (mStartDis > TOUCH_THRESHOLD) {
                    // 计算两个手指间的中间点
                    mMidPoint = mid(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the text color from the picker's widget color for the bitmap, then notifies the color
     * listener if one is set.
     */
    private void intPickedColor(Bitmap bitmap) {
        setTextColor(HwColorPicker.processBitmap(bitmap).getWidgetColor());
        if (mColorListener != null) {
            mColorListener.onColorChange(getTextColor());
        }
    }

    /**
     * A release counts as a click when the finger stayed within one pixel, or when it came back up
     * within mIntervalTime. For example, with the 150 ms limit, a 50 px flick lasting 100 ms still
     * counts as a click.
     */
    private boolean isPerformClick(MotionEvent event) {
        long curTime = System.currentTimeMillis();
        float curX = event.getX();
        float curY = event.getY();
        float dx = Math.abs(curX - mOriginStartPoint.x);
        float dy = Math.abs(curY - mOriginStartPoint.y);
        Log.info(TAG, "perform click ? time " + (curTime - mDownStartTime) + ", distance dx "
                + dx + ", dy " + dy + ", mIntervalTime " + mIntervalTime);
        return (dx < DISTANCE_THRESHOLD && dy < DISTANCE_THRESHOLD)
                || (curTime - mDownStartTime < mIntervalTime);
    }

    /**
     * Skipped while a scale-up runs, because that animation calls this again when it ends. A
     * running snap is cancelled so the new one starts from the current position; a cancelled
     * animator still runs its end listener.
     */
    private void checkBoarder() {
        if (mScaleAnimator != null && mScaleAnimator.isRunning()) {
            Log.info(TAG, "checkBoarder return as scale now");
            return;
        }
        if (mTransAnimator != null && mTransAnimator.isRunning()) {
            Log.info(TAG, "checkBoarder cancel previous animation");
            mTransAnimator.cancel();
        }
        RectF matrixRect = getMatrixRectF();
        Log.info(TAG, "checkBoarder matrixRectF " + matrixRect);
        if (matrixRect == null) {
            return;
        }
        float[] reference = calculateTranslation(matrixRect);
        translationToBoarder(reference[0], reference[1]);
    }

    /**
     * Returns the x and y shifts that move an image edge onto a window edge where a gap shows.
     * Later checks overwrite earlier ones, so when the image is narrower than the window its left
     * edge is aligned, and when it is shorter its top edge is aligned. For example, a window left
     * of 140 and an image left of 200 give translateX = -60.
     */
    private float[] calculateTranslation(RectF matrixRect) {
        float left = (getWidth() - mCropWidth) * FLOAT_UNIT / DIVISOR_INDEX_TWO;
        float right = left + mCropWidth;
        float cropTop = mCropTop;
        float cropBottom = mCropTop + mCropHeight;

        float translateX = 0;
        float translateY = 0;
        if (matrixRect.right < right) {
            translateX = right - matrixRect.right;
            if (matrixRect.bottom < cropBottom) {
                translateY = cropBottom - matrixRect.bottom;
            }
            if (matrixRect.top > cropTop) {
                translateY = -(matrixRect.top - cropTop);
            }
        }
        if (matrixRect.left > left) {
            translateX = -(matrixRect.left - left);
            if (matrixRect.bottom < cropBottom) {
                translateY = cropBottom - matrixRect.bottom;
            }
            if (matrixRect.top > cropTop) {
                translateY = -(matrixRect.top - cropTop);
            }
        }
        if (matrixRect.bottom < cropBottom) {
            translateY = cropBottom - matrixRect.bottom;
            if (matrixRect.right < right) {
                translateX = right - matrixRect.right;
            }
            if (matrixRect.left > left) {
                translateX = -(matrixRect.left - left);
            }
        }
        if (matrixRect.top > cropTop) {
            translateY = -(matrixRect.top - cropTop);
            if (matrixRect.right < right) {
                translateX = right - matrixRect.right;
            }
            if (matrixRect.left > left) {
                translateX = -(matrixRect.left - left);
            }
        }
        return new float[]{translateX, translateY};
    }

    /**
     * Animates the fraction from 0 to 1 and on each frame posts only the change since the last
     * frame, so the total applied equals the truncated whole-pixel shift; for example, 60.7 ends
     * at 60.
     */
    private void translationToBoarder(final float translationX, final float translationY) {
        mTransAnimator = ValueAnimator.ofFloat(0, 1);
        mTransAnimator.setDuration(ANIMATOR_TIME_DURATION);
        mTransAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float mLastX = 0;

            float mLastY = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }
                float value = animation.getAnimatedFraction();
                int currentX = (int) (value * translationX);
                int currentY = (int) (value * translationY);
                mScaleMatrix.postTranslate(currentX - mLastX, currentY - mLastY);
                mLastX = currentX;
                mLastY = currentY;
                setImageMatrix(mScaleMatrix);
                mMatrix = mScaleMatrix;

                float diffSize = FLOAT_UNIT - value;
                double minDiffSize = 0.01;
                // Within 0.01 of the end, the view is redrawn and the crop color is recomputed
                // once for the final position.
                if (Math.abs(diffSize) < minDiffSize) {
                    invalidate();
                    saveCropBitmap();
                }
            }
        });
        mTransAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the snap, a scale-up starts if the image's estimated diameter is smaller
                // than the crop width; it needs a pinch midpoint to have been recorded.
                double drawableDiamater = getDiameter(getDrawable(), mScaleMatrix);
                if (drawableDiamater < mCropWidth) {
                    Log.info(TAG, "check again when trans finish " + drawableDiamater + "->" + mCropWidth);
                    onScaleOverThreshold((float) (mCropWidth / drawableDiamater));
                }
            }
        });
        mTransAnimator.start();
    }

    /**
     * DRAG applies the delta since the last move. ZOOM either switches to ROTATE or scales. ROTATE
     * turns the image by the angle change since the last move about mMidPoint.
     */
    private void handleMove(MotionEvent event) {
        float dx = event.getX() - mStartPoint.x;
        float dy = event.getY() - mStartPoint.y;
        Log.warning(TAG, "onTouchEvent dx " + dx + ", dy " + dy);
        if (mMODE == MODE.DRAG) {
            onTranslationImage(dx, dy);
            // The start point advances even when onTranslationImage drops a sub-pixel move, so
            // those tiny moves are never added up.
            mStartPoint.x = event.getX();
            mStartPoint.y = event.getY();
        } else if (mMODE == MODE.ZOOM) {
            if (mImageType == CardUtils.IMAGE_TYPE_NORMAL) {
                mRotation = rotation(event) - mOldRotation;
                  // For the normal type, once the finger angle turns more than 15 degrees from
                  // where the pinch began, the gesture becomes a rotation and no longer scales.
                  if (Math.abs(mRotation) > TOUCH_THRESHOLD) {
                      mMODE = MODE.ROTATE;
                      mOldRotation = rotation(event);
                      return;
                  }
            }
            float newDistance = distance(event);
            if (newDistance > TOUCH_THRESHOLD) {
                // Posting scale / mOldScale keeps the total pinch scale equal to the spacing
                // ratio. For example, with a 200 px start, 300 px now and 1.2 already applied, 1.5
                // / 1.2 = 1.25 is posted. A refused step leaves mOldScale unchanged, so the next
                // accepted step catches up.
                float scale = newDistance / mStartDis;
                if (!isScaleOverThreshold(scale)) {
                    // organize with mid point
                    mScaleMatrix.postScale(scale / mOldScale,
                            scale / mOldScale, mMidPoint.x, mMidPoint.y);
                    mOldScale = scale;
                }
            }
        } else if (mMODE == MODE.ROTATE) {
            mRotation = rotation(event) - mOldRotation;
            mOldRotation = rotation(event);
            mScaleMatrix.postRotate(mRotation, mMidPoint.x, mMidPoint.y);
        } else {
            Log.warning(TAG, "no mode match");
        }
    }

    /**
     * When shrinking, this blocks the step once the estimated diameter or a mapped side is at or
     * below mMinScaleSize. When growing, it refreshes mDiameter and blocks once a matrix scale
     * value exceeds mMaxScale. Both tests read the matrix before this step, so the step that
     * crosses a limit is still applied.
     */
    private boolean isScaleOverThreshold(float scale) {
        Log.info(TAG, "isScaleOverThreshold scale " + scale + ", mOldScale " + mOldScale);
        if (scale - mOldScale < 0) {
            RectF matrixRectF = getMatrixRectF();
            if (matrixRectF == null) {
                return false;
            }
            return checkSideLength() || (int) matrixRectF.width() <= mMinScaleSize
                    || (int) matrixRectF.height() <= mMinScaleSize;
        } else if (scale - mOldScale > 0) {
            checkSideLength();
            float[] values = new float[MATRIX_ARRAY_LENGTH];
            mScaleMatrix.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            return scaleX > mMaxScale || scaleY > mMaxScale;
        }
        return false;
    }

    /**
     * Same diameter estimate as getDiameter, but truncated to int and stored in mDiameter for the
     * finger-up scale-up. It returns false early when the x scale is near zero, so deltaX is never
     * divided by zero.
     */
    private boolean checkSideLength() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        Matrix matrix = mScaleMatrix;
        if (matrix == null) {
            return false;
        }
        float[] values = new float[MATRIX_ARRAY_LENGTH];
        matrix.getValues(values);
        if (Math.abs(values[Matrix.MSCALE_X]) < 0.0001F) {
            return false;
        }
        Rect drawableBounds = drawable.getBounds();
        float deltaX = drawableBounds.width() * Math.abs(values[Matrix.MSCALE_X]);
        RectF matrixRectF = getMatrixRectF();
        if (matrixRectF == null) {
            return false;
        }
        float drawableHeight = drawableBounds.height() * Math.abs(values[Matrix.MSCALE_Y]);
        float deltaY = matrixRectF.height() - drawableHeight;
        double tan = deltaY / deltaX;
        int diameterX = (int) (deltaX / Math.cos(Math.atan(tan)));
        int diameterY = (int) (drawableHeight / Math.cos(Math.atan(tan)));
        Log.info(TAG, "checkSideLength deltaX " + deltaX + ", deltaY " + deltaY + ", drawableBounds "
                + drawableBounds +  ", matrixRectF" + matrixRectF + ", diameterX "
                + diameterX + ", diameterY " + diameterY + ", mMinScaleSize "
                + mMinScaleSize + ", scale " + values[Matrix.MSCALE_X]);
        mDiameter = Math.min(diameterX, diameterY);
        return mDiameter <= mMinScaleSize;
    }

    /**
     * Copies the window area and picks the widget color from it.
     */
    private void saveCropBitmap() {
        Bitmap bitmap = getCropBitmap();
        if (bitmap != null) {
            fillBlackAround(bitmap);
        }
        intPickedColor(bitmap);
    }

    /**
     * Renders the whole view, mask included, into a view-sized bitmap and copies the window
     * rectangle, starting at x = (width - mCropWidth) / 2 (for example, 140 for 1080 and 800). It
     * then draws a rounded rectangle with DST_IN so only pixels inside the rounded corners stay.
     * It returns null before layout or while the crop size is unset.
     */
    Bitmap getCropBitmap() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || mCropWidth <= 0 || mCropHeight <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        draw(canvas);
        Bitmap cropBitmap = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(cropBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int x = (int) (FLOAT_UNIT * (width - mCropWidth) / DIVISOR_INDEX_TWO);
        int y = mCropTop;
        Rect srcRect = new Rect(x, y, x + mCropWidth, y + mCropHeight);
        Rect dstRect = new Rect(0, 0, mCropWidth, mCropHeight);
        canvas.drawBitmap(bmp, srcRect, dstRect, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRoundRect(0, 0, mCropWidth, mCropHeight, mAngleRadius, mAngleRadius, paint);
        return cropBitmap;
    }

    /**
     * Animates the x scale value from its current value to that value times the factor, about the
     * last pinch midpoint. Without a recorded midpoint, it does nothing.
     */
    private void onScaleOverThreshold(float overThreshold) {
        if (mMidPoint == null) {
            return;
        }
        float[] values = new float[MATRIX_ARRAY_LENGTH];
        mScaleMatrix.getValues(values);
        scaleAnimation(values[Matrix.MSCALE_X], values[Matrix.MSCALE_X] * overThreshold,
                mMidPoint.x, mMidPoint.y);
    }

    private void onTranslationImage(float dx, float dy) {
        if (getDrawable() == null) {
            return;
        }
        // Moves below one pixel on both axes are dropped.
        if (Math.abs(dx) < FLOAT_UNIT && Math.abs(dy) < FLOAT_UNIT) {
            return;
        }
        mScaleMatrix.postTranslate(dx, dy);
        setImageMatrix(mScaleMatrix);
        mMatrix = mScaleMatrix;
    }

    /**
     * Each frame divides the animated target by the matrix's current x scale and posts that ratio,
     * so the scale follows the animated value exactly. For example, a target of 1.2 with a current
     * value of 1.1 posts about 1.09. A request made while one runs is ignored, and when it ends
     * the edges are snapped again.
     */
    private void scaleAnimation(float originScale, float newScale, float x, float y) {
        if (mScaleAnimator != null && mScaleAnimator.isRunning()) {
            return;
        }
        mScaleAnimator = ObjectAnimator.ofFloat(originScale, newScale);
        mScaleAnimator.setDuration(ANIMATOR_TIME_DURATION);
        mScaleAnimator.setInterpolator(new AccelerateInterpolator());
        mScaleAnimator.addUpdateListener((animation) -> {
            if (animation == null) {
                Log.info(TAG, "onAnimationUpdate: animation is null!!!");
                return;
            }
            Object value = animation.getAnimatedValue();
            if (value == null) {
                return;
            }
            float newValue = (float) value / getScale();
            mScaleMatrix.postScale(newValue, newValue, x, y);
            setImageMatrix(mScaleMatrix);
            mMatrix = mScaleMatrix;
        });
        mScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                checkBoarder();
            }
        });
        mScaleAnimator.start();
    }

    /**
     * Maps the drawable's minimum-size rectangle through the current image matrix; under rotation,
     * this is the axis-aligned box around the rotated image.
     */
    private RectF getMatrixRectF() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rectF = new RectF(0, 0,
                drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Matrix matrix = getImageMatrix();
        matrix.mapRect(rectF);
        return rectF;
    }

    private float getScale() {
        float[] values = new float[MATRIX_ARRAY_LENGTH];
        mScaleMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Lets a parent know that the image still extends at least one pixel past the view edge in the
     * requested direction, so the image can still be moved that way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rawRect = getMatrixRectF();
        if (rawRect == null || rawRect.isEmpty()) {
            return false;
        }
        if (direction > 0) {
            return rawRect.right >= getWidth() + 1;
        } else {
            return rawRect.left <= FLOAT_UNIT * -1;
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        RectF rawRect = getMatrixRectF();
        if (rawRect == null || rawRect.isEmpty()) {
            return false;
        }
        if (direction > 0) {
            return rawRect.bottom >= getHeight() + 1;
        } else {
            return rawRect.top <= FLOAT_UNIT * -1;
        }
    }

    /**
     * Spacing between the first two pointers in pixels; callers must make sure at least two
     * pointers are down.
     */
    private static float distance(MotionEvent event) {
        float x = event.getX(INDEX_1) - event.getX(INDEX_0);
        float y = event.getY(INDEX_1) - event.getY(INDEX_0);
        return (float) Math.sqrt(x * x + y * y);
    }

    private static PointF mid(MotionEvent event) {
        float midX = (event.getX(INDEX_1) + event.getX(INDEX_0)) / DIVISOR_INDEX_TWO;
        float midY = (event.getY(INDEX_1) + event.getY(INDEX_0)) / DIVISOR_INDEX_TWO;

        return new PointF(midX, midY);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from the second pointer to the first, as
     * returned by atan2.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(INDEX_0) - event.getX(INDEX_1));
        double delta_y = (event.getY(INDEX_0) - event.getY(INDEX_1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Copies the bitmap and then paints black over the four corners outside the ellipse inscribed
     * in it. The lower path follows the lower half of the ellipse and closes along the bottom
     * edge; the upper path does the same for the top half. It returns null for null input.
     */
    private Bitmap fillBlackAround(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Rect srcRect = new Rect(0, 0, width, height);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);

        Path lowerPath = new Path();
        lowerPath.moveTo(width , height * FLOAT_UNIT / DIVISOR_INDEX_TWO);
        RectF firstRect = new RectF(0, 0 , width, height);
        lowerPath.arcTo(firstRect, DEGREE_0, DEGREE_180, true);
        lowerPath.lineTo(0 , height * FLOAT_UNIT / DIVISOR_INDEX_TWO);
        lowerPath.lineTo(0, height);
        lowerPath.lineTo(width, height);
        lowerPath.lineTo(width, height * FLOAT_UNIT / DIVISOR_INDEX_TWO);
        lowerPath.close();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawPath(lowerPath, paint);

        Path upperPath = new Path();
        upperPath.moveTo(0 , height * FLOAT_UNIT / DIVISOR_INDEX_TWO);
        RectF secondRect = new RectF(0, 0 , width, height);
        upperPath.arcTo(secondRect, DEGREE_180, DEGREE_180, true);
        upperPath.lineTo(width , height * FLOAT_UNIT / DIVISOR_INDEX_TWO);
        upperPath.lineTo(width, 0);
        upperPath.lineTo(0, 0);
        upperPath.lineTo(0, height * FLOAT_UNIT / DIVISOR_INDEX_TWO);
        upperPath.close();
        canvas.drawPath(upperPath, paint);
        return output;
    }

    void setCropTop(int cropTop) {
        mCropTop = cropTop;
    }

    /**
     * listener OnPictureChangedListener
     */
    public interface OnPictureChangedListener {
        /**
         * onColorChange
         */
        void onColorChange();
    }

    /**
     * listener OnColorChangedListener
     */
    public interface OnColorChangedListener {
        /**
         * onColorChange
         * @param color color
         */
        void onColorChange(int color);
    }

    /**
     * Gesture states used by handleTouchEvent and handleMove; see mMODE.
     */
    private enum MODE {
        NONE,
        DRAG,
        ZOOM,
        ROTATE,
    }
}
