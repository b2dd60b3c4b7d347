/*
 * Runs a search mode on top of the activity's action bar: a search bar slides in as the action
 * bar's custom view, and a translucent cover is laid over the content while the query is empty. A
 * search button click shows the bar and cover, and typed text reaches onQueryTextChange, which
 * passes the trimmed query to the SearchImpl callback. The same method hides the cover once text
 * exists and resizes the toolbars when the first character arrives. Tapping the cover or calling
 * exitSearch clears the query, slides the bar out and removes the cover. Shared fields
 * (mIsInSearch, mSearchText, mIsShowCoverView, mHeight, mToolBarHeight) carry state between these
 * steps, and mHeight must be computed by displaySearchBar before the cover uses it.
 */
package com.huawei.calendar.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SearchView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarRecentSuggestionsProvider;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.TalkbackUtils;
import com.huawei.android.app.ActivityEx;
import com.huawei.calendar.R;
import com.huawei.calendar.pc.PcCalendarActivity;
import com.huawei.calendar.window.MultiWindowUtil;

import huawei.android.view.HwSearchAnimationUtils;
import huawei.android.widget.HwToolbar;

/**
 * Acts as the query listener of the search view only while the bar is shown: displaySearchView
 * registers it and hideSearchView removes it.
 */
public class ActionbarSearchControl implements SearchView.OnQueryTextListener {
    private static final String TAG = "ActionbarSearchControl";

    /**
     * Duration in milliseconds shared by the toolbar slide and fade and by the cover open and
     * close animations.
     */
    private static final long SEARCH_BAR_ANIMATION_DURATION = 350;

    private final Resources mResource;

    private HwToolbar mHwToolbar;

    /**
     * save search state
     */
    private boolean mIsInSearch = false;

    /**
     * Found inside mSearchBar on the first display and reused afterwards; onQueryTextChange
     * dereferences it, which works because the listener is only registered after this field is
     * set.
     */
    private huawei.android.widget.SearchView mSearchView;

    private Activity mActivity;

    /**
     * Inflated once, lazily, and installed again as the custom view on every later display.
     */
    private View mSearchBar;

    /**
     * Inflated once on first use; whether it currently has a parent decides whether the show and
     * hide helpers add it or animate it away.
     */
    private View mCoverView;

    /**
     * Last trimmed query, set to null when the hide animation ends, so a new session again counts
     * its first character as the transition from empty.
     */
    private String mSearchText;

    private static final float ANIMATION_ALPHA_TRANSPARENT = 0.0f;

    private static final float ANIMATION_ALPHA_OPAQUE = 1.0f;

    private static final String ALPHA = "alpha";

    private static final int PADDING_ZERO = 0;

    /**
     * Length in milliseconds of the fade back to opaque that runs after the hide slide has
     * finished.
     */
    private static final long SEARCH_VIEW_ALPHA_AFTER_ANIMATION_DURATION = 100;

    // 大字号下的高度比例系数
    private static final double JUMBO_FIRST_OFFSET_VALUE = 0.35;

    /**
     * With the factors above, displaySearchBar turns the measured search view height into mHeight,
     * for example 120 px at the second jumbo size gives (int) (120 * 0.45) = 54.
     */
    private static final double JUMBO_SECOND_OFFSET_VALUE = 0.45;

    private static final double JUMBO_THIRD_OFFSET_VALUE = 0.6;

    /**
     * Used by setViewHeight at the first and second jumbo sizes, for example a 100 px search view
     * gives a 175 px toolbar; the third size uses 1.55.
     */
    private static final double JUMBO_SECOND_VALUE = 1.75;

    private static final double JUMBO_THIRD_VALUE = 1.55;

    /**
     * Extra top padding for the cover and the height passed to updateHwToolbarHeight when the
     * cover opens; zero at non-jumbo text sizes.
     */
    private int mHeight;

    /**
     * Last applied cover state; showCoverView returns early when asked for the same state again.
     */
    private boolean mIsShowCoverView;

    private SearchImpl mSearchImpl;

    private View mAllToolbarContainer;

    private View mContentLayout;

    /**
     * Last height applied by setViewHeight, used as the cover's top padding when the query was
     * cleared at a jumbo text size.
     */
    private int mToolBarHeight;

    /**
     * True once a non-empty query becomes empty; reset at the start of each search by
     * onSearchButtonClick.
     */
    private boolean mIsSearchCleared;

    /**
     * Constructor function
     * @param activity
     * activity
     * @param searchImpl
     * SearchImpl
     */
    public ActionbarSearchControl(Activity activity, SearchImpl searchImpl) {
        mActivity = activity;
        mResource = activity.getResources();
        mSearchImpl = searchImpl;
        // The views are looked up once here, so the activity's layout must already be set when
        // this object is built.
        init();
    }

    private void init() {
        mHwToolbar = mActivity.findViewById(R.id.hwtoolbar);
        mAllToolbarContainer = mActivity.findViewById(R.id.toolbar_container);
        mContentLayout = mActivity.findViewById(R.id.main_frame);
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Kept as a recent search, in the table that settings' "Clear search history" empties.
        new SearchRecentSuggestions(mActivity, Utils.getSearchAuthority(mActivity),
                CalendarRecentSuggestionsProvider.MODE).saveRecentQuery(text.trim(), null);
        // Returning false lets the SearchView carry out its default submit action after the query
        // has been saved.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // A null query is ignored, so none of the state below changes.
        if (text == null) {
            return false;
        }
        Log.info(TAG, "onQueryTextChange text: " + text);

        // When the field is emptied during search, focus and a forced keyboard are requested again
        // so the user can keep typing.
        if (TextUtils.isEmpty(text) && mIsInSearch) {
            mSearchView.requestFocus();
            InputMethodManager imm = mActivity.getSystemService(InputMethodManager.class);
            imm.showSoftInput(mSearchView, InputMethodManager.SHOW_FORCED);
        }
        // A previously non-empty query that is now empty marks the search as cleared, which
        // changes the cover padding the next time it is shown.
        if (!TextUtils.isEmpty(mSearchText) && TextUtils.isEmpty(text)) {
            mIsSearchCleared = true;
        }
        if (TextUtils.isEmpty(mSearchText) && !TextUtils.isEmpty(text)) {
            // 输入首个字符时，按SearchView的高度重新设置工具栏高度
            mSearchView.measure(PADDING_ZERO, PADDING_ZERO);
            int searchViewHeight = mSearchView.getMeasuredHeight();
            // setViewHeight only changes anything at jumbo text sizes, and it applies the change
            // later through view.post.
            setViewHeight(mHwToolbar, searchViewHeight);
            setViewHeight(mAllToolbarContainer, searchViewHeight);
        }
        // Trimming makes a whitespace-only query count as empty, so "  " keeps the cover shown and
        // searches for "".
        mSearchText = text.trim();
        if (mIsInSearch) {
            // Guarded by mIsInSearch because exitSearch clears that flag before emptying the
            // query, so the change callback it triggers neither refocuses the field nor shows the
            // cover again.
            showCoverView(TextUtils.isEmpty(mSearchText));
        }
        if (mSearchImpl != null) {
            // Every change is forwarded, including the empty string, so the callback can reset its
            // results.
            mSearchImpl.search(mSearchText);
        }
        return false;
    }

    /**
     * Search button on actionBar click event
     */
    public void onSearchButtonClick() {
        // Order matters: displaySearchBar computes mHeight, which showCoverView then uses for its
        // padding.
        mIsSearchCleared = false;
        displaySearchBar(true);
        showCoverView(true);
    }

    private void displaySearchBar(boolean isDisplay) {
        Log.info(TAG, " displaySearchBar, isDisplay = " + isDisplay);
        // Without an action bar the method returns before updating mIsInSearch, so the search
        // state stays as it was.
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar == null) {
            return;
        }
        mIsInSearch = isDisplay;
        if (mSearchBar == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            // Inflated without a parent; its layout params are supplied when it is set as the
            // action bar's custom view.
            mSearchBar = inflater.inflate(R.layout.action_bar_custom_search_bar, null);
        }

        // 此处初始化查询条
        if (mSearchView == null) {
            mSearchView = mSearchBar.findViewById(R.id.search_view);
            // Resize mode is set once, when the search view is first found, so the content shrinks
            // above the keyboard.
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // 获取SearchView的高度
        mSearchView.measure(PADDING_ZERO, PADDING_ZERO);
        int searchViewHeight = mSearchView.getMeasuredHeight();

        // 不同字号不同的比例
        if (Utils.isJumboFirstTextSize(mResource)) {
            // Example: a 100 px search view at the first jumbo size gives an mHeight of 35 px.
            mHeight = (int) (searchViewHeight * JUMBO_FIRST_OFFSET_VALUE);
        } else if (Utils.isJumboSecondTextSize(mResource)) {
            mHeight = (int) (searchViewHeight * JUMBO_SECOND_OFFSET_VALUE);
        } else if (Utils.isJumboThirdTextSize(mResource)) {
            mHeight = (int) (searchViewHeight * JUMBO_THIRD_OFFSET_VALUE);
        } else {
            mHeight = PADDING_ZERO;
        }

        // 动画方法
        if (isDisplay) {
            displaySearchView(actionBar);
        } else {
            hideSearchView();
        }
    }

    private void hideSearchView() {
        Log.info(TAG, "hideSearchView");
        // clear focus before removing the query text listener
        mSearchView.clearFocus();
        // From here on, query changes no longer reach this class until displaySearchView registers
        // it again.
        mSearchView.setOnQueryTextListener(null);

        // hide translate animation
        ObjectAnimator toolBarDisplayAnim = ObjectAnimator.ofFloat(mHwToolbar, ALPHA,
                ANIMATION_ALPHA_OPAQUE, ANIMATION_ALPHA_TRANSPARENT);
        toolBarDisplayAnim.setDuration(SEARCH_BAR_ANIMATION_DURATION);

        // The toolbar slides up by its own height while fading out; the listener on this slide
        // tears down the bar when the slide ends.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(mHwToolbar, "y",
                0, -mHwToolbar.getHeight());
        ActivityEx.overrideTransition(mActivity, R.interpolator.cubic_bezier_interpolator_type_40_60);
        translationAnim.setDuration(SEARCH_BAR_ANIMATION_DURATION);
        translationAnim.addListener(createHideAnimatorListener());
        // Starts only after the slide, bringing the toolbar back to opaque in 100 ms while
        // restoreToolbar puts its y back to 0.
        ObjectAnimator searchViewDisplayAnim = ObjectAnimator.ofFloat(mHwToolbar, ALPHA,
                ANIMATION_ALPHA_TRANSPARENT, ANIMATION_ALPHA_OPAQUE);
        searchViewDisplayAnim.setDuration(SEARCH_VIEW_ALPHA_AFTER_ANIMATION_DURATION);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnim, toolBarDisplayAnim);
        animatorSet.play(searchViewDisplayAnim).after(translationAnim);
        animatorSet.start();
    }

    private Animator.AnimatorListener createHideAnimatorListener() {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the text lets the next session detect its first character in
                // onQueryTextChange.
                mSearchText = null;
                ActionBar actionBar = mActivity.getActionBar();
                if (actionBar != null) {
                    // Removing the custom view and re-enabling the title returns the action bar to
                    // its normal look before the toolbar is moved back.
                    actionBar.setCustomView(null);
                    actionBar.setDisplayShowTitleEnabled(true);
                    if (mSearchImpl != null) {
                        mSearchImpl.showSearchButtonOnActionbar(true);
                    }
                }
                restoreToolbar();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    private void displaySearchView(ActionBar actionBar) {
        // Both views are set by displaySearchBar before this is called; the guard only logs and
        // stops if either is missing.
        if (mSearchBar == null || mSearchView == null) {
            Log.error(TAG, " displaySearchView error: VIEW IS NULL");
            return;
        }
        if (mSearchImpl != null) {
            mSearchImpl.showSearchButtonOnActionbar(false);
        }
        mSearchView.setOnQueryTextListener(this);
        // Full width so the search bar spans the action bar, with height taken from its content.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionBar.setCustomView(mSearchBar, params);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        mSearchView.requestFocus();

        // 显示整体布局
        ObjectAnimator toolBarDisplayAnim = ObjectAnimator.ofFloat(mHwToolbar, ALPHA,
                ANIMATION_ALPHA_TRANSPARENT, ANIMATION_ALPHA_OPAQUE);
        toolBarDisplayAnim.setDuration(SEARCH_BAR_ANIMATION_DURATION);
        // Slides the toolbar in from one toolbar height above its resting position while it fades
        // in.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(mHwToolbar, "y",
                -mHwToolbar.getHeight(), 0);
        translationAnim.setDuration(SEARCH_BAR_ANIMATION_DURATION);
        ActivityEx.overrideTransition(mActivity, R.interpolator.cubic_bezier_interpolator_type_0_100);
        InputMethodManager manager = mActivity.getApplicationContext().getSystemService(
                InputMethodManager.class);
        if (manager != null) {
            // The keyboard is forced open together with the slide so the focused field can take
            // input at once.
            manager.toggleSoftInputFromWindow(mSearchView.getWindowToken(),
                    0, InputMethodManager.SHOW_FORCED);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationAnim);
        // playTogether makes the slide and the fade start at the same time; the earlier play call
        // adds nothing beyond that.
        animatorSet.playTogether(toolBarDisplayAnim, translationAnim);
        animatorSet.start();
    }

    /**
     * Runs after layout through view.post and only at jumbo sizes, for example a height of 80 at
     * the third jumbo size becomes (int) (80 * 1.55) = 124, which is also stored in
     * mToolBarHeight.
     */
    private void setViewHeight(View view, int height) {
        if (view == null) {
            return;
        }
        view.post(() -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if ( params == null || !Utils.isJumboTextSize(mResource)) {
                return;
            }

            if (Utils.isJumboSecondTextSize(mResource) || Utils.isJumboFirstTextSize(mResource)) {
                params.height = (int) (height * JUMBO_SECOND_VALUE);
            } else {
                params.height = (int) (height * JUMBO_THIRD_VALUE);
            }
            mToolBarHeight = params.height;
            view.setLayoutParams(params);
        });
    }

    /**
     * Dynamic modify the HwToolba Height When in searching.
     * @param searchViewHeight searchViewHeight
     */
    public void updateHwToolbarHeight(int searchViewHeight) {
        // Called with mHeight when the cover opens and with 0 when it closes, for example top 200
        // and mHeight 54 make the container 254 px tall.
        if (mAllToolbarContainer == null) {
            return;
        }
        ViewGroup.LayoutParams allToolbarParams = mAllToolbarContainer.getLayoutParams();
        int top = getPortraitPaddingTop();
        if (MultiWindowUtil.isInMultiWindow(mActivity)) {
            // In multi-window the container uses a fixed 56dp base instead of the computed top.
            allToolbarParams.height = mResource.getDimensionPixelOffset(R.dimen.dimen_56dp) + searchViewHeight;
        } else {
            allToolbarParams.height = top + searchViewHeight;
        }
        mAllToolbarContainer.setLayoutParams(allToolbarParams);
        // PC模式下保持hwToolbar当前高度
        ViewGroup.LayoutParams toolbarParams = mHwToolbar.getLayoutParams();
        if (!CalendarApplication.isInPCScreen(mActivity)) {
            // getPortraitPaddingTop is called again here, which also reapplies the toolbar's
            // status bar padding.
            toolbarParams.height = getPortraitPaddingTop() + searchViewHeight;
        } else {
            toolbarParams.height = mHwToolbar.getHeight();
        }
        mHwToolbar.setLayoutParams(toolbarParams);
    }

    /**
     * The default top is the toolbar height plus the status bar height minus the top status bar
     * height; multi-window drops the status bar, and a split window on a non-fold pad uses the
     * toolbar height alone.
     */
    private int getPortraitPaddingTop() {
        int statusBarHeight = UiUtils.getStatusBarHeight(mResource);
        int top = Utils.getTopToolbarHeight(mActivity.getApplicationContext())
                + statusBarHeight - Utils.getTopStatusbarHeight(mActivity);

        if (MultiWindowUtil.isInMultiWindow(mActivity)) {
            top = Utils.getTopToolbarHeight(mActivity) - Utils.getTopStatusbarHeight(mActivity);
            statusBarHeight = 0;
        } else if (MultiWindowUtil.isInSplitWindow(mActivity)
                && CalendarApplication.isPadDevice() && !FoldScreenUtil.isFoldScreen()) {
            top = Utils.getTopToolbarHeight(mActivity);
        } else {
            Log.debug(TAG, "is normal mode");
        }
        if (mHwToolbar != null) {
            // In PC screen or PC mode the toolbar loses its top padding and the top excludes the
            // status bar.
            if (CalendarApplication.isInPCScreen(mActivity) || PcCalendarActivity.getPcCalendarMode()) {
                top = Utils.getTopToolbarHeight(mActivity.getApplicationContext())
                        - Utils.getTopStatusbarHeight(mActivity);
                mHwToolbar.setPadding(PADDING_ZERO, PADDING_ZERO, PADDING_ZERO, PADDING_ZERO);
            } else {
                mHwToolbar.setPadding(PADDING_ZERO, statusBarHeight, PADDING_ZERO, PADDING_ZERO);
            }
        }
        Log.info(TAG, "getPortraitPaddingTop, top = " + top);
        return top;
    }

    /**
     * The cover padding is recomputed on every state change, but mIsShowCoverView only changes
     * once the content layout is found, so an early return below leaves the state untouched.
     */
    private void showCoverView(boolean isShow) {
        Log.info(TAG, " showCoverView :" + isShow);
        if (isShow == mIsShowCoverView) {
            return;
        }
        ActionBar actionBar = mActivity.getActionBar();
        if (mCoverView == null) {
            mCoverView = View.inflate(mActivity.getApplication(), R.layout.cover_view, null);
            View coverTranslucence = mCoverView.findViewById(R.id.cover_translucence);
            //为遮罩层添加talkback
            TalkbackUtils.setAccessibilityDelegateBtn(coverTranslucence);
            // Tapping the cover ends the search, the same as calling exitSearch.
            coverTranslucence.setOnClickListener(v -> exitSearch());
        }

        // At jumbo sizes the cover starts mHeight below the action bar so it does not overlap the
        // taller search bar.
        if (actionBar != null && actionBar.getHeight() > 0) { // Default situation
            if (Utils.isJumboTextSize(mResource)) {
                mCoverView.setPadding(PADDING_ZERO, actionBar.getHeight() + mHeight, PADDING_ZERO, PADDING_ZERO);
            } else {
                mCoverView.setPadding(PADDING_ZERO, actionBar.getHeight(), PADDING_ZERO, PADDING_ZERO);
            }
        } else { // Special situation: no action bar height available
            // Fallback when the action bar is missing or not yet laid out.
            int padding = (int) mResource
                    .getDimension(R.dimen.actionbar_Top_status_bar_height);
            mCoverView.setPadding(PADDING_ZERO, padding + mHeight, PADDING_ZERO, PADDING_ZERO);
        }
        View childView = mActivity.findViewById(android.R.id.content);
        if (!(childView instanceof ViewGroup)) {
            return;
        }

        ViewGroup group = (ViewGroup) childView;
        if (group.getChildCount() <= 0) {
            return;
        }

        // The cover is added to the first child of the window content, on top of the existing
        // layout.
        View content = group.getChildAt(0);
        if (!(content instanceof ViewGroup)) {
            return;
        }
        ViewGroup contentLayout = (ViewGroup) content;
        ViewParent viewParent = mCoverView.getParent();
        View coverTranslucence = mCoverView.findViewById(R.id.cover_translucence);
        mIsShowCoverView = isShow;
        if (isShow) {
            showCoverViewShow(contentLayout, viewParent, coverTranslucence);
        } else {
            showCoverViewHide(contentLayout, viewParent, coverTranslucence);
        }
        // While the cover is shown, the content beneath it is hidden from accessibility services,
        // and it becomes visible to them again when the cover is hidden.
        mContentLayout.setImportantForAccessibility(!isShow ? View.IMPORTANT_FOR_ACCESSIBILITY_YES :
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    private void showCoverViewShow(ViewGroup contentLayout, ViewParent viewParent, View coverTranslucence) {
        // Only adds the cover when it has no parent, since adding a view that already has a parent
        // throws an exception.
        if (viewParent == null) {
            // After a cleared query at jumbo size, the cover starts below the enlarged toolbar
            // height stored by setViewHeight.
            if (mIsSearchCleared && Utils.isJumboTextSize(mResource)) {
                mCoverView.setPadding(PADDING_ZERO, mToolBarHeight, PADDING_ZERO, PADDING_ZERO);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.addView(mCoverView, params);
            // 遮罩动画
            Animator animator = HwSearchAnimationUtils.getSearchFixedOpenAnimator(mActivity, coverTranslucence);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);
            animatorSet.setDuration(SEARCH_BAR_ANIMATION_DURATION);
            ActivityEx.overrideTransition(mActivity, R.interpolator.cubic_bezier_interpolator_type_33_33);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The toolbars grow as soon as the opening animation starts, not after it
                    // ends.
                    updateHwToolbarHeight(mHeight);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    private void showCoverViewHide(ViewGroup contentLayout, ViewParent viewParent, View coverTranslucence) {
        // Only an attached cover is animated away; a detached one needs no work.
        if (viewParent != null) {
            Animator anim = HwSearchAnimationUtils.getSearchFixedCloseAnimator(mActivity, coverTranslucence);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(anim);
            ActivityEx.overrideTransition(mActivity, R.interpolator.cubic_bezier_interpolator_type_33_33);
            animatorSet.setDuration(SEARCH_BAR_ANIMATION_DURATION);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // 在搜索遮罩消失的时候，恢复allToolbar到原来高度
                    updateHwToolbarHeight(PADDING_ZERO);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing the view only at the end keeps it visible for the whole close
                    // animation.
                    contentLayout.removeView(mCoverView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    }

    private void restoreToolbar() {
        // Posted so the reset happens after the hide slide has moved the toolbar up by its height.
        mHwToolbar.post(() -> mHwToolbar.setY(0.0f));
    }

    /**
     * This method can be used to check whether calendar is in search.
     * @return boolean
     */
    public boolean isInSearch() {
        // True from the moment the bar is displayed until exitSearch runs; it stays unchanged if
        // no action bar exists.
        return mIsInSearch;
    }

    /**
     * This method is used to exit search.
     */
    public void exitSearch() {
        // Cleared first so the query change caused by setQuery below does not refocus the field or
        // show the cover again.
        mIsInSearch = false;
        if (mSearchView != null) {
            mSearchView.setQuery("", false);
            // The platform SearchView's text field is looked up by its resource name and emptied
            // directly, in addition to the query.
            int id = mResource.getIdentifier("android:id/search_src_text", null, null);
            EditText inputView = mSearchView.findViewById(id);
            inputView.setText("");
        }
        // The bar is hidden before the cover, and each starts its own animation.
        displaySearchBar(false);
        showCoverView(false);
    }

    /**
     * SearchImpl
     */
    public interface SearchImpl {
        /**
         * Search.
         * @param searchText Search key
         */
        void search(String searchText);

        /**
         * Set search icon button's visibility.
         * @param visibility true to show the search button, false to hide it.
         */
        void showSearchButtonOnActionbar(boolean visibility);
    }
}
