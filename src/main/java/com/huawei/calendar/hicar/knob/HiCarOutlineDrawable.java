/*
 * Draws the wrapped foreground and, while the focus view has both input focus and window focus,
 * strokes a line around the draw view's outline. drawOutline picks a signed offset for the line.
 * setLinePath asks the draw view's ViewOutlineProvider for a rect and radius, shifts them by the
 * circle inset and the draw view's position, and builds a rounded-rect path. The path is stroked
 * after translating by the draw view's scroll.
 */
package com.huawei.calendar.hicar.knob;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.huawei.calendar.R;

public class HiCarOutlineDrawable extends DrawableWrapper {
    private static final String TAG = "CarOutlineDrawable ";

    /**
     * Fallback colour, kept only when no context is given to read the accent colour from
     * resources.
     */
    private static final int DEFAULT_LINE_COLOR = -16744961;

    private static final int DEFAULT_LINE_WIDTH = 4;

    private static final int DEFAULT_OUTER_PADDING = 4;

    private static final float FLOAT_PRECIATION_OFFSET = 0.5f;

    private static final float PADDING_FACTOR = 2.0f;

    private static final int DIVIDE_RADIUS = 2;

    /**
     * Negative infinity means no radius was set, so setLinePath falls back to the outline
     * provider's radius.
     */
    private static final float RADIUS_INIT_DATA = Float.NEGATIVE_INFINITY;

    private static final int DEFAULT_DRAW_ALPHA = 255;

    private View mFocusView;

    private View mDrawView;

    private Rect mOffsetRect = new Rect(0, 0, 0, 0);

    private Rect mDrawOffsetRect = new Rect(0, 0, 0, 0);

    private Paint mPaint = new Paint();

    private boolean mIsOuterLine;

    private int mLineColor = DEFAULT_LINE_COLOR;

    private float mRadius = RADIUS_INIT_DATA;

    private float mDensity;

    private int mLineWidth;

    private int mLineDistance;

    private boolean mIsDrawCircle = false;

    public HiCarOutlineDrawable(Context context, Drawable drawable,
                                 View focusView, View drawView, boolean isOuterLine) {
        super(drawable);
        if (null != context) {
            Resources resources = context.getResources();
            mDensity = resources.getDisplayMetrics().density;
            mLineColor = resources.getColor(R.color.emui_accent, null);
        }
        mFocusView = focusView;
        mDrawView = drawView;
        mIsOuterLine = isOuterLine;
        // Sizes are in dp, and adding 0.5 before the int cast rounds to the nearest pixel. For
        // example, a 4 dp gap at density 2.0 gives (int)(8 + 0.5) = 8 px. With a null context the
        // density stays 0, so the gap and the line width are both 0.
        mLineDistance = isOuterLine ?
                (int) (DEFAULT_OUTER_PADDING * mDensity + FLOAT_PRECIATION_OFFSET) : 0;
        mLineWidth = (int) (DEFAULT_LINE_WIDTH * mDensity + FLOAT_PRECIATION_OFFSET);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mLineColor);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setAlpha(DEFAULT_DRAW_ALPHA);
    }

    public void setFocusRadius(float radius) {
        mRadius = radius;
    }

    public void setDrawCircle(boolean isDrawCircle) {
        mIsDrawCircle = isDrawCircle;
    }

    /**
     * HiCarKnobUtils invalidates the view on window-focus changes so this result is re-evaluated.
     */
    protected boolean isDrawOutline() {
        if (null == mFocusView) {
            return false;
        } else {
            return mFocusView.hasWindowFocus() && mFocusView.isFocused();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The wrapped foreground is drawn first so the focus line sits on top of it.
        super.draw(canvas);
        if (null == mDrawView) {
            return;
        }
        if (isDrawOutline()) {
            drawOutline(canvas);
        }
    }

    /**
     * Grows the outline rect by strokeWidth on every side, or shrinks it when the value is
     * negative, and writes the result into rect and path. Both are left untouched when the new
     * rect already equals rect.
     */
    private void setLinePath(ViewOutlineProvider provider, View view, int strokeWidth,
                               Rect rect, Path path) {
        if (provider == null || view == null || path == null || rect == null) {
            return;
        }
        // Must run before the offsets are added below. In circle mode operateDrawCircle also
        // replaces mRadius before it is read.
        setExtraOffset();
        if (mIsDrawCircle) {
            operateDrawCircle(view);
        }
        Outline outline = new Outline();
        provider.getOutline(view, outline);
        float radius = outline.getRadius();
        // An explicit or circle-derived radius overrides the provider's radius.
        if (!Float.isInfinite(mRadius)) {
            radius = mRadius;
        }
        Rect outlineRect = new Rect();
        outline.getRect(outlineRect);
        // Adds the circle inset and the draw view's left and top within its parent; both are zero
        // when neither applies.
        outlineRect.left += (mOffsetRect.left + mDrawOffsetRect.left);
        outlineRect.top += (mOffsetRect.top + mDrawOffsetRect.top);
        outlineRect.right += (mOffsetRect.right + mDrawOffsetRect.right);
        outlineRect.bottom += (mOffsetRect.bottom + mDrawOffsetRect.bottom);
        Rect lineRect = new Rect(outlineRect.left - strokeWidth, outlineRect.top - strokeWidth,
                outlineRect.right + strokeWidth, outlineRect.bottom + strokeWidth);
        if (!lineRect.equals(rect)) {
            RectF rectF = new RectF(lineRect.left, lineRect.top, lineRect.right, lineRect.bottom);
            // A nonzero corner radius is moved by the same offset so the line stays parallel to
            // the corner. For example, radius 10 with offset 12 gives 22, and an offset of -12
            // would shrink it instead. Square corners stay square.
            if ((Float.compare(radius, 0) != 0)) {
                radius += strokeWidth;
            }
            path.reset();
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            rect.left = lineRect.left;
            rect.top = lineRect.top;
            rect.right = lineRect.right;
            rect.bottom = lineRect.bottom;
        }
    }

    private void setExtraOffset() {
        // When both views are the same, mDrawOffsetRect keeps its zero initial value.
        if (mFocusView == mDrawView) {
            return;
        }
        int viewLeft = mDrawView.getLeft();
        int viewTop = mDrawView.getTop();
        mDrawOffsetRect.left = viewLeft;
        mDrawOffsetRect.right = viewLeft;
        mDrawOffsetRect.top = viewTop;
        mDrawOffsetRect.bottom = viewTop;
    }

    /**
     * Insets the outline to a centred square and sets mRadius to half its side, so the rounded
     * rect becomes a circle when the outline matches the measured size. For example, 200x120 gives
     * offsetX = (200-120)/2 = 40 and a radius of 60, leaving a 120x120 square.
     */
    private void operateDrawCircle(View view) {
        if (view == null) {
            return;
        }
        int offsetX = 0;
        int offsetY = 0;
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        if (measuredWidth > measuredHeight) {
            offsetX = (int)((measuredWidth - measuredHeight)/PADDING_FACTOR);
        } else if (measuredWidth < measuredHeight) {
            offsetY = (int)((measuredHeight - measuredWidth)/PADDING_FACTOR);
        }
        mRadius = (float) ((measuredHeight > measuredWidth) ? measuredWidth : measuredHeight)/DIVIDE_RADIUS;
        mOffsetRect.left = offsetX;
        mOffsetRect.top = offsetY;
        mOffsetRect.right = -offsetX;
        mOffsetRect.bottom = -offsetY;
    }

    private void drawOutline(Canvas canvas) {
        Path path = new Path();
        Rect rect = new Rect();
        // The offset is the gap plus half the line width, rounded, so the stroke's inner edge lies
        // mLineDistance from the outline. For example, a gap of 8 and a width of 8 give (int)(8 +
        // 4 + 0.5) = 12.
        int strokeWidth = (int)(mLineDistance + mLineWidth/PADDING_FACTOR + FLOAT_PRECIATION_OFFSET);
        // In inner mode the negative offset pulls the line inside the outline.
        int lineWidth = mIsOuterLine ? strokeWidth : -strokeWidth;
        ViewOutlineProvider outlineProvider = mDrawView.getOutlineProvider();
        setLinePath(outlineProvider, mDrawView, lineWidth, rect, path);
        // The path is in the view's own coordinates, so translating by the scroll keeps it on the
        // visible area. The translation is undone at the end.
        canvas.translate(mDrawView.getScrollX(), mDrawView.getScrollY());
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(mLineWidth);
        canvas.drawPath(path, mPaint);
        canvas.restoreToCount(canvas.saveLayerAlpha(rect.left - strokeWidth,
                rect.top - strokeWidth, rect.right + strokeWidth, rect.bottom + strokeWidth,
                DEFAULT_DRAW_ALPHA));
        canvas.translate(-mDrawView.getScrollX(), -mDrawView.getScrollY());
    }
}
