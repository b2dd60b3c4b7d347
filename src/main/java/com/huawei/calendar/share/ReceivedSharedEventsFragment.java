/*
 * Shows a bottom sheet that previews calendar data received through the launching intent's URI and
 * lets the user save it. Parsing starts through ImportHelper, which reports back through the
 * ParseListener callbacks: onParseHeader fills the preview list, sets the import type and builds
 * either the new-account form (name, color, reminder) or the sync-to-account selector, and
 * onParseFinish can append a view-all row. parseCursor feeds in the device's calendar accounts,
 * which supply the default target account. The mAccountDisplayColor field is shared state that
 * recolors every preview row. Saving starts ImportHelper.startInsert and finishes the activity;
 * collapsing the sheet also finishes it.
 */
package com.huawei.calendar.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarApplication;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.ColorChipView;
import com.android.calendar.Log;
import com.android.calendar.Utils;
import com.android.calendar.editaccount.EditAccountActivity;
import com.android.calendar.event.CustomAutoCompleteTextView;
import com.android.calendar.hap.importexport.ShareUtils;
import com.android.calendar.hap.vcalendar.EventInfo;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.customaccount.BulletRadioBox;
import com.huawei.calendar.customaccount.ColorUtils;
import com.huawei.calendar.customaccount.CustomUtils;
import com.huawei.calendar.editevent.CalendarScrollView;
import com.huawei.calendar.service.ViewAllEvent;
import com.huawei.calendar.share.bean.AccountBean;
import com.huawei.calendar.share.util.RequestCalendarPermissionUtil;
import com.huawei.calendar.utils.UiUtils;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * received events for share page.
 */
public class ReceivedSharedEventsFragment extends Fragment implements View.OnClickListener, ParseListener {
    // Request code used when choosing the account to sync to.
    public static final int REQUEST_CODE_SYNC_TO_ACCOUNT = 1;

    public static final String RESULT_KEY_ACCOUNT_NAME = "sync_selct_account_name";

    /**
     * Key for the target calendar's display name, used both as a SharedPreferences key in
     * initSyncToAccount and as a result extra in onActivityResult.
     */
    public static final String RESULT_KEY_ACCOUNT_DISPLAY_NAME = "sync_display_name";

    /**
     * Key for the target calendar's color, read from SharedPreferences and from the
     * SyncToAccountActivity result, with mDefaultAccountColor as the fallback.
     */
    public static final String RESULT_KEY_ACCOUNT_DISPLAY_COLOR = "sync_display_color";

    public static final String RESULT_KEY_ACCOUNT_DISPLAY_TYPE = "sync_display_type";

    /**
     * Key for the target calendar id, sent to SyncToAccountActivity, read back from its result and
     * read from SharedPreferences.
     */
    public static final String RESULT_KEY_ACCOUNT_ID = "sync_selct_id";

    /**
     * Tag set as the extra param of every preview event built in convertToSubEvent.
     */
    public static final String SYNC_SHARED_EVENT_PARAM = "sync_shared_event";

    private static final String TAG = "AcceptSharedEventsFragment";

    /**
     * Largest number of preview rows shown before a ViewAllEvent row is appended; with 5 events in
     * total, 3 previews plus one view-all row are listed.
     */
    private static final int DEFAULT_EVENTS_MAX_SHOW_NUM = 3;

    /**
     * Marks an unknown import type: before any header is parsed, and as the header type that leads
     * to the error layout.
     */
    private static final int INVALIDATE_VALUE = -1;

    private static final String VIEW_TYPE = "VIEW";

    /**
     * Delay in milliseconds before expanding the sheet or showing the error layout, posted on the
     * bottom sheet.
     */
    private static final int DELAY_TIME = 200;

    /**
     * Slide offset below which the sheet backdrop becomes transparent instead of the thin mask.
     */
    private static final float SMALL_OFFSET = 0.01f;

    /**
     * Height scale for the color radio group at jumbo text sizes other than the first and second.
     */
    private static final double ONE_PONIT_TWO = 1.2;

    /**
     * Height scale for the color radio group at the first and second jumbo text sizes.
     */
    private static final double ONE_PONIT_THREE = 1.3;

    private View mRootView;

    private View mAccountInfoLayout;

    private InputMethodManager mInputMethodManager;

    private Uri mUri;

    /**
     * Total event count from the parsed header, raised by onParseFinish when the full parse finds
     * more; it is sent with both the receive and the refusal reports.
     */
    private int mEventsCount;

    /**
     * True once ImportHelper.startInsert accepts an import; while false, onDestroyView cancels the
     * parse for mUri.
     */
    private boolean mIsToImport = false;

    /**
     * Set as soon as save is tapped; while false, onDestroyView reports that the user refused the
     * shared events.
     */
    private boolean mIsReceive = false;

    /**
     * Reset by queryPageData and set by onParseHeader; showHwBottomSheetExpanded does nothing
     * until it is true.
     */
    private boolean mIsParseHeaderComplete = false;

    /**
     * True when any event in the last parsed header has an important type above 0; this locks the
     * sync target to mPhoneTypeAccount.
     */
    private boolean mIsReceivedImportantEvent = false;

    private HwBottomSheet mHwBottomSheet;

    private View mDragView;

    private TextView mColorNameView;

    private ImageView mArrowRightIcon;

    private HwTextView mAccountNameText;

    private View mErrorLayout;

    private HwButton mBtnKnow;

    private ImageView mImageArrow;

    private View mSharedContentLayout;

    private ColorChipView mColorView;

    private ColorChipView mAccountColorChipView;

    private View mSyncToAccountLayout;

    private View mNoEventsView;

    private View mEventsView;

    /**
     * Import type from the parsed header; it selects the save path in doImportAction and the
     * layout in initViewStub.
     */
    private int mShowImportType = INVALIDATE_VALUE;

    /**
     * Defaults taken from the calendar cursor in analyseCursorData; they serve as fallbacks when
     * no target has been chosen.
     */
    private String mDefaultAccountName;

    private int mDefaultAccountColor;

    private long mDefaultAccountId;

    /**
     * Current target color; it is applied to every SimpleEvent preview and passed to the insert
     * for account imports.
     */
    private int mAccountDisplayColor;

    private String mAccountDisplayName;

    /**
     * Current target calendar id for event imports; 0 means none chosen, and doImportAction then
     * uses mDefaultAccountId.
     */
    private long mAccountId;

    private CalendarScrollView mScrollView;

    private CustomAutoCompleteTextView mAccountNameView;

    private RelativeLayout mAccountTypeView;

    private RadioGroup mRadioGroup;

    private HwSwitch mAccountReminderSwitch;

    /**
     * Account that important events are forced into; it is set from the cursor only for the phone
     * account type literal.
     */
    private AccountBean mPhoneTypeAccount;

    private SharedEventsListAdapter mEventsListAdapter;

    /**
     * Preview rows handed to the adapter; they are cleared and refilled in place, so adapter
     * refreshes reflect the changes.
     */
    private List<SubEvent> mShowEvents = new ArrayList<>();

    private Activity mActivity;

    private Resources mResources;

    /**
     * Keeps the dim mask behind the sheet while it is open and finishes the activity once the
     * sheet collapses, so collapsing is how the page closes.
     */
    private HwBottomSheet.SheetSlideListener mSheetSlideListener = new HwBottomSheet.SheetSlideListener() {
        @Override
        public void onSheetSlide(View child, float offset) {
            if (mHwBottomSheet == null || mResources == null) {
                Log.warning(TAG, "mHwBottomSheet or mResources is null ");
                return;
            }
            // Any offset below 0.01, as when the sheet is collapsed, clears the backdrop; 0.01 and
            // above shows the thin mask.
            if (offset < SMALL_OFFSET) {
                mHwBottomSheet.setBackgroundColor(Color.TRANSPARENT);
            } else {
                mHwBottomSheet.setBackgroundColor(mResources.getColor(R.color.emui_mask_thin, null));
            }
        }

        @Override
        public void onSheetStateChanged(View child, HwBottomSheet.SheetState oldState, HwBottomSheet.SheetState newState) {
            if (newState == HwBottomSheet.SheetState.COLLAPSED) {
                HwUtils.safeFinishActivity(mActivity, TAG);
            }
        }
    };

    /**
     * Takes the activity, its launch intent's URI and its resources; when the context is not an
     * Activity, all three stay null and later steps that use them fail.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.info(TAG, "onAttach context:" + context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            initUri(mActivity.getIntent());
            mResources = mActivity.getResources();

        }
    }

    /**
     * A null intent leaves the previous mUri unchanged, so an earlier URI stays in use.
     */
    private void initUri(Intent intent) {
        if (intent == null) {
            Log.warning(TAG, "initUri get null intent");
            return;
        }
        mUri = intent.getData();
        Log.info(TAG, "initUri mUri is null ：" + (mUri == null));
    }

    /**
     * Inflates first because initViews looks up views under mRootView, then starts parsing; the
     * results come back asynchronously through the ParseListener methods.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.received_shared_events_fragment_layout, container, false);
        initViews();
        queryPageData();
        return mRootView;
    }

    /**
     * after while click view layout again,call onNewIntent(intent)
     *
     * @param intent new intent
     */
    public void onNewIntent(Intent intent) {
        // Rebinds the content views and parses the new URI; the RecyclerView and adapter are not
        // rebuilt, so the same mShowEvents list is refilled.
        if (intent == null) {
            Log.info(TAG, "onNewIntent get null Intent");
            return;
        }
        initUri(intent);
        initContentView();
        queryPageData();
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        // Content views come first so that mHwBottomSheet, the error layout and the buttons exist
        // before the list is set up.
        initContentView();
        initRecyclerView();
    }

    /**
     * The layout holds two button bars and only the one matching the text size is shown; in both
     * cases cancel and save route to onClick.
     */
    private void initBottomButtons() {
        View shareBtnContainer = mRootView.findViewById(R.id.bottom_share_buttons);
        View bigShareBtnContainer = mRootView.findViewById(R.id.bottom_share_buttons_jumbo);
        HwButton cancelBtn;
        HwButton saveBut;
        if (Utils.isJumboTextSize(mResources)) {
            shareBtnContainer.setVisibility(View.GONE);
            bigShareBtnContainer.setVisibility(View.VISIBLE);
            cancelBtn = bigShareBtnContainer.findViewById(R.id.btn_share_cancel);
            saveBut = bigShareBtnContainer.findViewById(R.id.btn_share_save);
        } else {
            shareBtnContainer.setVisibility(View.VISIBLE);
            bigShareBtnContainer.setVisibility(View.GONE);
            cancelBtn = shareBtnContainer.findViewById(R.id.btn_share_cancel);
            saveBut = shareBtnContainer.findViewById(R.id.btn_share_save);
        }
        cancelBtn.setOnClickListener(this);
        saveBut.setOnClickListener(this);
    }

    /**
     * show bottomSheet
     */
    public void showHwBottomSheetExpanded() {
        // Expanding waits for the header because the sheet contents are only built by
        // onParseHeader; the delayed post from showEventsAndAccount calls this after that point.
        if (mHwBottomSheet == null || !mIsParseHeaderComplete) {
            return;
        }
        if (mHwBottomSheet.getSheetState() != HwBottomSheet.SheetState.EXPANDED) {
            mHwBottomSheet.setSheetState(HwBottomSheet.SheetState.EXPANDED);
        }
        Log.info(TAG, "showHwBottomSheetExpanded");
    }

    /**
     * Clears the previews and the header flag before each parse so that stale rows and an early
     * expand cannot survive a reparse started by onNewIntent.
     */
    private void queryPageData() {
        Log.info(TAG, "queryPageData. start");
        if (mShowEvents != null) {
            mShowEvents.clear();
        }
        mIsParseHeaderComplete = false;
        ImportHelper.getInstance().startParse(mActivity, mUri, this);
    }

    /**
     * An invalid type from the header means the shared data cannot be shown, so the error page
     * replaces the preview.
     */
    private void initViewAfterHeaderParsed(int importType) {
        if (importType == INVALIDATE_VALUE) {
            showErrorLayout();
        } else {
            showEventsAndAccount(importType);
        }

    }

    /**
     * Can run from a parse callback or a delayed post after the fragment has detached, so the
     * isAdded check comes first. The sheet is locked against touch, the drag view is stretched
     * full screen and made transparent, and the error page is then sized and expanded.
     */
    private void showErrorLayout() {
        if (!isAdded()) {
            Log.warning(TAG, "showErrorLayout. Fragment not attached to Activity.");
            return;
        }
        if (mSharedContentLayout != null) {
            mSharedContentLayout.setVisibility(View.GONE);
        }
        if (mErrorLayout != null) {
            mErrorLayout.setVisibility(View.VISIBLE);
        }
        if (mHwBottomSheet != null) {
            mHwBottomSheet.setTouchEnabled(false);
            mHwBottomSheet.addSheetSlideListener(mSheetSlideListener);
            mHwBottomSheet.setBackgroundColor(mResources.getColor(R.color.emui_mask_thin,
                    null));
            mDragView.setBackgroundColor(mResources
                    .getColor(R.color.transparent, null));
            mDragView.setLayoutParams(new HwBottomSheet.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            resetErrorLayoutHeight();
        }
    }

    /**
     * Sizes the error page to the sheet's measured height minus its height gap (set in
     * initContentView). For example, 2000 px measured and a 100 px gap give 1900 px. It relies on
     * mErrorLayout and mBtnKnow having been found in initContentView.
     */
    private void resetErrorLayoutHeight() {
        if (mHwBottomSheet == null) {
            Log.warning(TAG, "resetErrorLayoutHeight. relate views are null.");
            return;
        }
        Log.info(TAG, "resetErrorLayoutHeight. mErrorLayout.getLayoutParams()：" + mErrorLayout.getLayoutParams());
        if (mErrorLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mErrorLayout.getLayoutParams();
            layoutParams.height = mHwBottomSheet.getMeasuredHeight() - mHwBottomSheet.getHeightGap();
            mErrorLayout.setLayoutParams(layoutParams);

            if (mBtnKnow.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnKnow.getLayoutParams();
                // The button keeps 16dp from the bottom, plus the navigation bar height when that
                // bar is shown, so it is not hidden behind the bar.
                int bottomMargin = (getNavigationBarShown()) ? (UiUtils.getNavigationBarHeight(mResources)
                        + (int) mResources.getDimension(R.dimen.dimen_16dp))
                        : ((int) mResources.getDimension(R.dimen.dimen_16dp));
                params.bottomMargin = bottomMargin;
            }
        }
        if (mHwBottomSheet.getSheetState() != HwBottomSheet.SheetState.EXPANDED) {
            mHwBottomSheet.setSheetState(HwBottomSheet.SheetState.EXPANDED);
        }
    }

    /**
     * Counts the navigation bar only when it is shown and the app is not in PC screen mode.
     */
    private boolean getNavigationBarShown() {
        return CalendarNotchUtils.isNavigationBarShown(mActivity) && !CalendarApplication.isInPCScreen(mActivity);
    }

    /**
     * Runs after convertData, so mShowEvents already holds this parse's previews and decides
     * between the empty view and the list. The sheet is locked against touch and given the rounded
     * background, and it expands after DELAY_TIME through showHwBottomSheetExpanded, which checks
     * the header flag.
     */
    private void showEventsAndAccount(int importType) {
        if (!isAdded()) {
            Log.warning(TAG, "showEventsAndAccount. Fragment not attached to Activity.");
            return;
        }
        mSharedContentLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);

        // Unlike the error page, the content sheet wraps its content instead of filling the
        // screen.
        mDragView.setLayoutParams(new HwBottomSheet.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        initScrollView(mSharedContentLayout);
        if (mShowEvents.size() == 0) {
            mNoEventsView.setVisibility(View.VISIBLE);
            mEventsView.setVisibility(View.GONE);
        } else {
            mNoEventsView.setVisibility(View.GONE);
            mEventsView.setVisibility(View.VISIBLE);
        }

        initViewStub(importType);
        mHwBottomSheet.setTouchEnabled(false);
        mHwBottomSheet.addSheetSlideListener(mSheetSlideListener);
        mHwBottomSheet.setBackgroundColor(mResources.getColor(R.color.emui_mask_thin, null));
        mDragView.setBackground(mResources.getDrawable(R.drawable.calendar_bottomsheet_background,
                null));
        mHwBottomSheet.postDelayed(this::showHwBottomSheetExpanded, DELAY_TIME);
    }

    /**
     * Builds the form for the import type: a new-account form (name, color, reminder) for account
     * imports, or a selector of the existing account to sync into for every other type.
     */
    private void initViewStub(int importType) {
        Log.info(TAG, "initViewStub receiveType:" + importType);
        if (importType == ImportHelper.TYPE_IMPORT_ACCOUNT) {
            ViewStub viewStub = mRootView.findViewById(R.id.shared_account_group);
            if (viewStub != null) {
                // After inflation a ViewStub is replaced in the tree, so on a reparse the lookup
                // returns null and only the already inflated layout is looked up.
                viewStub.inflate();
            }
            mAccountInfoLayout = mSharedContentLayout.findViewById(R.id.account_info_layout);
            Log.info(TAG, "initViewStub mAccountInfoLayout:" + mAccountInfoLayout);
            initEditView();
            initColorView();
            initSwitch();
            refreshAccountInfoViewData();
        } else {
            ViewStub viewStub = mRootView.findViewById(R.id.received_events_type_view);
            // The parent check also skips a stub that is no longer attached, so inflate is never
            // called twice.
            if (viewStub != null && viewStub.getParent() != null) {
                viewStub.inflate();
            }
            mSyncToAccountLayout = mSharedContentLayout.findViewById(R.id.shared_events_sync_layout);
            Log.info(TAG, "initViewStub mSyncToAccountLayout:" + mSyncToAccountLayout);
            // The sync selector is shown and the account form, if it was ever inflated, is hidden.
            setAccountInfoInVisible(mSyncToAccountLayout, View.VISIBLE, mAccountInfoLayout, View.GONE);
            initSyncToAccount();
        }
    }

    /**
     * The empty view starts hidden; showEventsAndAccount sets the empty and list views' visibility
     * once the header arrives. This fragment is passed to the adapter as its click listener, and
     * onClick handles received_events_bottom_item by opening the full list.
     */
    private void initRecyclerView() {
        mNoEventsView = mRootView.findViewById(R.id.received_no_events_layout);
        mNoEventsView.setVisibility(View.GONE);
        mEventsView = mRootView.findViewById(R.id.events_layout);

        RecyclerView recyclerView = mRootView.findViewById(R.id.shared_events_recycler_view);
        Log.info(TAG, "initRecyclerView mRecyclerView:" + recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        mEventsListAdapter = new SharedEventsListAdapter(mActivity, mShowEvents, this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mEventsListAdapter);
    }

    /**
     * A blank or whitespace-only name falls back to the my_calendar string, so the name passed to
     * startInsert is never blank. For example, "  Work " becomes "Work" and "   " becomes the
     * default.
     */
    private void initEditView() {
        CustomUtils.setSubHeaderText(mSharedContentLayout, R.id.sub_header_account_name);
        mAccountNameView = mSharedContentLayout.findViewById(R.id.account_name_view);
        mAccountNameView.setHint(mResources.getString(R.string.my_calendar));
        mAccountNameView.setSelection(0);
        mAccountNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no operation
            }

            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no operation

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim())) {
                    mAccountDisplayName = s.toString().trim();
                } else {
                    mAccountDisplayName = mResources.getString(R.string.my_calendar);
                }
            }
        });
        adapterEditHuge();
    }

    /* content layout
    */
    private void initContentView() {
        // The sheet's height gap is the status bar height plus 8dp, cast to int;
        // resetErrorLayoutHeight subtracts this gap from the error page height. This method also
        // runs again from onNewIntent, which sets the listeners again on the same views.
        mHwBottomSheet = mRootView.findViewById(R.id.sliding_layout);
        mHwBottomSheet.setHeightGap((int) (UiUtils.getStatusBarHeight(mResources) + mResources.getDimension(R.dimen.dimen_8dp)));
        mDragView = mRootView.findViewById(R.id.dragView);
        mSharedContentLayout = mRootView.findViewById(R.id.shared_content_layout);

        mErrorLayout = mRootView.findViewById(R.id.error_layout);
        mBtnKnow = mErrorLayout.findViewById(R.id.btn_know);
        mBtnKnow.setOnClickListener(this);
        mInputMethodManager = mActivity.getSystemService(InputMethodManager.class);
        Log.info(TAG, "initContentView mHwBottomSheet :" + mHwBottomSheet);
        Log.info(TAG, "initContentView mSharedContentLayout :" + mSharedContentLayout);
        Log.info(TAG, "initContentView mErrorLayout :" + mErrorLayout);
        initBottomButtons();
    }

    /**
     * The scroll view is used only if the given view is a CalendarScrollView. Dragging it hides
     * the keyboard, and the listener returns false so scrolling still happens. Bottom padding is
     * 16dp plus the navigation bar height when that bar is shown.
     */
    private void initScrollView(View rootViewContent) {
        if (rootViewContent instanceof CalendarScrollView) {
            mScrollView = (CalendarScrollView) rootViewContent;
        }
        if (mResources == null) {
            Log.warning(TAG, "initScrollView.bindScrollView mResources is null");
            return;
        }
        Log.info(TAG, "initScrollView.mScrollView : " + mScrollView);
        if (mScrollView != null) {
            mScrollView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideSoftInput();
                }
                return false;
            });
            int bottomPadding = (int) mResources.getDimension(R.dimen.dimen_16dp);
            if (getNavigationBarShown()) {
                bottomPadding += UiUtils.getNavigationBarHeight(mResources);
            }
            mScrollView.setPaddingRelative(mScrollView.getPaddingStart(), mScrollView.getPaddingTop(),
                    mScrollView.getPaddingEnd(), bottomPadding);
        }
    }

    /**
     * Tapping the color row toggles the palette and its arrow; collapsing it also runs
     * adapterRadioHug. Each palette box is found by the resource name "radio" plus its index, and
     * the box whose color matches the converted current color is checked and gives its content
     * description as the color name.
     */
    private void initColorView() {
        CustomUtils.setSubHeaderText(mSharedContentLayout, R.id.sub_header_account_color);

        mImageArrow = mSharedContentLayout.findViewById(R.id.account_data_imageView);
        mColorView = mSharedContentLayout.findViewById(R.id.account_color);
        mColorView.setColor(mDefaultAccountColor);
        View viewLayout = mSharedContentLayout.findViewById(R.id.color_contain);
        viewLayout.setOnClickListener(v -> {
            hideSoftInput();
            if (mRadioGroup.getVisibility() == View.GONE) {
                mRadioGroup.setVisibility(View.VISIBLE);
                mImageArrow.setImageResource(R.drawable.ic_expand_less);
            } else {
                mRadioGroup.setVisibility(View.GONE);
                mImageArrow.setImageResource(R.drawable.ic_expand_more);
                adapterRadioHug();
            }
        });
        mColorNameView = mSharedContentLayout.findViewById(R.id.account_color_name);

        mRadioGroup = mSharedContentLayout.findViewById(R.id.radio_group);
        mRadioGroup.setVisibility(View.GONE);
        mImageArrow.setImageResource(R.drawable.ic_expand_more);
        int colorSize = ColorUtils.getColorSize();
        // The change listener is removed while the boxes are set up so that any check change
        // during setup runs no handler; it is set again after the loop.
        mRadioGroup.setOnCheckedChangeListener(null);
        for (int i = 0; i < colorSize; ++i) {
            int id = mResources.getIdentifier("radio" + i, "id", mActivity.getPackageName());
            BulletRadioBox radioBox = mRadioGroup.findViewById(id);
            int accountColor = ColorUtils.getAccountColor(mActivity, i);
            boolean isChecked = (ColorUtils.changeColor(mActivity, mAccountDisplayColor) == accountColor);
            radioBox.initStatus(isChecked, accountColor);
            if (isChecked) {
                CharSequence colorName = radioBox.getContentDescription();
                mColorNameView.setText(colorName);
            }
        }
        // A new pick updates the current color, the chip and the color name, then recolors the
        // visible previews.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            View radioView = mRadioGroup.findViewById(checkedId);
            if (radioView instanceof BulletRadioBox) {
                BulletRadioBox box = (BulletRadioBox) radioView;
                mAccountDisplayColor = box.getColor();
                mColorView.setColor(mAccountDisplayColor);
                mColorNameView.setText(box.getContentDescription());
            }
            notifyEventsRefresh();
        });
    }

    /**
     * New accounts default to reminders on; doImportAction also treats a missing switch as on.
     */
    private void initSwitch() {
        CustomUtils.setSubHeaderText(mSharedContentLayout, R.id.sub_header_account_notification);
        mAccountReminderSwitch = mSharedContentLayout.findViewById(R.id.account_alert);
        mAccountReminderSwitch.setChecked(true);
    }

    /**
     * The row's original background is kept in its tag so refreshSyncAccountArea can remove it for
     * important events and restore it later. The last saved target is read from SharedPreferences,
     * falling back to the cursor defaults, and for the id to the current mAccountId.
     */
    private void initSyncToAccount() {
        CustomUtils.setSubHeaderText(mSharedContentLayout, R.id.sub_header_sync_to_account);
        mAccountColorChipView = mSharedContentLayout.findViewById(R.id.choose_account_color);
        mAccountNameText = mSharedContentLayout.findViewById(R.id.received_account_name_text);

        mAccountTypeView = mSharedContentLayout.findViewById(R.id.received_account_name_layout);
        Drawable bgDrawable = mAccountTypeView.getBackground();
        mAccountTypeView.setTag(bgDrawable);

        mArrowRightIcon = mSharedContentLayout.findViewById(R.id.calendars_imageView);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mAccountDisplayName = sharedPrefs.getString(RESULT_KEY_ACCOUNT_DISPLAY_NAME, mDefaultAccountName);
        mAccountDisplayColor = sharedPrefs.getInt(RESULT_KEY_ACCOUNT_DISPLAY_COLOR, mDefaultAccountColor);
        mAccountId = sharedPrefs.getLong(RESULT_KEY_ACCOUNT_ID, mAccountId);
        refreshSyncAccountArea();
    }

    /**
     * Does nothing for account imports or before a header has set the type. When important events
     * were received, the row loses its background, click and arrow, and the target is forced to
     * mPhoneTypeAccount (when one is known). Otherwise, tapping the row opens
     * SyncToAccountActivity, whose result arrives in onActivityResult.
     */
    private void refreshSyncAccountArea() {
        if (mShowImportType == ImportHelper.TYPE_IMPORT_ACCOUNT || mShowImportType == INVALIDATE_VALUE) {
            Log.info(TAG, "refreshSyncAccountArea.current import type is account");
            return;
        }
        boolean isImportantEvent = isReceivedImportantEvent();
        if (mAccountTypeView != null) {
            Object tag = mAccountTypeView.getTag();
            if (isImportantEvent || !(tag instanceof Drawable)) {
                mAccountTypeView.setBackground(null);
            } else {
                mAccountTypeView.setBackground((Drawable) tag);
            }
            final View.OnClickListener onClickListener = isImportantEvent ? null :
                    (view -> {
                        Intent intent = new Intent(mActivity, SyncToAccountActivity.class);
                        intent.putExtra(RESULT_KEY_ACCOUNT_ID, mAccountId);
                        Log.info(TAG, "go to async activity mAccountId is zero :" + (mAccountId == 0));
                        startActivityForResult(intent, REQUEST_CODE_SYNC_TO_ACCOUNT, null);
                    });
            mAccountTypeView.setOnClickListener(onClickListener);
        }
        if (mArrowRightIcon != null) {
            mArrowRightIcon.setVisibility(isImportantEvent ? View.GONE : View.VISIBLE);
        }
        // The forced target also recolors the previews directly, whether or not the list is
        // visible.
        if (isImportantEvent) {
            if (mPhoneTypeAccount != null) {
                mAccountId = mPhoneTypeAccount.getId();
                mAccountDisplayColor = mPhoneTypeAccount.getColor();
                mAccountDisplayName = mPhoneTypeAccount.getAccountName();
                notifyEventsRefresh(mAccountDisplayColor);
            }
        }
        mAccountColorChipView.setColor(mAccountDisplayColor);
        mAccountNameText.setText(mAccountDisplayName);

    }

    /**
     * Posted so it runs after the view is attached. Jumbo text gets a top padding of 40dp at the
     * third jumbo size and 16dp at the others, and normal text is left unchanged.
     */
    private void adapterEditHuge() {
        if (mAccountNameView == null) {
            return;
        }
        mAccountNameView.post(() -> {
            if (!Utils.isJumboTextSize(mResources)) {
                return;
            }
            int paddingTop;
            if (Utils.isJumboThirdTextSize(mResources)) {
                paddingTop = (int) mResources.getDimension(R.dimen.dimen_40dp);
            } else {
                paddingTop = (int) mResources.getDimension(R.dimen.dimen_16dp);
            }
            mAccountNameView.setPaddingRelative(0, paddingTop, 0, 0);
        });
    }

    /**
     * measure(0, 0) uses UNSPECIFIED specs to get the group's natural height. At jumbo sizes that
     * height is scaled, for example 300 px becomes 390 px at the first or second size and 360 px
     * at the others, and the vertical padding is removed.
     */
    private void adapterRadioHug() {
        mRadioGroup.measure(0, 0);
        final int measureHeight = mRadioGroup.getMeasuredHeight();
        mRadioGroup.post(() -> {
            ViewGroup.LayoutParams layoutParams = mRadioGroup.getLayoutParams();
            if (layoutParams != null && Utils.isJumboTextSize(mResources)) {
                if (Utils.isJumboSecondTextSize(mResources) || Utils.isJumboFirstTextSize(mResources)) {
                    layoutParams.height = (int) (measureHeight * ONE_PONIT_THREE);
                } else {
                    layoutParams.height = (int) (measureHeight * ONE_PONIT_TWO);
                }
                mRadioGroup.setLayoutParams(layoutParams);
                mRadioGroup.setPaddingRelative(mRadioGroup.getPaddingStart(), 0,
                        mRadioGroup.getPaddingEnd(), 0);
            }
        });
    }

    /**
     * Only acts when the account name field exists, which is only for account imports.
     */
    private void hideSoftInput() {
        if (mInputMethodManager != null && mAccountNameView != null) {
            mInputMethodManager.hideSoftInputFromWindow(mAccountNameView.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The error page's button and cancel both collapse the sheet, and the slide listener
            // then finishes the activity.
            case R.id.btn_know:
            case R.id.btn_share_cancel:
                cancelPage();
                Log.info(TAG, "initCloseImageView cancelPage");
                break;
            case R.id.received_events_bottom_item:
                goToViewEventsActivity();
                break;
            case R.id.btn_share_save:
                doImportAction();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the full event list for the same URI with the current preview color. It is started
     * from the activity, so its result goes to the activity rather than to this fragment's
     * onActivityResult.
     */
    private void goToViewEventsActivity() {
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, ShareViewAllEventsActivity.class);
            intent.putExtra("displayColor", mAccountDisplayColor);
            intent.setData(mUri);
            Log.info(TAG, "go to all events activity mAccountDisplayColor:"
                    + mAccountDisplayColor);
            mActivity.startActivityForResult(intent, 0);
        }
    }

    private void doImportAction() {
        // Set before any check, so even a blocked save counts as received and no refusal is
        // reported.
        mIsReceive = true;
        if (mActivity == null) {
            Log.warning(TAG, "doImportAction mActivity is null");
            return;
        }
        // A path returned by ShareUtils.getSaveTackEventFlePath blocks a new import with a toast,
        // and the page stays open.
        if (ShareUtils.getSaveTackEventFlePath() != null) {
            ShareUtils.showToast(mActivity.getString(R.string.import_task_toast), mActivity);
            return;
        }
        Intent intent = new Intent();
        switch (mShowImportType) {
            case ImportHelper.TYPE_IMPORT_ACCOUNT:
                // A missing reminder switch counts as reminders on.
                boolean isReminder = (mAccountReminderSwitch == null) || mAccountReminderSwitch.isChecked();
                intent.setClass(mActivity, EditAccountActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ShareUtils.startLoadingActivity(mActivity, intent);
                mIsToImport = ImportHelper.getInstance().startInsert(mActivity, mUri, mAccountDisplayName,
                        mAccountDisplayColor, isReminder);
                break;
            case ImportHelper.TYPE_IMPORT_EVENTS:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClass(mActivity, AllInOneActivity.class);
                intent.putExtra(VIEW_TYPE, "MONTH");
                intent.putExtra("com.android.calendar.widget", true);
                intent.putExtra("widget_view_event", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                ShareUtils.startLoadingActivity(mActivity, intent);
                // When no account has been picked (id 0), the default id from the calendar cursor
                // is used.
                mIsToImport = ImportHelper.getInstance().startInsert(mActivity, mUri, (mAccountId == 0) ?
                        mDefaultAccountId : mAccountId);
                break;
            default:
                // An unknown type leaves the page open and sends no report.
                return;
        }
        CalendarReporter.reportUserStartReceiveEvents(mShowImportType == ImportHelper.TYPE_IMPORT_ACCOUNT,
                mEventsCount);
        mActivity.finish();
    }

    /**
     * cancelPage.
     */
    public void cancelPage() {
        // Closes through the slide listener's collapse handling rather than finishing directly,
        // and needs the views from onCreateView to exist.
        mHwBottomSheet.setSheetState(HwBottomSheet.SheetState.COLLAPSED);
    }

    /**
     * Only the sync-to-account result is handled. A missing name extra leaves the name null, a
     * missing color falls back to the default color, and a missing id keeps the current id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.info(TAG, "onActivityResult requestCode:" + requestCode + ", data:" + data);
        if (data == null) {
            Log.debug(TAG, "onActivityResult get null data");
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SYNC_TO_ACCOUNT:
                mAccountDisplayName = data.getStringExtra(RESULT_KEY_ACCOUNT_DISPLAY_NAME);
                mAccountDisplayColor = data.getIntExtra(RESULT_KEY_ACCOUNT_DISPLAY_COLOR, mDefaultAccountColor);
                mAccountId = data.getLongExtra(RESULT_KEY_ACCOUNT_ID, mAccountId);
                changeSynAccountInfo();
                notifyEventsRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Redisplays the sync selector with the picked account's name and color.
     */
    private void changeSynAccountInfo() {
        setAccountInfoInVisible(mSyncToAccountLayout, View.VISIBLE, mAccountInfoLayout, View.GONE);
        if (mAccountColorChipView != null) {
            mAccountColorChipView.setColor(mAccountDisplayColor);
        }
        if (mAccountNameText != null) {
            mAccountNameText.setText(mAccountDisplayName);
        }
    }

    /**
     * Sets the visibility of the sync row and the account form together; a view that was never
     * inflated (null) is skipped.
     */
    private void setAccountInfoInVisible(View sync, int syncVisible, View info, int infoVisible) {
        if (sync != null) {
            sync.setVisibility(syncVisible);
        }
        if (info != null) {
            info.setVisibility(infoVisible);
        }
    }

    /**
     * Reports a refusal when save was never tapped, and cancels the running parse unless an insert
     * was accepted, since the insert still needs that parse.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!mIsReceive) {
            CalendarReporter.reportUserRefusedReceiveShareEvents(mShowImportType == ImportHelper.TYPE_IMPORT_ACCOUNT,
                    mEventsCount);
        }
        if (!mIsToImport) {
            ImportHelper.getInstance().cancelParse(mUri);
        }
        Log.info(TAG, "onDestroyView");
    }

    @Override
    public void onParseStarted() {
        Log.info(TAG, "onParseStarted");
    }

    /**
     * convertData must run before initViewAfterHeaderParsed so that the import type and preview
     * list are ready when the layout is chosen. The recolor afterwards applies the current color
     * only if the list is visible.
     */
    @Override
    public void onParseHeader(ImportHelper.ImportData importData) {
        Log.info(TAG, "onParseHeader importData: " + importData);
        if (importData == null) {
            showErrorLayout();
            return;
        }
        convertData(importData);
        mIsParseHeaderComplete = true;
        initViewAfterHeaderParsed(importData.getImportType());
        notifyEventsRefresh();
        RequestCalendarPermissionUtil.checkPermission(mActivity);
    }

    /**
     * For account imports, the shared name and color are copied first, so the previews built below
     * take the shared color. When the total exceeds 3, a ViewAllEvent row is appended. For
     * example, 5 events whose header lists 3 give 3 previews plus a row for 5.
     */
    private void convertData(ImportHelper.ImportData importData) {
        if (importData.getImportType() == ImportHelper.TYPE_IMPORT_ACCOUNT) {
            mAccountDisplayName = importData.getAccountDisplayName();
            mAccountDisplayColor = importData.getAccountColor();
        }
        mEventsCount = importData.getEventsCount();
        mShowImportType = importData.getImportType();
        List<EventInfo> infoList = importData.getHeadEventsList();

        if (mShowEvents == null) {
            mShowEvents = new ArrayList<>();
        } else {
            mShowEvents.clear();
        }
        // The important flag is cleared before the empty-list return, so a header with no events
        // also unlocks the target.
        setReceivedImportantEvent(false);
        if (infoList == null || infoList.size() == 0) {
            Log.warning(TAG, "convertData. get empty list");
            return;
        }
        for (EventInfo event : infoList) {
            Optional<SimpleEvent> newEvent = convertToSubEvent(event);
            // Any event whose important type is above 0 sets the flag. It is cleared above for
            // each parse, so it does not persist across a reparse.
            if (event.getEventImportantType() > 0) {
                setReceivedImportantEvent(true);
            }
            newEvent.ifPresent(e -> {
                mShowEvents.add(e);
            });
        }
        if (mEventsCount > DEFAULT_EVENTS_MAX_SHOW_NUM) {
            mShowEvents.add(new ViewAllEvent(mEventsCount));
        }
        handleCorner(mShowEvents);
        Log.info(TAG, "convertData. mShowImportType：" + mShowImportType);
        Log.info(TAG, "convertData. mEventsCount：" + mEventsCount);
    }

    /**
     * The copy is shallow, so the corners are set on the same objects that mShowEvents holds.
     * Every row is reset to NO_CORNER first so that rows that were first or last before a row was
     * appended lose their old corner.
     */
    private void handleCorner(List<SubEvent> events) {
        if (events == null) {
            Log.info(TAG, "handleCorner mShowEvents is null");
            return;
        }
        List<SubEvent> newDatas = new ArrayList<>(events);
        if (newDatas.isEmpty()) {
            return;
        }

        // corner values: 0 single item, -1 none, 1 first item, 2 last item
        if (newDatas.size() == 1) {
            newDatas.get(0).setCorner(SubEvent.CORNER);
        } else {
            newDatas.forEach(s -> s.setCorner(SubEvent.NO_CORNER));
            newDatas.get(0).setCorner(SubEvent.CORNER_UP);
            newDatas.get(newDatas.size() - 1).setCorner(SubEvent.CORNER_DOWN);
        }
    }

    /**
     * The preview takes the color current at conversion time; later color changes are applied
     * through notifyEventsRefresh.
     */
    private Optional<SimpleEvent> convertToSubEvent(EventInfo singleInfo) {
        if (singleInfo == null) {
            return Optional.empty();
        }
        SimpleEvent subEvent = new SimpleEvent();
        subEvent.setTimeMillise(singleInfo.getEventDtstart(), singleInfo.getEventDtend());
        subEvent.setTitle(singleInfo.getTitle());
        subEvent.setIsAllDay(singleInfo.isAlldayEvent());
        subEvent.setColor(mAccountDisplayColor);
        subEvent.setDescription(singleInfo.getDescription());
        subEvent.setEventLocation(singleInfo.getEventLocation());
        subEvent.setEventImportantType(singleInfo.getEventImportantType());
        subEvent.setRrule(singleInfo.getRrule());
        subEvent.setExtraParam(SYNC_SHARED_EVENT_PARAM);
        Log.warning(TAG, "convertToSubEvent. getTitle：" + singleInfo.getTitle());
        return Optional.of(subEvent);
    }

    /**
     * Recolors only while the preview list is visible.
     */
    private void notifyEventsRefresh() {
        if (mEventsView != null && mEventsView.getVisibility() == View.VISIBLE) {
            notifyEventsRefresh(mAccountDisplayColor);
        }
    }

    /**
     * Only SimpleEvent entries are recolored; other SubEvent entries keep their own color. An
     * empty list is left untouched and the adapter is not notified.
     */
    private void notifyEventsRefresh(int color) {
        if (mShowEvents == null || mShowEvents.size() == 0) {
            Log.warning(TAG, "notifyEventsRefresh.mShowEvents is valid");
            return;
        }
        Log.info(TAG, "notifyEventsRefresh mShowEvents size:" + mShowEvents.size());
        for (SubEvent event : mShowEvents) {
            if (event instanceof SimpleEvent) {
                ((SimpleEvent) event).setColor(color);
            }
        }
        if (mEventsListAdapter != null) {
            mEventsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the account form filled with the shared name and color, and hides the sync row.
     */
    private void refreshAccountInfoViewData() {
        Log.info(TAG, "refreshAccountInfoViewData mSyncToAccountLayout:" + mSyncToAccountLayout
                + ", mAccountInfoLayout:" + mAccountInfoLayout);
        setAccountInfoInVisible(mSyncToAccountLayout, View.GONE, mAccountInfoLayout, View.VISIBLE);
        if (mAccountNameView != null) {
            mAccountNameView.setText(mAccountDisplayName);
        }
        if (mColorView != null) {
            mColorView.setColor(mAccountDisplayColor);
        }
    }

    /**
     * Adds the view-all row when the header gave exactly 3 previews but the full parse found more.
     * For example, 3 previews and a final count of 7 add a row for 7. If convertData already added
     * a row, the list holds 4 entries, so no second row is added. It needs mEventsView from
     * onCreateView.
     */
    @Override
    public void onParseFinish(int eventsNum) {
        Log.info(TAG, "onParseFinish eventsCount: " + eventsNum);
        if (mEventsView.getVisibility() == View.VISIBLE) {
            if ((mShowEvents != null && (mShowEvents.size() == DEFAULT_EVENTS_MAX_SHOW_NUM) && (eventsNum > DEFAULT_EVENTS_MAX_SHOW_NUM))) {
                mEventsCount = eventsNum;
                mShowEvents.add(new ViewAllEvent(eventsNum));
                handleCorner(mShowEvents);
                if (mEventsListAdapter != null) {
                    mEventsListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The error page is shown after DELAY_TIME, and only if the sheet has been created.
     */
    @Override
    public void onParseFailed(String errorStr) {
        Log.info(TAG, "onParseFailed reason: " + errorStr);
        if (mHwBottomSheet != null) {
            mHwBottomSheet.postDelayed(() -> showErrorLayout(), DELAY_TIME);
        }
    }

    /**
     * parse cursor.
     * @param cursor cursor
     */
    public void parseCursor(Cursor cursor) {
        if (cursor == null) {
            Log.warning(TAG, "parseCursor cursor is null");
            return;
        }
        int count = cursor.getCount();
        // The first row is visited only to test that there is data; analyseCursorData rewinds
        // before reading.
        boolean isHasAccount = count != 0 && cursor.moveToFirst();
        Log.info(TAG, "parseCursor isHasAccount :" + isHasAccount + ", cursor count:" + count);
        if (isHasAccount) {
            analyseCursorData(cursor);
        }
    }

    /**
     * Chooses the default target: the only row, or, when there are several, a row with the custom
     * account type, where a later match replaces an earlier one. With exactly two rows, the
     * phone-type row becomes mPhoneTypeAccount. A detached fragment returns early and skips
     * refreshSyncAccountArea.
     */
    private void analyseCursorData(Cursor cursor) {
        if (cursor == null) {
            Log.warning(TAG, "analyseCursorData get null cursor");
            return;
        }
        int count = cursor.getCount();
        // Rewinds to before the first row, because parseCursor has already moved to it.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID));
            int color = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR));
            String accountType = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE));
            if (count == 2 && "com.android.huawei.phone".equals(accountType)) {
                mPhoneTypeAccount = new AccountBean(id, color, true, "com.android.huawei.phone",
                        mResources.getString(R.string.my_calendar));
            }
            if ((count == 1) || (count > 1 && "com.android.huawei.custom".equals(accountType))) {
                mDefaultAccountColor = color;
                mDefaultAccountId = id;
                mAccountId = id;
                if (!isAdded()) {
                    Log.warning(TAG, "analyseCursorData. Fragment not attached to Activity.");
                    return;
                }
                String displayname = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                if ("com.android.huawei.phone".equals(accountType)) {
                    mDefaultAccountName = mResources.getString(R.string.my_calendar);
                    mPhoneTypeAccount = new AccountBean(id, color, true, "com.android.huawei.phone", mDefaultAccountName);
                } else {
                    mDefaultAccountName = displayname;
                }
                if (mAccountNameText != null) {
                    // The shown name and color become the default only when the sync row's views
                    // exist, that is, after the header was parsed as an event import.
                    mAccountDisplayName = mDefaultAccountName;
                    mAccountNameText.setText(mAccountDisplayName);
                }
                if (mAccountColorChipView != null) {
                    mAccountDisplayColor = mDefaultAccountColor;
                    mAccountColorChipView.setColor(mAccountDisplayColor);
                }
                if (mSyncToAccountLayout != null && mSyncToAccountLayout.getVisibility() == View.VISIBLE) {
                    notifyEventsRefresh(mDefaultAccountColor);
                }
            }
        }
        // Reapplies the important-event lock now that mPhoneTypeAccount may have been found.
        refreshSyncAccountArea();
    }

    /** sets whether an important event was received
     * @param isImportant is important or not
     */
    public void setReceivedImportantEvent(boolean isImportant) {
        // Public so that code outside this class can also set the flag; convertData sets it on
        // every parse, and refreshSyncAccountArea reads it.
        mIsReceivedImportantEvent = isImportant;
    }

    private boolean isReceivedImportantEvent() {
        return mIsReceivedImportantEvent;
    }
}
