/*
 * Hover listener that swaps a view's background while a mouse pointer is over it and restores a
 * resting background when the pointer leaves. The hover look is picked by priority: ring shape
 * first, then an attached calendar event, then a plain circular highlight. On exit, only the
 * event's corner style decides the restored background; a ring-shaped item with no event falls
 * back to the transparent background.
 */
package com.huawei.calendar.pc.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.android.calendar.month.eventtype.SubEvent;
import com.huawei.calendar.R;

public class ItemOnHoverListener implements View.OnHoverListener {
    private static final String TAG = "ItemOnHoverListener";
    private Context mContext;
    private boolean mIsRingShape = false;
    private SubEvent mEvent = null;

    public ItemOnHoverListener(Context context, boolean isRingShape, SubEvent event) {
        mContext = context;
        mIsRingShape = isRingShape;
        mEvent = event;
    }

    public ItemOnHoverListener(Context context) {
        this(context, false, null);
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        boolean isHandle = true;
        switch (event.getAction()) {
            // Move is handled like enter so the highlight is reapplied on every pointer motion.
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
                // 鼠标悬浮时对象的背景
                onHoverChangeBackground(v, true);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                // 鼠标离开时对象恢复原来的背景
                onHoverChangeBackground(v, false);
                break;
            default:
                // 其余的不处理
                isHandle = false;
                break;
        }
        return isHandle;
    }

    /**
     * 鼠标悬浮改变背景颜色
     *
     * @param v             悬浮的对象
     * @param isShowHover   是否悬浮显示
     */
    protected void onHoverChangeBackground(View v, boolean isShowHover) {
        // A null context makes the listener do nothing, because setBackground needs it for
        // resources.
        if (v == null || mContext == null) {
            return;
        }

        if (isShowHover) {
            // 悬浮展示
            if (mIsRingShape) {
                // 环形时悬浮展示
                setBackground(v, R.drawable.pc_select_ring_bg);
                return;
            }

            if (mEvent != null) {
                // 日程背景圆角悬浮展示
                setBackground(v, R.drawable.pc_event_select_hover_bg);
                return;
            }

            // 圆形时悬浮展示
            setBackground(v, R.drawable.pc_select_hover_bg);
        } else {
            // 离开悬浮恢复原背景颜色
            if (mEvent != null) {
                // The resting shape matches how the event's card is drawn, so the corner style
                // must match the one given by SubEvent.getCorner.
                switch (mEvent.getCorner()) {
                    case SubEvent.CORNER_UP: {
                        // 上圆角显示
                        setBackground(v, R.drawable.shape_corner_up);
                        break;
                    }
                    case SubEvent.CORNER_DOWN: {
                        // 下圆角显示
                        setBackground(v, R.drawable.shape_corner_down);
                        break;
                    }
                    case SubEvent.CORNER: {
                        // 四个角圆角显示
                        setBackground(v, R.drawable.shape_corner);
                        break;
                    }
                    default: {
                        // 无圆角显示
                        setBackground(v, R.color.card_no_press_bg_color);
                        break;
                    }
                }

                return;
            }

            // 透明显示
            setBackground(v, R.color.pc_transparent_item_bg);
        }
    }

    // 设置背景颜色
    private void setBackground(View view, int id) {
        // Color resources are passed here too; getDrawable turns them into a plain color drawable.
        view.setBackground(mContext.getResources().getDrawable(id));
    }
}
