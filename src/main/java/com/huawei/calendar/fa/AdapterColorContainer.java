/*
 * A `FrameLayout` whose selected state follows the `AdapterColorInfo` stored as its tag. On every
 * draw it reads that tag and copies the item's selected flag onto the view. If the tag is missing
 * or of another type, the view's current selected state is kept.
 */
package com.huawei.calendar.fa;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdapterColorContainer extends FrameLayout {

    public AdapterColorContainer(Context context) {
        this(context, null);
    }

    public AdapterColorContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdapterColorContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Any tag that is not an `AdapterColorInfo` becomes null, so updating is skipped.
        AdapterColorInfo adapterColorInfo = (this.getTag() instanceof AdapterColorInfo)
                ? (AdapterColorInfo) (this.getTag()) : null;
        // Synced before drawing, so a changed flag takes effect at the next redraw.
        updateSelected(adapterColorInfo);
        super.onDraw(canvas);
    }

    private void updateSelected(AdapterColorInfo adapterColorInfo) {
        if (adapterColorInfo == null) {
            return;
        }
        if (adapterColorInfo.getIsSelected()) {
            this.setSelected(true);
        } else {
            this.setSelected(false);
        }
    }
}
