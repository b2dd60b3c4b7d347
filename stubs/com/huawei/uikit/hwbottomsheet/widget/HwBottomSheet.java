// Stand-in for the vendor UI kit's HwBottomSheet: a FrameLayout whose top child is shown or moved below the bottom edge.
package com.huawei.uikit.hwbottomsheet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet that slides up from the bottom. Its last child is the sheet: expanded, it shows in
 * place; collapsed, it sits below the bottom edge. State changes happen at once, without
 * dragging, and are reported to the slide listeners.
 */
public class HwBottomSheet extends FrameLayout {
    private static final float OFFSET_COLLAPSED = 0f;

    private static final float OFFSET_EXPANDED = 1f;

    private final List<SheetSlideListener> slideListeners = new ArrayList<>();

    private SheetState sheetState = SheetState.COLLAPSED;

    private int heightGap;

    public HwBottomSheet(Context context) {
        super(context);
    }

    public HwBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SheetState getSheetState() {
        return sheetState;
    }

    public void setSheetState(SheetState state) {
        if (state == null || state == sheetState) {
            return;
        }
        SheetState oldState = sheetState;
        sheetState = state;
        View sheet = getSheetView();
        placeSheet(sheet);
        float offset = state == SheetState.EXPANDED ? OFFSET_EXPANDED : OFFSET_COLLAPSED;
        for (SheetSlideListener listener : new ArrayList<>(slideListeners)) {
            listener.onSheetSlide(sheet, offset);
            listener.onSheetStateChanged(sheet, oldState, state);
        }
    }

    public void addSheetSlideListener(SheetSlideListener listener) {
        if (listener != null && !slideListeners.contains(listener)) {
            slideListeners.add(listener);
        }
    }

    /**
     * The space, in pixels, that the expanded sheet is to leave free at the top; callers size the
     * sheet's content with it.
     */
    public int getHeightGap() {
        return heightGap;
    }

    public void setHeightGap(int heightGap) {
        this.heightGap = heightGap;
    }

    /**
     * Whether the user may drag the sheet. This stand-in has no dragging, so it changes nothing.
     */
    public void setTouchEnabled(boolean isTouchEnabled) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeSheet(getSheetView());
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    private View getSheetView() {
        int count = getChildCount();
        return count == 0 ? null : getChildAt(count - 1);
    }

    private void placeSheet(View sheet) {
        if (sheet != null) {
            sheet.setTranslationY(sheetState == SheetState.EXPANDED ? 0f : getHeight() - sheet.getTop());
        }
    }

    /**
     * The states of the sheet.
     */
    public enum SheetState {
        COLLAPSED,
        EXPANDED
    }

    /**
     * Told when the sheet moves (offset 0 collapsed to 1 expanded) and when its state changes.
     */
    public interface SheetSlideListener {
        void onSheetSlide(View child, float offset);

        void onSheetStateChanged(View child, SheetState oldState, SheetState newState);
    }

    /**
     * Layout parameters of the sheet's children; they sit at the bottom.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height, Gravity.BOTTOM);
        }
    }
}
