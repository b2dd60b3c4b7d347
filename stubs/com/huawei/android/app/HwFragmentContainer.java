// Stand-in for the vendor framework's HwFragmentContainer: a plain left/right two-pane fragment container.
package com.huawei.android.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A two-pane fragment container: a left pane, a split line and a right pane in one row. The split
 * mode says whether both panes show side by side or only the selected one:
 * 0 side by side when the screen is large enough (see setSeparateDeviceSize), else the selected
 * pane; 1 the selected pane only; 3 side by side.
 */
public class HwFragmentContainer {
    private static final int SPLIT_MODE_AUTO = 0;

    private static final int SPLIT_MODE_BOTH = 3;

    private static final int LEFT_CONTAINER = 0;

    private static final int RIGHT_CONTAINER = 1;

    private final Context mContext;

    private final float mLeftRatio;

    private final FragmentManager mFragmentManager;

    private final LinearLayout mLayout;

    private final FrameLayout mLeftContainer;

    private final FrameLayout mRightContainer;

    private final ImageView mSplitLine;

    private int mSplitMode = SPLIT_MODE_AUTO;

    private int mSelectedContainer = LEFT_CONTAINER;

    /** Smallest screen diagonal, in inches, that shows both panes in portrait; none by default. */
    private double mPortraitSeparateSize = Double.MAX_VALUE;

    /** Smallest screen diagonal, in inches, that shows both panes in landscape; none by default. */
    private double mLandscapeSeparateSize = Double.MAX_VALUE;

    /**
     * Builds the container.
     *
     * @param context the context of the views
     * @param leftRatio the share of the width the left pane takes when both panes show
     * @param fragmentManager the manager that adds the fragments to the panes
     */
    public HwFragmentContainer(Context context, float leftRatio, FragmentManager fragmentManager) {
        mContext = context;
        mLeftRatio = leftRatio;
        mFragmentManager = fragmentManager;
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLeftContainer = new FrameLayout(context);
        mLeftContainer.setId(View.generateViewId());
        mSplitLine = new ImageView(context);
        mRightContainer = new FrameLayout(context);
        mRightContainer.setId(View.generateViewId());
        mLayout.addView(mLeftContainer);
        mLayout.addView(mSplitLine, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.addView(mRightContainer);
        refreshFragmentLayout();
    }

    public View getFragmentLayout() {
        return mLayout;
    }

    public ImageView getSplitLine() {
        return mSplitLine;
    }

    /**
     * Sets the smallest screen diagonals, in inches, at which split mode 0 shows both panes.
     */
    public void setSeparateDeviceSize(double portraitSize, int landscapeSize) {
        mPortraitSeparateSize = portraitSize;
        mLandscapeSeparateSize = landscapeSize;
        refreshFragmentLayout();
    }

    public void setSplitMode(int splitMode) {
        mSplitMode = splitMode;
        refreshFragmentLayout();
    }

    /**
     * Selects the pane that shows when only one does: 0 the left one, 1 the right one.
     */
    public void setSelectedContainer(int container) {
        mSelectedContainer = container;
        refreshFragmentLayout();
    }

    /**
     * Clears the back stack and shows the fragment in the left pane, which becomes selected.
     */
    public void openLeftClearStack(Fragment fragment) {
        clearStack();
        show(mLeftContainer, fragment);
        setSelectedContainer(LEFT_CONTAINER);
    }

    /**
     * Clears the back stack and shows the fragment in the right pane, which becomes selected.
     */
    public void openRightClearStack(Fragment fragment) {
        clearStack();
        show(mRightContainer, fragment);
        setSelectedContainer(RIGHT_CONTAINER);
    }

    /**
     * Puts the fragment in the right pane without selecting it.
     */
    public void initRightContainer(Fragment fragment) {
        show(mRightContainer, fragment);
    }

    /**
     * Shows the new fragment in the right pane in place of the old one, which Back brings again.
     */
    public void changeRightAddToStack(Fragment newFragment, Fragment oldFragment) {
        mFragmentManager.beginTransaction().replace(mRightContainer.getId(), newFragment)
                .addToBackStack(null).commit();
        setSelectedContainer(RIGHT_CONTAINER);
    }

    /**
     * Shows the panes as the split mode and the selected pane say.
     */
    public void refreshFragmentLayout() {
        boolean isBoth = mSplitMode == SPLIT_MODE_BOTH || (mSplitMode == SPLIT_MODE_AUTO && isSeparateSize());
        boolean isLeftShown = isBoth || mSelectedContainer != RIGHT_CONTAINER;
        boolean isRightShown = isBoth || mSelectedContainer == RIGHT_CONTAINER;
        mLeftContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                isBoth ? mLeftRatio : 1f));
        mRightContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                isBoth ? 1f - mLeftRatio : 1f));
        mLeftContainer.setVisibility(isLeftShown ? View.VISIBLE : View.GONE);
        mRightContainer.setVisibility(isRightShown ? View.VISIBLE : View.GONE);
        mSplitLine.setVisibility(isBoth ? View.VISIBLE : View.GONE);
    }

    private boolean isSeparateSize() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        double diagonal = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        boolean isLandscape = mContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return diagonal > (isLandscape ? mLandscapeSeparateSize : mPortraitSeparateSize);
    }

    private void clearStack() {
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Replaces what the pane holds with the fragment; a null fragment leaves the pane empty.
     */
    private void show(FrameLayout container, Fragment fragment) {
        if (fragment != null) {
            mFragmentManager.beginTransaction().replace(container.getId(), fragment).commit();
            return;
        }
        Fragment shown = mFragmentManager.findFragmentById(container.getId());
        if (shown != null) {
            mFragmentManager.beginTransaction().remove(shown).commit();
        }
    }
}
