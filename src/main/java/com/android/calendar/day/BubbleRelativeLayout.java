/*
 * A RelativeLayout that paints a rounded rectangle, inset by the arrow padding on every side, plus
 * a triangular leg on one edge. The leg is built once in init as a triangle whose tip is at the
 * origin and which opens toward +x. On each draw a matrix rotates it to the chosen edge and moves
 * it along that edge by the clamped offset. setBubbleParams picks the edge and offset. onMeasure
 * replaces the parent's specs with an exact width and a bounded height, taken from explicit popup
 * sizes or from defaults.
 */
package com.android.calendar.day;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.calendar.R;
import com.android.calendar.util.BlurUtils;
import com.huawei.calendar.utils.UiUtils;

/**
 * bubble layout.
 *
 */
public class BubbleRelativeLayout extends RelativeLayout {

    /**
     * base offset.
     */
    private static final float BASE_OFFSET = 0.75f;

    /**
     * Corner rounding for mPathEffect, which rounds the corners of the leg drawn with mPaint and
     * mFillPaint.
     */
    private static final float CORNER_RADIUS = 25.0f;

    private static final float ROTATE_ANGLE_90 = 90f;

    private static final float ROTATE_ANGLE_180 = 180f;

    private static final float ROTATE_ANGLE_270 = 270f;

    private static final float HALF_NUMBER = 2.0f;

    private static final float STROKE_WIDTH = 2.0f;

    private static final int BASE_PADDING = 30;

    /**
     * Leg depth as a multiple of mArrowPadding; it exceeds 1, so the leg's base reaches past the
     * rectangle's inset edge and overlaps it.
     */
    private static final float SCALE_X = 1.4f;

    /**
     * Half the leg's base width as a multiple of mArrowPadding; with padding 30 the base spans 66
     * px and the depth is 42 px.
     */
    private static final float SCALE_Y = 1.10f;

    private Context mContext;

    private int mPadding = BASE_PADDING;

    /**
     * Set from a dimension in init; it insets the rectangle, sets the leg size, and is the top and
     * bottom padding.
     */
    private int mArrowPadding = 0;

    /**
     * leg half base.
     */
    private int mLegHalfBase = BASE_PADDING;

    /**
     * Replaced in init by mArrowPadding + mRoundRadius; this is the least distance kept between
     * the leg tip and either end of its edge.
     */
    private float mMinLegDistance = mLegHalfBase + BASE_PADDING;

    private float mRoundRadius;

    private Paint mFillPaint = null;

    /**
     * A zero-radius corner effect leaves the tip of this leg copy sharp.
     */
    private Paint mArrowPaint = new Paint();

    private Paint mRoundPaint = new Paint();

    private final Path mPath = new Path();

    private final Path mBubbleLegPrototype = new Path();

    private final Paint mPaint = new Paint(Paint.DITHER_FLAG);

    private CornerPathEffect mPathEffect = new CornerPathEffect(CORNER_RADIUS);

    /**
     * Distance in pixels from the view's top (LEFT/RIGHT legs) or left (TOP/BOTTOM legs) to the
     * leg tip, before clamping.
     */
    private float mBubbleLegOffset = BASE_OFFSET;

    private boolean mIsDayViewColumn;

    /**
     * <p>
     * bubble leg orientations
     * </p>
     */
    public enum BubbleLegOrientation {
        /**
         * leg on the top edge of the bubble.
         */
        TOP,
        /**
         * leg on the left edge of the bubble.
         */
        LEFT,
        /**
         * leg on the right edge of the bubble.
         */
        RIGHT,
        /**
         * leg on the bottom edge of the bubble.
         */
        BOTTOM,
        /**
         * no bubble leg is drawn.
         */
        NONE
    }

    private BubbleLegOrientation mBubbleOrientation = BubbleLegOrientation.LEFT;

    private RectF mRectF = new RectF();

    private int mPopWindowWidth;

    private int mPopWindowHeight;

    /**
     * create bubble relative layout.
     *
     * @param context The Context to create this object.
     * @param attrs   AttributeSet
     * @param style   the style
     */
    public BubbleRelativeLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    /**
     * create bubble relative layout.
     *
     * @param context The Context to create this object.
     */
    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    /**
     * create bubble relative layout.
     *
     * @param context The Context to create this object.
     * @param attrs   AttributeSet
     */
    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mContext = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mArrowPadding = getResources().getDimensionPixelSize(R.dimen.day_view_pop_padding);
        mRoundRadius = BlurUtils.getUiKitDefaultCornerRadiusL(context,
                getResources().getDimensionPixelSize(R.dimen.radius_xl));

        // Example: padding 20 and radius 16 give 36, so the leg tip stays at least 36 px from each
        // corner and clear of the rounded corners.
        mMinLegDistance = mArrowPadding + mRoundRadius;
        int bgcolor = getResources().getColor(R.color.day_view_pop_window_background);

        mArrowPaint.setAntiAlias(true);
        mArrowPaint.setColor(bgcolor);
        mArrowPaint.setPathEffect(new CornerPathEffect(0.0f));

        mRoundPaint.setAntiAlias(true);
        mRoundPaint.setColor(bgcolor);

        mPaint.setColor(bgcolor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setPathEffect(mPathEffect);

        // The copy keeps mPaint's corner path effect, so this leg copy gets rounded corners,
        // unlike mArrowPaint.
        mFillPaint = new Paint(mPaint);
        mFillPaint.setColor(bgcolor);

        renderBubbleLegPrototype();

        // Left and right padding are 0; only top and bottom children are kept out of the leg area.
        setPadding(0, mArrowPadding, 0, mArrowPadding);
    }

    public void setPopWindowWidth(int popWindowWidth) {
        mPopWindowWidth = popWindowWidth;
    }

    public void setPopWindowHeight(int popWindowHeight) {
        mPopWindowHeight = popWindowHeight;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs in init after mArrowPadding is read, because the triangle's size is fixed here and
     * never rebuilt.
     */
    private void renderBubbleLegPrototype() {
        mBubbleLegPrototype.moveTo(0, 0);
        mBubbleLegPrototype.lineTo(mArrowPadding * SCALE_X, -mArrowPadding * SCALE_Y);

        mBubbleLegPrototype.lineTo(mArrowPadding * SCALE_X, mArrowPadding * SCALE_Y);
        mBubbleLegPrototype.close();
    }

    /**
     * set popup bubble parameter.
     *
     * @param bubbleLegOrientation The orientation of bubble leg
     * @param offset               The bubble leg offset
     */
    public void setBubbleParams(BubbleLegOrientation bubbleLegOrientation, float offset) {
        mBubbleLegOffset = offset;
        mBubbleOrientation = bubbleLegOrientation;
    }

    /**
     * Rotation comes before translation, so the tip stays at the origin and then lands on the
     * edge. Offset is first raised to at least mMinLegDistance; for LEFT and RIGHT it is then
     * capped at viewH - mMinLegDistance, for TOP and BOTTOM at viewW - mMinLegDistance. Example
     * with min 36 and viewH 200: offset 10 becomes 36, offset 190 becomes 164.
     */
    private Matrix renderBubbleLegMatrix(float viewW, float viewH) {
        final float offset = (mBubbleLegOffset > mMinLegDistance) ? mBubbleLegOffset
                : mMinLegDistance;
        final float dy = (offset < viewH - mMinLegDistance) ? offset : viewH - mMinLegDistance;

        final Matrix m = new Matrix();
        float x = 0;
        float y = dy;

        switch (mBubbleOrientation) {
            case TOP:
                x = (offset < viewW - mMinLegDistance) ? offset : viewW - mMinLegDistance;
                y = 0;
                // Rotating by 90 moves the base to +y, so the tip at y = 0 points up.
                m.postRotate(ROTATE_ANGLE_90);
                break;
            case RIGHT:
                x = viewW;
                // Rotating by 180 turns the triangle to open toward -x, so the tip at viewW points
                // right.
                m.postRotate(ROTATE_ANGLE_180);
                break;
            case BOTTOM:
                x = (offset < viewW - mMinLegDistance) ? offset : viewW - mMinLegDistance;
                y = viewH;
                // Rotating by 270 moves the base to -y, so the tip at viewH points down.
                m.postRotate(ROTATE_ANGLE_270);
                break;
            case LEFT: // fall down
            default:
                break;
        }
        m.postTranslate(x, y);
        return m;
    }

    public void setIsDayViewColumn(boolean isDayViewColumn) {
        mIsDayViewColumn = isDayViewColumn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        final float viewW = canvas.getWidth();
        final float viewH = canvas.getHeight();

        mPath.rewind();

        // draw rect by path
        mRectF.set(mArrowPadding, mArrowPadding, viewW - mArrowPadding, viewH - mArrowPadding);

        mPaint.setPathEffect(mPathEffect);
        // The rectangle is drawn with mRoundPaint, which has no path effect; its corners come only
        // from mRoundRadius.
        canvas.drawRoundRect(mRectF, mRoundRadius, mRoundRadius, mRoundPaint);

        //if bubble leg is none, do not render the bubble leg.
        if (mBubbleOrientation != BubbleLegOrientation.NONE) {
            mPath.reset();
            mPath.addPath(mBubbleLegPrototype, renderBubbleLegMatrix(viewW, viewH));

            // The leg is drawn twice: first sharp with mArrowPaint, then as a corner-rounded copy
            // with mFillPaint.
            canvas.drawPath(mPath, mArrowPaint);

            // Shrinks the second copy by 2 px overall around the view centre; with viewW 300 the
            // scale is 298/300, about 0.9933.
            final float scaleX = (viewW - STROKE_WIDTH) / viewW;
            final float scaleY = (viewH - STROKE_WIDTH) / viewH;
            final int saveCount = canvas.save();
            canvas.scale(scaleX, scaleY, viewW / HALF_NUMBER, viewH / HALF_NUMBER);

            canvas.drawPath(mPath, mFillPaint);
            // Restoring here keeps the scale from affecting the rest of the view's drawing.
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero width or height means unset and takes the defaults; this mirrors
        // BubblePopupWindow.getMeasureHeight, so both measure the same size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                mPopWindowWidth == 0 ? UiUtils.getPopWindowWidth(mContext, mIsDayViewColumn)
                        : mPopWindowWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                mPopWindowHeight == 0 ? mContext.getResources().getDimensionPixelSize(
                        R.dimen.day_view_pop_window_height) : mPopWindowHeight,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
