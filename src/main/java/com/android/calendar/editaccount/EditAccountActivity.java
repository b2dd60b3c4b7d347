/*
 * Shows the calendar accounts and lets the user recolour a calendar through a popup of colour
 * chips, switch its visibility and start adding accounts. queryCalendarTableData is a two-step
 * chain: it cancels any pending queries and loads the "categories" extended properties. When that
 * result arrives, a new adapter is built and the calendars query starts, and that second result is
 * bound to the list. The chain is started from onResume, from login and account callbacks, from a
 * content observer limited to once per 30 seconds, and after each colour pick. Writes go through
 * the same AsyncQueryService, which runs on a background HandlerThread.
 */
package com.android.calendar.editaccount;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.cardview.widget.CardView;

import com.android.calendar.AsyncQueryService;
import com.android.calendar.CalendarReporter;
import com.android.calendar.ColorChipView;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.editaccount.EditAccountAdapter.CalendarRow;
import com.android.calendar.hap.account.HwIdManager;
import com.android.calendar.hap.importexport.ShareUtils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.HSVUtils;
import com.huawei.calendar.account.IEditAccountView;
import com.huawei.calendar.archive.CalendarCurvedActivity;
import com.huawei.calendar.customaccount.CustomAccountActivity;
import com.huawei.calendar.customaccount.CustomUtils;
import com.huawei.calendar.customaccount.HiSearchUtil;
import com.huawei.calendar.utils.FastClickUtil;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnRelativeLayout;

/**
 * Modify the account color
 */
public class EditAccountActivity extends CalendarCurvedActivity
        implements AdapterView.OnItemClickListener, HwIdManager.HwIdAccountListener, IEditAccountView {
    private static final String TAG = "EditAccountActivity";
    /**
     * Together with EXTENDED_SELECTION_ARGS, this selects only the extended property rows whose
     * name is "categories".
     */
    private static final String EXTENDED_SELECTION = "name=?";
    /**
     * Binds "1" to the SYNC_EVENTS placeholder in SELECTION, so a calendar is listed when it has
     * the local phone account type or sync is on.
     */
    private static final String[] SELECTION_ARGS = new String[] {"1"};
    private static final String SELECTION = CalendarContract.Calendars.ACCOUNT_TYPE
            + "= 'com.android.huawei.phone'" + " OR " + CalendarContract.Calendars.SYNC_EVENTS
            + "=?";
    /**
     * The last column is computed rather than stored: "primary" is 1 when a calendar's account
     * name equals its owner account.
     */
    private static final String[] PROJECTION = new String[] { CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR, CalendarContract.Calendars.VISIBLE,
            CalendarContract.Calendars.SYNC_EVENTS, "(" + CalendarContract.Calendars.ACCOUNT_NAME + "=" +
            CalendarContract.Calendars.OWNER_ACCOUNT + ") AS \"primary\""};
    /**
     * This projection matches PROJECTION except for an extra canReminder column before "primary".
     * Every column after SYNC_EVENTS therefore has a different index in the two projections.
     */
    private static final String[] PROJECTION_REMINDER = new String[] { CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR, CalendarContract.Calendars.VISIBLE,
            CalendarContract.Calendars.SYNC_EVENTS, "canReminder",
            "(" + CalendarContract.Calendars.ACCOUNT_NAME + "=" +
            CalendarContract.Calendars.OWNER_ACCOUNT + ") AS \"primary\""};
    // SUPPRESS CHECKSTYLE
    private static final String[] EXTENDED_SELECTION_ARGS = new String[] {"categories"};
    private static final String[] EXTENDED_PROJECTION = new String[] {
            CalendarContract.ExtendedProperties._ID,
            CalendarContract.ExtendedProperties.EVENT_ID,
            CalendarContract.ExtendedProperties.NAME,
            CalendarContract.ExtendedProperties.VALUE
    };
    private static final String BUNDLE_KEY_NEED_SHOW_DIALOG = "key_need_show_fragment";
    /**
     * The content observer waits this many milliseconds (30 s) between requeries.
     */
    private static final int MIN_UPDATE_OFFSET = 30000;
    private static final int DIALOG_RECESS = 1;

    /**
     * The values from 93 to 95 are adapter row types and handler message codes. mHandler switches
     * on DIALOG_RECESS and REFRESH_CHINESE_RECESS, and getItemByType looks up
     * TYPE_SUBSCRIPTION_CHINESE_RECESS.
     */
    private static final int LOWER_LOCAL_CALENDAR_DISPLAY_ID = 9;
    private static final int TYPE_SUBSCRIPTION_CHINESE_RECESS = 6;
    private static final int REFRESH_CHINESE_RECESS = 5;
    /**
     * Size of the x,y array that getLocationInWindow fills in.
     */
    private static final int OUT_LOCATION_PARAMETER = 2;
    private static final int REQUEST_CODE = 1;
    /**
     * Used as the reset value for the position preferences and as the fallback when a Google
     * colour key does not parse.
     */
    private static final int DEFAULT_VALUE = -1;
    /**
     * Preference key for the time of the last requery started by the observer, stored as a string
     * of epoch milliseconds.
     */
    private static final String LAST_QUERY_TIME = "last_query_time";
    private static final String IS_PRIMARY = "\"primary\"";
    /**
     * These tokens let dealQueryResult tell the two steps of the query chain apart, and
     * queryCalendarTableData uses them to cancel pending queries. QUERY_EXTENDED_TOKEN is 1 << 19
     * = 524288.
     */
    private static final int QUERY_CALENDARS_TOKEN = 2;
    private static final int QUERY_EXTENDED_TOKEN = 1 << 19;
    // SUPPRESS CHECKSTYLE
    private int mUpdateToken;
    protected AsyncQueryService mService;
    private PopupWindow mPopupWindow;

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * activity. The content observer delivers its changes through this handler as well.
     */
    private Handler mHandler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive before the first adapter exists, and they are dropped in that
            // case.
            if (mEditAccountAdapter == null) {
                Log.debug(TAG, "handleMessage: editAccountAdapter is null");
                return;
            }
            switch (msg.what) {
                case DIALOG_RECESS:
                    // Finds the recess subscription row by its type, marks it selected and locked,
                    // and runs its check-on callback.
                    CalendarRow recessRow =
                            mEditAccountAdapter.getItemByType(TYPE_SUBSCRIPTION_CHINESE_RECESS);
                    if (recessRow == null) {
                        Log.info(TAG, "handleMessage: recessRow is null");
                        break;
                    }
                    recessRow.setSelected(true);
                    recessRow.setEnabled(false);

                    // Posting the callback, instead of calling it here, makes it run after this
                    // message has finished.
                    mHandler.post(recessRow.getCheckOnCallback());
                    mEditAccountAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_CHINESE_RECESS:
                    mEditAccountAdapter.refreshChineseRecessRow();
                    break;
                default:
                    Log.info(TAG, "message what is empty");
                    break;
            }
        }
    };

    private HandlerThread mHandlerThread;

    private Context mContext;
    private EditAccountAdapter mEditAccountAdapter;
    private Cursor mCursor;
    private Cursor mCategoriesCursor;
    private boolean mIsNeedShowDialog;

    private AlertDialog mShowInstallEmailDialog;
    private AlertDialog mShowOverSeaInstallEmailDialog;
    private ListView mPhoneInfoList;
    private HwScrollbarView mListHwScrollbarView;
    private View mLoading;
    private HwColumnRelativeLayout mHwColumnRelativeLayout;
    private View mPopupView;
    private int mPopOffsetX;
    private int mPopOffsetY;
    private ContentResolver mContentResolver;
    /**
     * Field initialisers run in declaration order, so mHandler is already set when this observer
     * is bound to it.
     */
    private CalendarContentObserver mCalendarObserver = new CalendarContentObserver(mHandler);

    @Override
    protected void onSaveInstanceState(Bundle oldInstanceState) {
        // A null bundle skips the super call as well as the dialog flag.
        if (oldInstanceState == null) {
            return;
        }
        super.onSaveInstanceState(oldInstanceState);
        oldInstanceState.putBoolean(BUNDLE_KEY_NEED_SHOW_DIALOG, mIsNeedShowDialog);
    }

    @Override
    public void onAccountChanged() {
        // A login or account change can alter the set of calendars, so both callbacks rerun the
        // full query chain.
        queryCalendarTableData();
    }

    @Override
    public void onLoginStatusChanged() {
        queryCalendarTableData();
    }

    @Override
    public void showDialogForInstallEmail() {
        HiSearchUtil.showDialogForInstallEmail(this);
    }

    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.calendar_account_management);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addHwAccount later uses this application context to get the login manager.
        mContext = getApplicationContext();
        instanceManager();
        // Both position preferences are reset to -1 each time the activity is created.
        Utils.setSharedPreference(getApplicationContext(), "firstPosition", DEFAULT_VALUE);
        //reset marginTop preference value
        Utils.setSharedPreference(getApplicationContext(), "marginTop", DEFAULT_VALUE);
        // When the activity was recreated while the install-email dialog was flagged, the dialog
        // is shown again.
        if (savedInstanceState != null) {
            //Restore the dialog state
            mIsNeedShowDialog = savedInstanceState.getBoolean(BUNDLE_KEY_NEED_SHOW_DIALOG);
            if (mIsNeedShowDialog) {
                showDialogForInstallEmail();
            }
        }
        ShareUtils.showLoadingDialog(this, getIntent());
        // The looper of this thread is handed to AsyncQueryService. onDestroy quits the thread.
        mHandlerThread = new HandlerThread("QUERY");
        mHandlerThread.start();

        // Every query completion is routed to dealQueryResult, with its token picking the step.
        mService = new AsyncQueryService(this, mHandlerThread.getLooper()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                dealQueryResult(token, cursor);
            }
        };

    }

    /**
     * Handles both steps of the query chain. With token 524288, the categories rows are copied, a
     * new adapter is built and the calendars query starts. With token 2, that adapter takes the
     * calendars cursor and is set on the list. Any view change is posted with runOnUiThread.
     */
    private void dealQueryResult(int token,  Cursor cursor) {
        Log.info(TAG, "onQueryComplete");
        // The loading view is hidden whichever token arrives.
        runOnUiThread(() -> hideLoading());
        try {
            switch (token) {
                case QUERY_CALENDARS_TOKEN:
                    Log.info(TAG, "run in QUERY_CALENDARS_TOKEN");
                    mEditAccountAdapter.changeCursor(cursor);
                    runOnUiThread(() -> mPhoneInfoList.setAdapter(mEditAccountAdapter));
                    mCursor = cursor;
                    break;
                case QUERY_EXTENDED_TOKEN:
                    Log.info(TAG, "run in QUERY_EXTENDED_TOKEN");
                    //get the value of "categories"
                    mCategoriesCursor = Utils.matrixCursorFromCursor(cursor);
                    // A new adapter replaces the one created in initView on every refresh. The
                    // next calendars result is bound to it and swapped into the list.
                    mEditAccountAdapter = new EditAccountAdapter(this, null);
                    mEditAccountAdapter.changeCategoriesCursor(mCategoriesCursor);
                    queryCalendars();
                    break;
                default:
                    Log.info(TAG, "onQueryComplete default");
                    break;
            }
        } catch (CursorIndexOutOfBoundsException cursorIndexOutOfBounds) {
            Log.error(TAG, "onQueryComplete analyse cursor data exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Looks up the list and loading views, then calls checkPermissionForO, which registers the
        // content observer only when both calendar permissions are held.
        mPhoneInfoList = (ListView) findViewById(R.id.phoneinfo_list);
        mPhoneInfoList.setBackground(getDrawable(R.color.colorWindowsBg));
        mLoading = findViewById(R.id.account_loading_parent);
        //remove item divider
        mPhoneInfoList.setDivider(null);
        mPhoneInfoList.setDividerHeight(0);
        checkPermissionForO();
        mPopOffsetX = getResources().getDimensionPixelOffset(R.dimen.edit_account_pop_offsetX);
        mPopOffsetY = getResources().getDimensionPixelOffset(R.dimen.edit_account_pop_offsetY);
        // An empty adapter keeps the list and the notify in onResume valid until the first query
        // completes.
        mEditAccountAdapter = new EditAccountAdapter(this, null);
        mPhoneInfoList.setAdapter(mEditAccountAdapter);
        mPhoneInfoList.setOnItemClickListener(this);
        bindListAndScrollBarView();
        mHwColumnRelativeLayout = (HwColumnRelativeLayout) findViewById(R.id.column_container);
    }

    @Override
    protected void onNewIntent(Intent instanceIntent) {
        super.onNewIntent(instanceIntent);
        ShareUtils.showLoadingDialog(this, instanceIntent);
    }

    /**
     * Registers for login and account callbacks, then starts an asynchronous login check.
     */
    private void instanceManager() {
        //This manager is for listening to the user's login state.
        HwIdManager manager = HwIdManager.getInstance(this);
        manager.addHwIdAccountListener(this);
        manager.checkLoginAsync(this);
    }

    private void bindListAndScrollBarView() {
        // Binds the custom scrollbar view to the account list so the two scroll together.
        mListHwScrollbarView = (HwScrollbarView) findViewById(R.id.hw_scroll_bar);
        //Using scrollbar function.
        HwScrollbarHelper.bindListView(mPhoneInfoList, mListHwScrollbarView);
    }

    /**
     * Queries the calendar categories, then the calendars
     */
    public void queryCalendarTableData() {
        // mService is created in onCreate; before that, the call does nothing.
        if (mService != null) {
            // Cancelling both tokens keeps an earlier chain from overlapping with this one. The
            // categories rows come back sorted by event id.
            mService.cancelOperation(QUERY_EXTENDED_TOKEN);
            mService.cancelOperation(QUERY_CALENDARS_TOKEN);
            Log.info(TAG, "queryCalendarTableData startQuery");
            mService.startQuery(
                    QUERY_EXTENDED_TOKEN,
                    null,
                    CalendarContract.ExtendedProperties.CONTENT_URI,
                    EXTENDED_PROJECTION,
                    EXTENDED_SELECTION,
                    EXTENDED_SELECTION_ARGS,
                    CalendarContract.ExtendedProperties.EVENT_ID);
        }
    }

    /**
     * With custom-account support, the projection that includes canReminder is used. Both variants
     * share the selection and sort by account name.
     */
    private void queryCalendars() {
        if (CustomUtils.getInstance(this).isSupportCustomAccount()) {
            mService.startQuery(
                    QUERY_CALENDARS_TOKEN,
                    null,
                    CalendarContract.Calendars.CONTENT_URI,
                    PROJECTION_REMINDER,
                    SELECTION,
                    SELECTION_ARGS,
                    CalendarContract.Calendars.ACCOUNT_NAME);
        } else {
            mService.startQuery(
                    QUERY_CALENDARS_TOKEN,
                    null,
                    CalendarContract.Calendars.CONTENT_URI,
                    PROJECTION,
                    SELECTION,
                    SELECTION_ARGS,
                    CalendarContract.Calendars.ACCOUNT_NAME);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checks the login state each time the activity becomes visible.
        HwIdManager.getInstance(getApplicationContext()).checkLogin(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requeries on every resume so that changes made in other screens appear.
        queryCalendarTableData();
        mEditAccountAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // On a multi-window resource change, records whether the overseas install-email dialog is
        // showing, so onSaveInstanceState can keep that state.
        if (MultiWindowUtil.isUpdateResChangeMultiWindow(this)) {
            mIsNeedShowDialog = mShowOverSeaInstallEmailDialog != null && mShowOverSeaInstallEmailDialog.isShowing();
        }
    }

    @Override
    protected void adaptCurved() {
        super.adaptCurved();
        // Applies padding for curved screens to the column container found in initView.
        CurvedScreenInternal.setHwColumnLayoutPaddingCurved(this, mHwColumnRelativeLayout);
    }

    /**
     * On Nova layouts the chip is a ColorChipView; otherwise it is a CardView. A mismatched view
     * type throws ClassCastException, which is logged and leaves both references null, so no
     * listener is attached. The chip's colour is read once, here, and captured by the listener.
     */
    private void setColorChipClickListener(final int position, int viewId) {
        ColorChipView colorView = null;
        CardView view = null;
        try {
            if (Utils.isNova()) {
                colorView = mPopupView.findViewById(viewId);
            } else {
                view = mPopupView.findViewById(viewId);
            }
        } catch (ClassCastException e) {
            Log.error(TAG, " makeColorChipClickListener() occur ClassCastException error! viewId:" + viewId);
        }

        if (Utils.isNova()) {
            if (colorView != null) {
                int color = colorView.getColor();
                colorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        responseClickColor(v, position, color);
                    }
                });
            } else {
                Log.error(TAG, " makeColorChipClickListener colorView is null");
            }
        } else {
            if (view != null) {
                int color = view.getCardBackgroundColor().getDefaultColor();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        responseClickColor(v, position, color);
                    }
                });
            } else {
                Log.error(TAG, " makeColorChipClickListener view is null.");
            }
        }
    }

    /**
     * The chip's tag is passed on for Google accounts, which use it as the colour key. The update
     * is then followed by a requery and the popup is closed.
     */
    private void responseClickColor(View v, int position, int color) {
        responseAccountColorChanged(position, color, v.getTag());
        doUpdateClose();
    }

    /**
     * Gets popup drawable color
     *
     * @param position item position
     */
    public void getDrawableColor(final int position) {
        // Listeners can be wired only after editAccountColor has inflated the popup.
        if (mPopupView == null) {
            Log.error(TAG, "getDrawableColor() popupView is null.");
            return;
        }
        // All ten chips get listeners, including chips that setPopupWindowColumn has hidden.
        setColorChipClickListener(position, R.id.change_color1);
        setColorChipClickListener(position, R.id.change_color2);
        setColorChipClickListener(position, R.id.change_color3);
        setColorChipClickListener(position, R.id.change_color4);
        setColorChipClickListener(position, R.id.change_color5);
        setColorChipClickListener(position, R.id.change_color6);
        setColorChipClickListener(position, R.id.change_color7);
        setColorChipClickListener(position, R.id.change_color8);
        setColorChipClickListener(position, R.id.change_color9);
        setColorChipClickListener(position, R.id.change_color10);
    }

    /**
     * Close popupwindow
     */
    public void doUpdateClose() {
        // The requery starts before the popup is dismissed, so the list reloads with the colour
        // just written.
        queryCalendarTableData();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases everything this activity created: the popup, the observer, both cursors, the
        // dialogs, pending handler messages and the query thread.
        super.onDestroy();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        HwIdManager manager = HwIdManager.getInstance(this);
        if (mContentResolver != null) {
            // The resolver is set only when the observer was registered, so unregistering happens
            // only in that case.
            mContentResolver.unregisterContentObserver(mCalendarObserver);
            mCalendarObserver = null;
        }
        if (mCursor != null) {
            // The adapter releases the last calendars cursor, and the login listener is removed in
            // the same step.
            mEditAccountAdapter.releaseData(mCursor);
            manager.removeHwIdAccountListener(this);
            mCursor = null;
        }

        if (mCategoriesCursor != null) {
            mCategoriesCursor.close();
            mCategoriesCursor = null;
        }

        if (mShowInstallEmailDialog != null) {
            mShowInstallEmailDialog.dismiss();
            mShowInstallEmailDialog = null;
        }

        if (mShowOverSeaInstallEmailDialog != null) {
            mShowOverSeaInstallEmailDialog.dismiss();
            mShowOverSeaInstallEmailDialog = null;
        }

        if (mHandler != null) {
            // Drops every pending message and callback. The field is then nulled.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        mIsNeedShowDialog = false;
        if (mHandlerThread != null) {
            // quitSafely lets messages already queued on the query thread finish before the thread
            // stops.
            mHandlerThread.quitSafely();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object tmp = mEditAccountAdapter.getItem(position);
        CalendarRow tmpRow = null;
        if (tmp instanceof CalendarRow) {
            tmpRow = (CalendarRow) tmp;
        } else {
            return;
        }
        switch (tmpRow.getType()) {
            case 7:
                addHwAccount();
                break;
            case 1:
                toCreateAccount();
                break;
            case 8:
                toAddEmailAccount();
                break;
            default:
                Log.info(TAG, "default CalendarRow type ");
                break;
        }
    }

    /**
     * Add the colorpicker
     *
     * @param parent parent view
     * @param anchorView the location of popupWindow
     * @param position item position
     * @param isGmail is Gmail
     */
    public void editAccountColor(ViewGroup parent, View anchorView, final int position,
                                  boolean isGmail) {
        // Positions at or beyond the row count are rejected; for example, with 5 rows, position 5
        // returns here.
        if (mEditAccountAdapter == null || mEditAccountAdapter.getCount() <= position) {
            Log.info(TAG, "editAccountAdapter is null "
                    + "or position is out of bounds");
            return;
        }
        // Gmail calendars get their own chip layout. Otherwise the layout follows the dark theme
        // and the Nova style.
        if (isGmail) {
            mPopupView = getLayoutInflater().inflate(
                    R.layout.color_selected_gmail, parent, false);
            mPopupView.setBackgroundResource(R.drawable.chips_pop_window_bg);
        } else {
            if (HSVUtils.isBlackThemes(this)) {
                inflatePopUpView(parent, R.layout.color_selected_nova_night, R.layout.color_selected_night);
            } else {
                inflatePopUpView(parent, R.layout.color_selected_nova, R.layout.color_selected);
            }
        }
        // The popup takes focus and closes on outside touches.
        mPopupWindow = new PopupWindow(mPopupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // This must run before getDrawableColor, because the chip listeners capture each chip's
        // colour when they are attached, and chip 9 is repainted here.
        setPopupWindowColumn(position);
        int[] location = new int[OUT_LOCATION_PARAMETER];
        int gravity = Gravity.TOP | Gravity.START;
        //Mirror the position for right-to-left languages
        if (Utils.isArabicLanguage()) {
            gravity = Gravity.TOP | Gravity.END;
        }
        // An inactive activity returns before the popup is shown or its chips are wired.
        if (!Utils.isActivityActive(this)) {
            return;
        }
        // x is a fixed offset from the start edge, and y is the anchor's y in its window plus an
        // offset. For example, an anchor at y 400 with a 20 px offset gives 420.
        if (anchorView != null && !mPopupWindow.isShowing()) {
            anchorView.getLocationInWindow(location);
            mPopupWindow.showAtLocation(anchorView, gravity,
                    mPopOffsetX,
                    location[1] + mPopOffsetY);
        }
        getDrawableColor(position);
    }

    /**
     * The first layout argument is used on Nova and the second otherwise, each with its matching
     * background.
     */
    private void inflatePopUpView(ViewGroup parent, int color_selected_nova_night, int color_selected_night) {
        if (Utils.isNova()) {
            mPopupView = getLayoutInflater().inflate(
                    color_selected_nova_night, parent, false);
            mPopupView.setBackgroundResource(R.drawable.chips_pop_window_bg_nova);
        } else {
            mPopupView = getLayoutInflater().inflate(
                    color_selected_night, parent, false);
            mPopupView.setBackgroundResource(R.drawable.chips_pop_window_bg);
        }
    }

    /**
     * Chips 9 and 10 are an extra pair used for Exchange calendars. When the layout lacks either
     * one, nothing changes.
     */
    private void setPopupWindowColumn(int position) {
        //set exchange account background color
        View colorView1 = mPopupView.findViewById(R.id.change_color9);
        View colorView2 = mPopupView.findViewById(R.id.change_color10);
        View defaultColorView = mPopupView.findViewById(R.id.change_color5);
        if (colorView1 != null && colorView2 != null) {
            SharedPreferences preferences = getSharedPreferences(
                    "preferences_exchange_original_color", Context.MODE_PRIVATE);
            Object obj = null;
            CalendarRow exchangeCalendarRow = null;
            obj = mEditAccountAdapter.getItem(position);
            if (obj instanceof CalendarRow) {
                exchangeCalendarRow = (CalendarRow) obj;
            } else {
                return;
            }
            // The saved original colour is keyed by the calendar id as a string, so calendar 12
            // uses the key "12". A missing entry gives 0.
            int originalColor = preferences.getInt(String.valueOf(exchangeCalendarRow.getId()), 0);

            //when the exchange account has a saved original color, show it as an extra color choice.
            if (originalColor != 0
                    && "com.android.email.exchange".equals(exchangeCalendarRow.getAccountType())) {
                colorView1.setVisibility(View.VISIBLE);
                colorView2.setVisibility(View.VISIBLE);
                defaultColorView.setVisibility(View.GONE);
                setExchangeAccountColor(colorView1, originalColor);
            } else {
                colorView2.setVisibility(View.GONE);
                defaultColorView.setVisibility(View.VISIBLE);
                colorView1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Paints the chip in whichever of the two chip view types the layout uses.
     */
    private void setExchangeAccountColor(View colorView, int originalColor) {
        if (colorView instanceof CardView) {
            ((CardView) colorView).setCardBackgroundColor(originalColor);
        } else if (colorView instanceof ColorChipView) {
            ((ColorChipView) colorView).setColor(originalColor);
        } else {
            Log.warning(TAG, "view is not found");
        }
    }

    /**
     *
     * @param position item position
     * @param newColor modified color
     * @param obj arbitrary tag object
     * @param <T> arbitrary tag type
     */
    public  <T> void responseAccountColorChanged(final int position, final int newColor, final T obj) {
        // Writes the picked colour to the calendar row at this position. Positions that do not
        // hold a CalendarRow are ignored.
        Object tmp = mEditAccountAdapter.getItem(position);
        CalendarRow tmpRow = null;
        if (tmp instanceof CalendarRow) {
            tmpRow = (CalendarRow) tmp;
        } else {
            return;
        }
        long accountId = tmpRow.getId();
        // The current colour is read before any write, so it can be put back when the row has no
        // calendar id.
        int oldColor = mEditAccountAdapter.getColor(position);
        // The picked colour is converted by HSVUtils.getSaveColor before it is stored.
        int newColorTmp = HSVUtils.getSaveColor(this, newColor);
        if (accountId > 0) {
            // Update the Calendar table
            mUpdateToken = mService.getNextToken();
            Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, accountId);
            ContentValues values = new ContentValues();
            // For Google calendars with a String tag, the colour key is stored as well, parsed
            // from the tag, with -1 when the tag is not a number.
            if ("com.google".equals(tmpRow.getAccountType())
                    && obj instanceof String) {
                values.put(CalendarContract.Calendars.CALENDAR_COLOR_KEY, Utils.parseInt((String) obj, DEFAULT_VALUE));
                values.put(CalendarContract.Calendars.CALENDAR_COLOR, newColorTmp);
            } else {
                values.put(CalendarContract.Calendars.CALENDAR_COLOR, newColorTmp);
            }
            // Updates just the calendar row addressed by the URI, so no selection is needed.
            mService.startUpdate(mUpdateToken, null, uri, values, null, null, 0);
        } else { // just revert the color
            // A row with an id of 0 or less has no calendar row to update, so only the adapter
            // colour is restored.
            mEditAccountAdapter.setColor(position, oldColor);
        }
        // The colour-edit event is reported even when only the revert branch ran.
        CalendarReporter.reportEditAccountColor();
    }

    /**
     * Adds account
     */
    public void addHwAccount() {
        // Reports the click, asks the login manager to open the cloud switch page after login, and
        // starts the login.
        CalendarReporter.reportClickMenuAddAccount(1);
        HwIdManager manager = HwIdManager.getInstance(mContext);
        manager.setAutoOpenCloudSwitchPage(true);
        manager.doLogin();
    }

    /**
     * Redirect to the activity to modify account
     *
     * @param tmpRow calendar row
     */
    public void toModifyAccount(CalendarRow tmpRow) {
        // Repeated quick taps are ignored, so the modify screen opens only once.
        if (FastClickUtil.isNotFastClick("EditAccountActivity")) {
            CustomAccountActivity.startMeForModify(this, tmpRow);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here, and it closes the activity. Other items go to the
        // base class.
        if (item == null) {
            return false;
        }
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /**
     * The new visibility is read from the adapter, so the adapter must already hold the toggled
     * value. Rows with an id of 0 or less are not written.
     */
    public void responseAccountSwitchChanged(final int position) {
        Object tmp = mEditAccountAdapter.getItem(position);
        CalendarRow tmpRow = null;
        if (tmp instanceof CalendarRow) {
            tmpRow = (CalendarRow) tmp;
        } else {
            return;
        }
        long accountId = tmpRow.getId();
        int visible = mEditAccountAdapter.getVisible(position);
        if (accountId > 0) {
            // Update the Calendar table
            mUpdateToken = mService.getNextToken();
            Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, accountId);
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.VISIBLE, visible);
            // Only the VISIBLE column of this one calendar row is written.
            mService.startUpdate(mUpdateToken, null, uri, values, null, null, 0);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.account_edit;
    }

    public long getSupportedEventTypes() {
        return 128L;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public int getFragmentContainId() {
        return 0;
    }

    private void checkPermissionForO() {
        // From API 26, both calendar permissions are requested when either is missing. In that
        // branch mContentResolver stays null, so no observer is registered here and onDestroy
        // skips unregistering. Below API 26 the observer is registered directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (checkSelfPermission("android.permission.WRITE_CALENDAR")
                    != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission("android.permission.READ_CALENDAR")
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[2];
                permissions[0] = "android.permission.WRITE_CALENDAR";
                permissions[1] = "android.permission.READ_CALENDAR";
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                mContentResolver = getContentResolver();
                registerContentObserver();
            }
        } else {
            mContentResolver = getContentResolver();
            registerContentObserver();
        }
    }

    /**
     * Requeries on calendar changes, at most once per MIN_UPDATE_OFFSET. For example, with a last
     * query at 100000 ms, a change at 125000 is skipped (25000 is not over 30000), and a change at
     * 131000 requeries and stores 131000. Because the default is "0", the first change always
     * requeries. The stored time is a preference, so it outlasts this activity.
     */
    private class CalendarContentObserver extends ContentObserver {
        CalendarContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            long lastQueryTime = Utils.stringToLong(Utils.getSharedPreference(EditAccountActivity.this,
                    LAST_QUERY_TIME, "0"));
            if ((System.currentTimeMillis() - lastQueryTime) > MIN_UPDATE_OFFSET) {
                Utils.setSharedPreference(EditAccountActivity.this, LAST_QUERY_TIME,
                        String.valueOf(System.currentTimeMillis()));
                queryCalendarTableData();
            }
        }
    }

    /**
     * Watches the Calendars URI and every URI under it. A rejected registration is only logged.
     */
    private void registerContentObserver() {
        if (mContentResolver != null) {
            try {
                mContentResolver.registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true,
                        mCalendarObserver);
            } catch (SecurityException | IllegalArgumentException e) {
                Log.error(TAG, "edit account fail, CalendarContract.Calendars.CONTENT_URI is not exist.");
            }
        }
    }

    /**
     * Redirect to the activity about add account
     *
     */
    public void toCreateAccount() {
        // A repeated quick tap neither reports nor opens the creation screen a second time.
        if (FastClickUtil.isNotFastClick("EditAccountActivity")) {
            CalendarReporter.reportClickAddAccount();
            CustomAccountActivity.startMeForCreate(this);
        }
    }

    /**
     * add email account
     */
    public void toAddEmailAccount() {
        // The account view is initialised before the Exchange account flow starts.
        CalendarReporter.reportClickAddAccount();
        HwIdManager mAccountManager = HwIdManager.getInstance(this);
        HwIdManager.initAccountView(this);
        mAccountManager.toAddExChangeAccount(this);
    }
}
