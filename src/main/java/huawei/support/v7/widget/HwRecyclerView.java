/*
 * Subclasses RecyclerView to pass each attached child, along with that child's original left and
 * right padding, to a cutout helper. The helper is created in the three-argument constructor only
 * when SDK_INT exceeds 27. onApplyWindowInsets hands it the insets. After the normal draw, draw
 * asks it to check this view and then calls doCutoutPadding for each child, using paddings cached
 * by view holder.
 */
package huawei.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import huawei.android.widget.HwCutoutUtil;

import java.util.HashMap;
import java.util.Map;

public class HwRecyclerView extends RecyclerView {
    private static final String TAG = "HwRecyclerView";
    private Context mContext;
    /**
     * Keyed by view holder, with the value stored as "left:right". This class only ever adds
     * entries, so a recycled holder keeps the paddings recorded the first time it was drawn.
     */
    private Map<RecyclerView.ViewHolder, String> allViewOriginalPadding = new HashMap<>();

    private HwCutoutUtil mHwCutoutUtil = null;

    public HwRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HwRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public HwRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // API level 27 is O_MR1, so the helper exists only from API level 28 up; every use of it
        // below is guarded by a null check.
        if (Build.VERSION.SDK_INT > 27) {
            mHwCutoutUtil = new HwCutoutUtil();
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (mHwCutoutUtil != null) {
            mHwCutoutUtil.checkCutoutStatus(insets, this, mContext);
        }
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        int childCount = getChildCount();
        if (mHwCutoutUtil != null) {
            mHwCutoutUtil.checkViewInCutoutArea(this);
        }
        for (int i = 0; i < childCount; i++) {
            View item = getChildAt(i);
            if (item != null) {
                ViewHolder viewHold = getChildViewHolder(item);
                int leftPadding;
                int rightPadding;
                // original paddings are cached per holder as "left:right"
                String originalPadding = allViewOriginalPadding.get(viewHold);
                // The first draw of a holder records its current paddings, and later draws parse
                // them back, so padding changed after that first draw is not taken as the
                // original. For example, paddings 16 and 8 are stored as "16:8" and read back as
                // 16 and 8.
                if (originalPadding == null) {
                    leftPadding = item.getPaddingLeft();
                    rightPadding = item.getPaddingRight();
                    allViewOriginalPadding.put(viewHold, leftPadding + ":" + rightPadding);
                } else {
                    String[] singlePadding = originalPadding.split(":");
                    leftPadding = Integer.parseInt(singlePadding[0]);
                    rightPadding = Integer.parseInt(singlePadding[1]);
                }
                if (mHwCutoutUtil != null) {
                    mHwCutoutUtil.doCutoutPadding(item, leftPadding, rightPadding);
                }
            }
        }
    }
}
