/*
 * Runs the editor screen for an important-day event. It loads an existing event, or prepares a new
 * one, from the calendar provider and hands the model to EditEventImportantView, then saves,
 * discards or exits through the shared Done runnable. Loading uses asynchronous QueryHandler
 * queries whose tokens are bit flags in mOutstandingQueries; setModelIfDone clears one bit per
 * finished query and pushes mModel to the view only when every bit is clear. Whether saving is
 * allowed is recomputed on each edit, stored in mIsNeedSaveStatus and sent to an
 * OnSaveStatusChangeListener; the back, cancel and save-dialog paths all consult it. After an
 * existing event is saved, matching card entries in the importantCardDateInfo preferences are
 * rewritten and refreshed.
 */
package com.android.calendar.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.android.calendar.AsyncQueryService;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarHiAnalyticsUtil;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.DeleteEventHelper;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.account.HwIdManager;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CurvedScreenInternal;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.FoldScreenUtil;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.PermissionUtils;
import com.huawei.calendar.editevent.CalendarScrollView;
import com.huawei.calendar.editevent.FixInputControl;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.calendar.fa.DateInfo;
import com.huawei.calendar.fa.EditCardActivity;
import com.huawei.calendar.fa.FaController;
import com.huawei.calendar.fa.SelectDateActivity;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.calendar.window.MultiWindowUtil;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class EditEventImportantFragment extends Fragment implements
        CalendarController.EventHandler, HwIdManager.HwIdAccountListener, FixInputControl.InputControlImpl {
    public static final String RESULT_KEY_EVENT_ID = "key_event_id";
    public static final String RESULT_KEY_START_TIME = "key_start_time";
    public static final String RESULT_KEY_END_TIME = "key_end_time";
    public static final String RESULT_KEY_EVENT_TITLE = "key_event_title";
    private static final String TAG = "EditEventImportantFragment";
    private static final String KEY_QUICK_ACTION = "from_quick_action";
    private static final String BUNDLE_KEY_EVENT = "key_event";
    private static final String BUNDLE_KEY_EDIT_STATE = "key_edit_state";
    private static final String BUNDLE_KEY_MODEL = "key_model";
    private static final String BUNDLE_KEY_READ_ONLY = "key_read_only";
    private static final String BUNDLE_KEY_EDIT_ON_LAUNCH = "key_edit_on_launch";
    private static final String BUNDLE_KEY_SAVE_DIALOG = "key_save_dialog";
    /**
     * Marks an unknown event id or an unknown start or end time; startQuery resets mBegin and mEnd
     * to it before reading the event source.
     */
    private static final long DEFAULT_VALUE = -1;
    private static final int DEFAULT_INT_VALUE = -1;
    private static final String MODIFY_TYPE = "modefy_type";
    private static final int CONTENT_PROVIDER_SIZE = 3;
    private static final String DEFAULT_PACKAGE = "android";
    private static final String DEFAULT_TYPE = "id";
    private static final long SERIAL_VERSION_UID = 652521147689854888L;
    /**
     * This is the sign bit, outside TOKEN_ALL, so the counter stays nonzero until
     * setOutstandingQueries replaces it and no query result can finish loading early.
     */
    private static final int TOKEN_UNINITIALIZED = 1 << 31;
    private static final int TOKEN_EVENT = 1 << 0;
    private static final int TOKEN_ATTENDEES = 1 << 1;
    private static final int TOKEN_REMINDERS = 1 << 2;
    private static final int TOKEN_CALENDARS = 1 << 3;
    /**
     * Equals 15 (binary 1111), one bit per query that an existing event needs before its model is
     * complete.
     */
    private static final int TOKEN_ALL = TOKEN_EVENT | TOKEN_ATTENDEES |
            TOKEN_REMINDERS | TOKEN_CALENDARS;
    /**
     * One runnable is reused for every exit path, so callers must set the done code right before
     * each run().
     */
    private final Done mOnDone = new Done();
    private final CardSaveViewClickReceiver mCardSaveClick = new CardSaveViewClickReceiver();
    private final CalendarController.EventInfo mEvent;
    private final Intent mIntent;
    /**
     * Cleared by Done.run, by an empty event query and by missing permissions; isShouldSave and
     * handleEvent refuse to save once it is false.
     */
    public boolean mSaveOnDetach = true;
    private EditEventHelper mHelper;
    private CalendarEventModel mModel;
    /**
     * Holds the event as it was read from the provider. It stays null for new events, which makes
     * isEmptyNewEvent check the fields and makes isShowSaveDialog compare against null.
     */
    private CalendarEventModel mOriginalModel;
    private QueryHandler mHandler;
    private long mBegin;
    private long mEnd;
    private Uri mUri;
    private boolean mIsNeedSaveStatus = false;
    private boolean mIsCardSaveViewClick = false;
    /**
     * Model restored from saved instance state; setModelIfDone puts it in place of the freshly
     * queried model once all queries have finished.
     */
    private CalendarEventModel mRestoreModel;
    /**
     * Id and times kept across recreation, so that startQuery can still find the event when the
     * fragment was rebuilt without an EventInfo.
     */
    private EventBundle mEventBundle;
    /**
     * Bit set of queries still pending, guarded by this object's monitor in setOutstandingQueries
     * and setModelIfDone.
     */
    private int mOutstandingQueries = TOKEN_UNINITIALIZED;
    private OnSaveStatusChangeListener mOnSaveStatusChangeListener;
    private ArrayList<CalendarEventModel.ReminderEntry> mReminders;
    private boolean mIsReadOnly = false;
    private boolean mIsNewEvent;
    private boolean mIsUseCustomActionBar;
    /**
     * Passed to EditEventHelper.saveEvent: onResume resets it to 1, discard and back set 2, and an
     * explicit save sets 3.
     */
    private int mSaveEventMode = 1;

    private boolean mIsFirstGoOnStart = true;
    private boolean mIsFromQuickAction;
    private int mModifyType = DEFAULT_INT_VALUE;
    private Activity mContext;
    private FixInputControl mFixInputControl;
    private boolean mIsNeedControlInput;
    private View mRootView;
    private boolean mIsDestroyed = false;
    private boolean mIsShowModifyDialogOnLaunch = false;
    /**
     * Edit scope for recurring events; 0 means not chosen yet, and both the save path and Done.run
     * fall back to 3 in that case.
     */
    private int mModification = 0;
    private boolean mIsSaveInstance = false;
    /**
     * Built lazily and reused by showIsSaveEventDialog; onBackKeyPressed dismisses it first when
     * it is showing.
     */
    private AlertDialog mSaveEventDialog;
    /**
     * The two "old" fields are refreshed from mModel on each isEmpty call, while the "new" fields
     * are captured once on the first onStart; isEmpty compares the two sets.
     */
    private String mOldRrule;
    private String mOldAccountType;
    private String mNewRrule;
    private String mNewTimeZone;
    private String mNewAccountType;
    // Handles the result of the calendar permission dialog
    private Handler mWorkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages 3, 4 and 5 from the permission dialog all close the screen; any other value
            // is only logged.
            int type = msg.what;
            switch (type) {
                case 3:
                    Log.info(TAG, " mWorkHandler() click positive button.");
                    finish();
                    break;

                case 4:
                    Log.info(TAG, " mWorkHandler() click negative button.");
                    finish();
                    break;

                case 5:
                    Log.info(TAG, " mWorkHandler() dialog calcel.");
                    finish();
                    break;

                default:
                    Log.warning(TAG, " mWorkHandler() unknown msg type.");
                    break;
            }
        }
    };
    private LinearLayout mLinearLayout;
    private View mEditEventLayout;
    private HwScrollbarView mScrollbarView;
    private AutoCompleteTextView mTitleTextView;
    private HwScrollbarView mHwScrollbarView;
    private View mPlaceHolderView;
    private InputMethodManager mInputMethodManager;
    /**
     * Runs after each edit in the view and republishes whether saving should be offered.
     */
    private final EditEventImportantView.EditEventListener mEditEventListener =
            new EditEventImportantView.EditEventListener() {
                @Override
                public void onEditEventInfoChanged() {
                    // Saving is offered only when the pre-check passes, the model differs from the
                    // original, a new event is not empty, and the title is not empty.
                    boolean supportCards = isNeedEnableSaveImageView(isShouldSavePreCheck())
                            && !isTitleEmpty();
                    OnSaveStatusChangeListener saveStatusChangeListener = getOnSaveStatusChangeListener();
                    if (saveStatusChangeListener != null) {
                        saveStatusChangeListener.onSaveStatusChanged(supportCards);
                    }
                    setIsNeedSaveStatus(supportCards);
                }
            };
    /**
     * Created in onCreateView through initEventView; several lifecycle methods dereference it
     * without a null check, so they rely on the view having been created.
     */
    EditEventImportantView mView;

    /**
     * setHasOptionsMenu lets onCreateOptionsMenu and onOptionsItemSelected receive action-bar
     * callbacks.
     */
    public EditEventImportantFragment(CalendarController.EventInfo event, boolean isReadOnly, Intent intent) {
        mEvent = event;
        mIsReadOnly = isReadOnly;
        mIntent = intent;
        setHasOptionsMenu(true);
    }

    /**
     * Used when the framework recreates the fragment; with no EventInfo, startQuery falls back to
     * the EventBundle restored in onCreate.
     */
    public EditEventImportantFragment() {
        this(null, false, null);
    }

    /**
     * Reports false when the view is missing, so callers treat an absent view as having a title.
     */
    private boolean isTitleEmpty() {
        if (null != mView) {
            return mView.isEmptyImportantEvent();
        }
        return false;
    }

    /**
     * Each query result calls this with its own token. For example, TOKEN_ALL=15 minus event (1)
     * leaves 14, then attendees (2) leaves 12, and so on; only when the count reaches 0 does the
     * rest run. It holds the same monitor as setOutstandingQueries.
     */
    private void setModelIfDone(int queryType) {
        synchronized (this) {
            mOutstandingQueries &= ~queryType;
            if (mOutstandingQueries != 0) {
                return;
            }
            // A model from saved state takes the place of the queried one, so edits made before
            // recreation survive.
            CalendarEventModel event = getRestoreModel();
            if (event != null) {
                mModel = event;
            }

            // When the edit scope is unset, a recurring event takes its scope from the intent's
            // modify type, and a non-recurring event always uses 3.
            if (mIsShowModifyDialogOnLaunch && mModification == 0) {
                if (!TextUtils.isEmpty(mModel.mRrule)) {
                    displayEditWhichDialog();
                } else {
                    mModification = 3;
                }
            }
            // Every important event is forced to all-day, and a new one has its start hour moved
            // to 0 in CustTime.TIMEZONE before the view sees it.
            CustTime custTime = new CustTime();
            custTime.set(mModel.mStart);
            custTime.setTimeZone(CustTime.TIMEZONE);
            if (mIsNewEvent) {
                custTime.setHour(0);
                mModel.mStart = custTime.toMillis(false);
            }
            mModel.mIsAllDay = true;
            if (null != mView) {
                mView.setModel(mModel);
                mView.setModification(mModification);
            }

            // The save state is reset to false first; the edit listener is attached only
            // afterwards, so setting up the view does not turn saving on.
            OnSaveStatusChangeListener saveStatusChangeListener = getOnSaveStatusChangeListener();
            if (saveStatusChangeListener != null) {
                saveStatusChangeListener.onSaveStatusChanged(false);
            }
            setIsNeedSaveStatus(false);
            if (null != mView) {
                mView.setEditEventListener(mEditEventListener);
            }

            // Updates the agenda preference from the intent, then reads the hook flag that decides
            // whether a new event starts out savable.
            setSaveNewAgenda();
            boolean isNewAgenda = isSaveAgendaEnabled();
            isNewSaveAgenda(saveStatusChangeListener, isNewAgenda);
        }
    }

    /**
     * For a new event with the hook enabled and a pending save, saving is turned on straight away
     * (the listener gets true only if there is a title); otherwise the agenda preference is
     * written as true.
     */
    private void isNewSaveAgenda(OnSaveStatusChangeListener statusChangeListener, boolean isNewAgenda) {
        if (mIsNewEvent && isNewAgenda && isNeedEnableSaveImageView(isShouldSave())) {
            if (statusChangeListener != null) {
                statusChangeListener.onSaveStatusChanged(!isTitleEmpty()
                );
            }
            setIsNeedSaveStatus(true);
        } else {
            Utils.saveAgendaSharedPreferences(mContext, true);
        }
    }

    /**
     * An intent that isFromLauncher recognises leaves the preference alone; any other intent
     * without a true "isForCalendar" extra sets it to true.
     */
    private void setSaveNewAgenda() {
        if (mIntent != null) {
            if (EditEventHelper.isFromLauncher(mIntent)) {
                return;
            }
            boolean isSaveNewAgenda = IntentUtils.getBooleanExtra(
                mIntent, "isForCalendar", false);
            if (!isSaveNewAgenda) {
                Utils.saveAgendaSharedPreferences(mContext, true);
            }
        }
    }

    /**
     * Reads new_agenda_hook_enabled from the key_new_agenda_hook preferences and defaults to
     * false.
     */
    private boolean isSaveAgendaEnabled() {
        SharedPreferences preferences = mContext.getSharedPreferences("key_new_agenda_hook",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getBoolean("new_agenda_hook_enabled", false);
        }
        return false;
    }

    /**
     * Works out the event id and time range from the EventInfo, or else from the restored
     * EventBundle. With an id it queries the event; without one it sets up a new event and queries
     * only the calendar list.
     */
    public void startQuery() {
        mUri = null;
        mBegin = DEFAULT_VALUE;
        mEnd = DEFAULT_VALUE;

        if (mEvent != null) {
            if (mEvent.getId() != DEFAULT_VALUE) {
                mModel.mId = mEvent.getId();
                mUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mEvent.getId());
            } else {
                // A new event's all-day state comes from the EventInfo's extra-long flag test and
                // is applied both as the initial and the current all-day mode.
                mModel.mIsAllDay = mEvent.extraLongEquals(16L);
                mModel.setInitialAllDay(mModel.mIsAllDay);
                mModel.refreshModeWhenSwitchAllDay(mModel.mIsAllDay, mContext);
            }
            if (mEvent.hasStartTime()) {
                mBegin = mEvent.getStartTime().toMillis(true);
            }
            if (mEvent.hasEndTime()) {
                mEnd = mEvent.getEndTime().toMillis(true);
            }
        } else if (mEventBundle != null) {
            if (mEventBundle.mId != DEFAULT_VALUE) {
                mModel.mId = mEventBundle.mId;
                mUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mEventBundle.mId);
            }
            mBegin = mEventBundle.mStart;
            mEnd = mEventBundle.mEnd;
        } else {
            Log.info(TAG, "startQuery : do not need process");
        }
        // Only an end of exactly 0 is replaced by the helper's default end, derived from mBegin;
        // an unknown end of -1 is left unchanged.
        if (mEnd == 0) {
            mEnd = mHelper.constructDefaultEndTime(mBegin);
        }
        if (mUri != null) {
            startQueryEvent();
        } else {
            // A new event waits on the calendar list alone, so only TOKEN_CALENDARS is
            // outstanding.
            setOutstandingQueries(TOKEN_CALENDARS);
            Log.info(TAG, "startQuery: Editing a new event.");
            mModel.mStart = mBegin;
            mModel.mEnd = mEnd;
            mModel.mSelfAttendeeStatus = CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
            if (mHandler != null && mView != null) {
                // Lists calendars with access level of at least 500 and leaves out one account
                // type; the result goes to onQueryCalendars, where mCalendarId is still -1.
                mHandler.startQuery(TOKEN_CALENDARS, null, CalendarContract.Calendars.CONTENT_URI,
                        EditEventHelper.CALENDARS_PROJECTIONS,
                        "calendar_access_level>=500 AND account_type!= 'com.android.huawei.birthday'", null, null);
                // New events always edit the whole series.
                mModification = 3;
                mView.setModification(mModification);
            }
        }
    }

    /**
     * Access level starts at none until the calendar query fills it in. All four bits are set
     * before the event query starts, so later results cannot complete loading early.
     */
    private void startQueryEvent() {
        mModel.mCalendarAccessLevel = CalendarContract.Calendars.CAL_ACCESS_NONE;
        setOutstandingQueries(TOKEN_ALL);
        if (null != mHandler) {
            mHandler.startQuery(TOKEN_EVENT, null, mUri, getEventProjections(), null, null, null);
        }
    }

    /**
     * Uses the extended projection when ExtendCalendarEvent reports the extra alert type;
     * otherwise it uses the standard one.
     */
    private String[] getEventProjections() {
        String[] projection;
        if (ExtendCalendarEvent.isHwExtAlertTypeExists(mContext)) {
            projection = EditEventHelper.getEventExtProjection();
        } else {
            projection = EditEventHelper.getEventProjection();
        }
        return projection;
    }

    /**
     * Shares this object's monitor with setModelIfDone, so resetting the bit set cannot interleave
     * with a result clearing a bit.
     */
    private synchronized void setOutstandingQueries(int outstandingQueries) {
        mOutstandingQueries = outstandingQueries;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // A missing EventInfo or an id of -1 both mean a new event.
        mIsNewEvent = mEvent == null || mEvent.getId() == -1;
        // Called back with the id of a newly created important event.
        mHelper = new EditEventHelper(mContext, eventId -> onEventImportCreated(eventId));
        // The application context's resolver outlives the activity; onQueryComplete drops results
        // that arrive once the activity is gone or finishing.
        mHandler = new QueryHandler(mContext.getApplicationContext().getContentResolver());
        mModel = new CalendarEventModel(mContext, mIntent);
        if (mContext.getSystemService(Context.INPUT_METHOD_SERVICE) instanceof InputMethodManager) {
            mInputMethodManager = ((InputMethodManager) mContext.getSystemService
                    (Context.INPUT_METHOD_SERVICE));
        }
        // The custom action bar is used when the multiple-pane configuration is off; in that case
        // onCreateOptionsMenu inflates no menu.
        mIsUseCustomActionBar = !Utils.getConfigBool(mContext, R.bool.multiple_pane_config);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read-only events use the single-column layout, jumbo text size uses the large layout,
        // and everything else uses the standard one.
        if (mIsReadOnly) {
            mRootView = inflater.inflate(R.layout.edit_event_single_column, container, false);
        } else {
            if (Utils.isJumboTextSize(getResources())) {
                mRootView = inflater.inflate(R.layout.edit_event_important_large,
                        container, false);
            } else {
                mRootView = inflater.inflate(R.layout.edit_event_important, container, false);
            }
        }
        mFixInputControl = new FixInputControl(mContext, mRootView, this);
        mFixInputControl.fixInputPopupBug();
        // The view must exist before processPermissions, because startQuery may run right away and
        // set the modification on mView.
        initEventView(mRootView);
        processPermissions();
        setTitleTextView(mRootView);
        bindScrollView(mRootView);
        mEditEventLayout = mRootView.findViewById(R.id.edit_event_layout);
        mEditEventLayout.setFocusable(false);
        // Curved-edge and notch padding is recomputed whenever insets are dispatched, because it
        // depends on the values CurvedScreenInternal reads from the insets.
        mEditEventLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                CurvedScreenInternal.initCurvedPadding(insets);
                adaptNotchAndCurvedScreen();
                return insets;
            }
        });
        Log.info(TAG, "onCreateView end");
        return mRootView;
    }

    /**
     * Called from the insets listener, onResume and onConfigurationChanged, so the padding follows
     * every window change.
     */
    private void adaptNotchAndCurvedScreen() {
        CurvedScreenInternal.setCurvedScreenWindowFlags(mContext, mContext.getWindow());
        CurvedScreenInternal.setSinglePaddingOnCurved(mContext, mRootView);
        setPaddingInNotch();
        CalendarNotchUtils.setSinglePaddingOnNotchIncludeSplitWindow(mContext, mHwScrollbarView);
    }

    /**
     * Reminders come from the "eventReminder" extra only when it is an ArrayList; otherwise the
     * view gets null.
     */
    private void initEventView(View rootView) {
        Object object = IntentUtils.getSerializableExtra(mIntent, "eventReminder");
        if (object instanceof ArrayList) {
            mReminders = (ArrayList<CalendarEventModel.ReminderEntry>) object;
        }
        mView = new EditEventImportantView(mContext, rootView, mOnDone,
                mIsNewEvent, mIntent);
        mView.setEventReminders(mReminders);
        if (mIsSaveInstance) {
            mIsSaveInstance = false;
        }
    }

    /**
     * Binds the scrollbar to the scroll view. Negative relative paddings from the dimension
     * resources then pull the scroll view, the pane and the scrollbar past their parents' edges.
     */
    private void bindScrollView(View rootView) {

        CalendarScrollView scrollView = rootView.findViewById(R.id.scroll_view);
        mHwScrollbarView = rootView.findViewById(R.id.hw_scroll_bar);
        HwScrollbarHelper.bindScrollView(scrollView, mHwScrollbarView, true);
        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.two_pane);
        int marginStart = getResources().getDimensionPixelOffset(R.dimen.dimen_10dp);
        int leftPadding = getResources().getDimensionPixelOffset(R.dimen.dimen_11dp);
        int leftPaddingFirst = getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);
        int marginStartFirst = getResources().getDimensionPixelOffset(R.dimen.dimen_1dp);
        scrollView.setPaddingRelative(-marginStartFirst, 0,
                -leftPaddingFirst, 0);
        mLinearLayout.setPaddingRelative(-leftPadding, 0,
                -marginStart,
                0);
        int marginEnd = getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);
        // Looks up the same R.id.hw_scroll_bar view already stored in mHwScrollbarView.
        mScrollbarView = (HwScrollbarView) rootView.findViewById(R.id.hw_scroll_bar);
        mScrollbarView.setPadding(0, 0, -marginEnd, 0);
    }

    /**
     * A non-empty "subject" extra prefills the title.
     */
    private void setTitleTextView(View rootView) {
        mTitleTextView = (AutoCompleteTextView) rootView.findViewById(R.id.title);
        if (mIntent != null) {
            String title = IntentUtils.getStringExtra(mIntent, "subject");
            if (!TextUtils.isEmpty(title)) {
                mTitleTextView.setText(title);
            }
        }
    }

    /**
     * On a fold screen in full display, the horizontal padding is cleared and the vertical padding
     * kept; otherwise the notch helper sets the card padding.
     */
    private void setPaddingInNotch() {
        if (null == mContext || null == mEditEventLayout) {
            return;
        }
        if (FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()) {
            mEditEventLayout.setPadding(0, mEditEventLayout.getPaddingTop(),
                    0,
                    mEditEventLayout.getPaddingBottom());
        } else {
            CalendarNotchUtils.setCardViewOnNotch(mContext, mEditEventLayout);
        }
    }

    /**
     * With any calendar permission missing, saving on detach is turned off. Then either the app's
     * dialog is shown, whose buttons reach mWorkHandler and close the screen, or the system
     * request is made with request code 2. With both permissions granted, loading starts.
     */
    private void processPermissions() {
        String[] permissions =
                CompatUtils.getNeedPermissions(getActivity(), new String[]{"android.permission.READ_CALENDAR",
                        "android.permission.WRITE_CALENDAR"});
        if (permissions.length > 0) {
            mSaveOnDetach = false;
            if (!CompatUtils.localShouldShowRequestPermissionRationale(getActivity(),
                    "android.permission.READ_CALENDAR")) {
                PermissionUtils.showCalendarPermissionDialog(getActivity().getFragmentManager(),
                        mWorkHandler);
            } else {
                CompatUtils.getPermissionsBySystem(getActivity(), permissions, 2);
            }
        } else {
            startQuery();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            OnSaveStatusChangeListener saveStatusChangeListener = getOnSaveStatusChangeListener();
            if (saveStatusChangeListener != null) {
                saveStatusChangeListener.onSaveStatusChanged(
                        isIsNeedSaveStatus() && !isTitleEmpty());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        mView.cleanUpView();
        mView.onDestroy();
        if (null != mFixInputControl) {
            mFixInputControl.onDestroy();
        }
    }

    /**
     * Public cleanup that detaches the model while keeping the fragment; it does nothing when no
     * view was created.
     */
    public void releaseMyView() {
        if (mView == null) {
            return;
        }
        mView.cleanUpView();
        mView.setModel(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.info(TAG, "onCreate");
        // Add Huawei account listener
        HwIdManager.getInstance(getContext()).addHwIdAccountListener(this);
        if (savedInstanceState != null) {
            try {
                Object modelObj = savedInstanceState.getSerializable(BUNDLE_KEY_MODEL);
                if (modelObj instanceof CalendarEventModel) {
                    // Kept in mRestoreModel rather than mModel, because onAttach has already built
                    // a fresh model and setModelIfDone applies the restored one after loading.
                    setRestoreModel((CalendarEventModel) savedInstanceState
                            .getSerializable(BUNDLE_KEY_MODEL));
                }
                if (savedInstanceState.containsKey(BUNDLE_KEY_EDIT_STATE)) {
                    mModification = savedInstanceState.getInt(BUNDLE_KEY_EDIT_STATE);
                }
                if (savedInstanceState.containsKey(BUNDLE_KEY_EDIT_ON_LAUNCH)) {
                    mIsShowModifyDialogOnLaunch = savedInstanceState.getBoolean(
                            BUNDLE_KEY_EDIT_ON_LAUNCH);
                }
                Object eventObj = savedInstanceState.getSerializable(BUNDLE_KEY_EVENT);
                if (eventObj instanceof EventBundle) {
                    mEventBundle = (EventBundle) savedInstanceState
                            .getSerializable(BUNDLE_KEY_EVENT);
                }
                if (savedInstanceState.containsKey(BUNDLE_KEY_READ_ONLY)) {
                    mIsReadOnly = savedInstanceState.getBoolean(BUNDLE_KEY_READ_ONLY);
                }
                mIsSaveInstance = true;
            } catch (RuntimeException e) {
                Log.error(TAG, "get bundle has exception.");
            }
        }
        // Clear stored card date info.
        Context context = getContext();
        if (context != null) {
            SharedPreferences dateInfoPreferences =
                    context.getSharedPreferences("importantCardDateInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = dateInfoPreferences.edit();
            editor.remove("newEventKey");
            editor.apply();
        }
        // The quick-action flag and the modify type come from the host activity's intent, not from
        // mIntent.
        setQuickActionFromIntent();
    }

    private void setQuickActionFromIntent() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                mIsFromQuickAction = IntentUtils.getBooleanExtra(intent,
                        KEY_QUICK_ACTION, false);
                mModifyType = IntentUtils.getIntExtra(intent, MODIFY_TYPE, DEFAULT_INT_VALUE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!mIsUseCustomActionBar) {
            inflater.inflate(R.menu.edit_event_title_bar, menu);
        }
    }

    /**
     * Returns true when back was consumed. A showing save dialog is dismissed first; pending
     * changes bring up the dialog; otherwise the mode is set to discard and false lets the caller
     * handle back.
     */
    public boolean onBackKeyPressed() {
        if (mSaveEventDialog != null && mSaveEventDialog.isShowing()) {
            mSaveEventDialog.dismiss();
            return true;
        }

        if (isIsNeedSaveStatus()) {
            showIsSaveEventDialog();
        } else {
            mSaveEventMode = 2;
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        onActionBarItemSelected(item.getItemId());
        return true;
    }

    /**
     * Focus listeners are removed before acting, so leaving the screen does not trigger
     * focus-change handling.
     */
    private void onActionBarItemSelected(int itemId) {
        if (null != mView) {
            mView.mDescriptionTextView.setOnFocusChangeListener(null);
            mView.mTitleTextView.setOnFocusChangeListener(null);
        }
        Resources res = getResources();
        // The save and cancel ids are looked up at runtime as "icon1" and "icon2" in the platform
        // package; icon2 saves and icon1 cancels.
        int icon1Id = res.getIdentifier("icon1", DEFAULT_TYPE, DEFAULT_PACKAGE);
        int icon2Id = res.getIdentifier("icon2", DEFAULT_TYPE, DEFAULT_PACKAGE);

        if (itemId == icon2Id) {
            onActionSaveItemSelected();
        } else if (itemId == icon1Id) {
            onActionCancelItemSelected();
        } else {
            Log.info(TAG, "onActionBarItemSelected : no such case!");
        }
    }

    /**
     * The first time a new event with add-card selected is saved, it opens EditCardActivity
     * instead. That activity's callback sets mIsCardSaveViewClick and calls this method again,
     * which then skips the card step and saves.
     */
    public void onActionSaveItemSelected() {
        if (!CardUtils.isSpecialScenariosNotShowAddFaCard(mContext)
                && !mIsCardSaveViewClick && needStartEditCardActivity()) {
            DateInfo dateInfo = CardUtils.buildImportantDateFromModel(mContext, mModel);
            Intent intent = new Intent();
            intent.setClass(mContext, EditCardActivity.class);
            intent.putExtra("fromWhere", 0);
            String dateInfoStr = "";
            if (dateInfo != null) {
                dateInfoStr = dateInfo.dataInfoString();
            }
            intent.putExtra("dateInfoStr", dateInfoStr);
            CardUtils.setSaveViewClickCallBack(mCardSaveClick);
            HwUtils.safeStartActivity(mContext, intent, TAG);
            return;
        }

        CalendarReporter.reportNewActivitySave();
        // SAVE|EXIT is 2|1 = 3. It drops to EXIT alone when the view rejects the data or the user
        // can neither modify nor respond.
        int doneCode = Done.SAVE | Done.EXIT;
        mSaveEventMode = 3;
        if (mModel == null) {
            Log.warning(TAG, "onActionSaveItemSelected() mModel is null");
            return;
        }
        if (mView == null || mView.prepareForSave()) {

            if (EditEventHelper.canModifyEvent(mModel) || EditEventHelper.canRespond(mModel)) {

                if (mModification == 0) {
                    mModification = 3;
                }
            } else {
                // A user who can only add reminders to an existing, loaded event has the reminder
                // changes written directly, while the event itself is not saved.
                if (EditEventHelper.canAddReminders(mModel) && mModel.mId != DEFAULT_VALUE
                        && mOriginalModel != null) {
                    saveReminders();
                }
                doneCode = Done.EXIT;
            }
        } else {
            doneCode = Done.EXIT;
        }
        mOnDone.setDoneCode(doneCode);
        mOnDone.run();
        reporterAboutActionSave();
    }

    /**
     * Reports with isEditEvent 1 for existing events. isHasRepeat is 1 only for a YEARLY rule with
     * mEventCalendar 1. The second flag is 0 when mImportantEventType is 1 and 1 otherwise.
     */
    private void reporterAboutActionSave() {
        int isHasRepeat = 0;
        if (!TextUtils.isEmpty(mModel.mRrule)) {
            // Example: a YEARLY rule with mEventCalendar 2 still reports isHasRepeat 0.
            if (mModel.mRrule.contains("YEARLY") && mModel.mEventCalendar == 1) {
                isHasRepeat = 1;
            } else {
                isHasRepeat = 0;
            }
        }
        int isEditEvent = 0;
        if (!mIsNewEvent) {
            isEditEvent = 1;
        }
        int isAdvancedSolarCalendar = 1;
        if (mModel.mImportantEventType != 1) {
            isAdvancedSolarCalendar = 0;
        }
        // report card usage.
        CalendarHiAnalyticsUtil.reportNewOrEditImportantDayInfo(isEditEvent, 1 - isAdvancedSolarCalendar,
                isHasRepeat);
        // when user save an important event, calendar will report it.
        CalendarReporter.reportNewEditImportantDay(isEditEvent, 1 - isAdvancedSolarCalendar, isHasRepeat);
    }

    /**
     * Card creation is offered only for new events with add-card set, when the system supports it
     * and the screen was not opened from the date picker.
     */
    private boolean needStartEditCardActivity() {
        return !isFromSelectDateActivity() && mIsNewEvent && mModel.mIsAddCardToDesktop
                && CardUtils.isSystemAndLauncherSupportFaCardAbility();
    }

    /**
     * A "fromWhere" extra of 1 marks the date-picker source, which Done.run and
     * onEventImportCreated both handle specially.
     */
    private boolean isFromSelectDateActivity() {
        int value = IntentUtils.getIntExtra(mIntent, "fromWhere", 0);
        return value == 1;
    }

    /**
     * Records whether input needs controlling and lets FixInputControl react to the switch.
     */
    @Override
    public void setIsNeedControl(boolean isNeedControl) {
        mIsNeedControlInput = isNeedControl;
        if (null != mFixInputControl) {
            mFixInputControl.switchFragment();
        }
    }

    @Override
    public boolean isNeedControl() {
        return mIsNeedControlInput;
    }

    /**
     * Asks whether to save only when saving is enabled and a title exists; otherwise it closes the
     * activity at once.
     */
    public void onActionCancelItemSelected() {
        CalendarReporter.reportNewActivityCancel();
        // This value is only used in the log line; the decision uses the stored save status.
        boolean isNeedSave = isShouldSave();
        boolean isContentEmpty = isTitleEmpty();
        Log.info(TAG, "cancel button is clicked,isShowSaveDialog = " + isShowSaveDialog(isNeedSave)
                + ", isTitleEmpty:" + isContentEmpty);
        if (isIsNeedSaveStatus() && !isContentEmpty) {
            hideKeyboard(0);
            showIsSaveEventDialog();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                HwUtils.safeFinishActivity(activity, TAG);
            }
        }
    }

    /**
     * True only when the activity is not changing configuration, saving on detach is still
     * allowed, the event is writable, the view accepts the data, and the view's save-button flag
     * is set.
     */
    public boolean isShouldSave() {
        if (null == mView) {
            return false;
        }
        Activity activity = getActivity();
        boolean canModify = activity != null
                && !activity.isChangingConfigurations();

        boolean canSave = mSaveOnDetach && !mIsReadOnly
                && mView.prepareForSave();
        return canModify && canSave && mView.mIsSetSaveButtonStatus;
    }

    /**
     * Same as isShouldSave except that the view's prepareForSave is called with true; the edit
     * listener uses this one.
     */
    private boolean isShouldSavePreCheck() {
        if (null == mView) {
            return false;
        }
        Activity activity = getActivity();
        boolean canModify = activity != null
                && !activity.isChangingConfigurations();

        boolean canSave = mSaveOnDetach && !mIsReadOnly
                && mView.prepareForSave(true);
        return canModify && canSave && mView.mIsSetSaveButtonStatus;
    }

    private boolean isNeedEnableSaveImageView(boolean isNeedSave) {
        return isShowSaveDialog(isNeedSave);
    }

    /**
     * An unchanged model, a null model or an empty new event never offers saving.
     */
    private boolean isShowSaveDialog(boolean isNeedSave) {
        return isNeedSave && mModel != null
                && !mModel.isUnchanged(mOriginalModel) && !isEmptyNewEvent();
    }

    /**
     * Writes only the reminder difference between mModel and mOriginalModel through a batch on the
     * calendar authority; it does nothing when the helper reports nothing to write.
     */
    private void saveReminders() {
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>(CONTENT_PROVIDER_SIZE);
        if (!EditEventHelper.saveReminders(ops, mModel.mId, mModel.mReminders, mOriginalModel
                .mReminders, false)) {
            return;
        }

        AsyncQueryService service = new AsyncQueryService(getActivity());
        service.startBatch(0, null, CalendarContract.Calendars.CONTENT_URI.getAuthority(), ops, 0);

        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mModel.mId);
        int reminderCount = mModel.mReminders.size();
        boolean hasAlarm = (reminderCount > 0);
        // HAS_ALARM is updated only when it changes. For example, if the original had an alarm and
        // every reminder was removed, the count is 0 and HAS_ALARM is set to 0.
        if (hasAlarm != mOriginalModel.mIsHasAlarm) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.HAS_ALARM, hasAlarm ? 1 : 0);
            service.startUpdate(0, null, uri, values, null, null, 0);
        }
    }

    /**
     * Picks the edit scope from the intent's modify type without showing any dialog, and does so
     * only while no scope is set. Unknown types leave the scope at 0.
     */
    private void displayEditWhichDialog() {
        if (mModification == 0) {
            boolean hasSyncId = !TextUtils.isEmpty(mModel.mSyncId);
            if (mModifyType == 1) {
                // Single event
                mModification = 1;
                mModel.mOriginalSyncId = hasSyncId ? mModel.mSyncId : null;
                mModel.mOriginalId = mModel.mId;
            } else if (mModifyType == 3) {
                // All events in series
                CalendarReporter.reportEditRepeatEventAll();
                mModification = 3;
            } else if (mModifyType == 2) {
                // All the following events
                CalendarReporter.reportEditRepeatEventThisAndFuture();
                mModification = 2;
            } else {
                Log.info(TAG, "displayEditWhichDialog : no such case!");
            }
            if (null != mView) {
                mView.setModification(mModification);
            }
        }
    }

    /**
     * Captured once on the first onStart; this timezone is also the fallback in restoreEventTime.
     */
    private void getNewEventData() {
        mNewTimeZone = mModel.mTimezone;
        mNewAccountType = mModel.mAccountType;
        mNewRrule = mModel.mRrule;
    }

    /**
     * Refreshed on each isEmpty call from the current model.
     */
    private void getOldEventData() {
        mOldAccountType = mModel.mAccountType;
        mOldRrule = mModel.mRrule;
    }

    /**
     * An event loaded from the provider never counts as empty; only new events are checked field
     * by field.
     */
    boolean isEmptyNewEvent() {
        if (null != mOriginalModel) {
            return false;

        } else {
            return isEmpty();
        }
    }

    /**
     * True only when the image type, title and description are blank and the rule and account type
     * still match what was captured on the first onStart.
     */
    private boolean isEmpty() {
        getOldEventData();

        // Returns false if anything is entered.
        if (mModel.mImageType != null && !TextUtils.isEmpty(mModel.mImageType)) {
            return false;
        }
        if (mModel.mTitle != null && mModel.mTitle.trim().length() > 0) {
            return false;
        }
        if (mModel.mDescription != null && mModel.mDescription.trim().length() > 0) {
            return false;
        }

        if (!Utils.equals(mNewRrule, mOldRrule)) {
            return false;
        }
        if (!Utils.equals(mNewAccountType, mOldAccountType)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the event's times and title to the caller. resetEventTitle runs before the title is
     * read, so the title sent back matches what the view settled on.
     */
    private void setResultData(Activity activity, long startTime, long endTime) {
        if (activity == null) {
            Log.warning(TAG, "activity is null.");
            return;
        }
        Intent intent = new Intent(activity, EventInfoActivity.class);
        intent.putExtra(RESULT_KEY_START_TIME, startTime);
        intent.putExtra(RESULT_KEY_END_TIME, endTime);
        if (null != mView) {
            mView.resetEventTitle();
        }
        intent.putExtra(RESULT_KEY_EVENT_TITLE, mTitleTextView.getText().toString());
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * onDestroy and onStop (when finishing) both call this; the flag makes sure cleanup happens
     * only once.
     */
    private void destroy() {
        if (mIsDestroyed) {
            return;
        }
        recycleResources();
        mIsDestroyed = true;
    }

    /**
     * Focus listeners are left in place across a configuration change; the account listener,
     * controller instance, view model and save dialog are released regardless.
     */
    private void recycleResources() {
        Activity activity = getActivity();
        if (null != mView && activity != null && !activity.isChangingConfigurations()) {
            mView.mDescriptionTextView.setOnFocusChangeListener(null);
            mView.mTitleTextView.setOnFocusChangeListener(null);
        }
        // Remove Huawei account listener
        HwIdManager.getInstance(getContext()).removeHwIdAccountListener(this);
        CalendarController.removeInstance(mContext);
        if (null != mView) {
            mView.setModel(null);
        }
        dismissSaveEventDialog();
    }

    /**
     * Clearing the field makes the next showIsSaveEventDialog build a fresh dialog.
     */
    public void dismissSaveEventDialog() {
        if (null != mSaveEventDialog) {
            HwDialogUtils.safeDialogDismiss(mContext, mSaveEventDialog);
            mSaveEventDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mView.prepareForSave()) {
            outState.putSerializable(BUNDLE_KEY_MODEL, mModel);
        }
        outState.putInt(BUNDLE_KEY_EDIT_STATE, mModification);
        // We need to save the data in this fragment, so when we are
        // re-created it is the same

        if (mEventBundle == null && mEvent != null) {
            // An existing bundle is reused, so repeated saves and recreations keep the same id and
            // times that startQuery reads.
            mEventBundle = new EventBundle();
            mEventBundle.mId = mEvent.getId();
            if (mEvent.hasStartTime()) {
                mEventBundle.mStart = mEvent.getStartTime().toMillis(true);
            }
            if (mEvent.hasEndTime()) {
                mEventBundle.mEnd = mEvent.getEndTime().toMillis(true);
            }
        }
        outState.putBoolean(BUNDLE_KEY_EDIT_ON_LAUNCH, mIsShowModifyDialogOnLaunch);
        outState.putSerializable(BUNDLE_KEY_EVENT, mEventBundle);
        outState.putBoolean(BUNDLE_KEY_READ_ONLY, mIsReadOnly);
        outState.putInt(BUNDLE_KEY_SAVE_DIALOG, mView.getSaveDialogType());
        mIsSaveInstance = true;
    }

    @Override
    public long getSupportedEventTypes() {
        return 512L;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (null == event) {
            return;
        }
        if (event.eventTypeEquals(CalendarController.EventType.GO_TO)) {
            if (mSaveOnDetach) {

                if (null != mView && mView.prepareForSave()) {
                    mOnDone.setDoneCode(Done.SAVE);
                    mOnDone.run();
                }
            }
        }
    }

    @Override
    public void eventsChanged() {
    }

    /**
     * Called by the host, not the framework. After a change the listener is told only whether a
     * title exists, not the full save pre-check.
     */
    public void onConfigurationChanged() {
        if (null != mView) {
            mView.handleConfigurationChanged();
            mView.notifyEditEventListener();
        }
        if (getActivity() != null && FoldScreenUtil.isFoldScreen() && FoldScreenUtil.isFullDisplay()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        adaptNotchAndCurvedScreen();
        OnSaveStatusChangeListener saveStatusChangeListener = getOnSaveStatusChangeListener();
        if (saveStatusChangeListener != null) {
            saveStatusChangeListener.onSaveStatusChanged(!isTitleEmpty());
        }
    }

    /**
     * MONTHLY maps to 1 and YEARLY to 2; no rule maps to 0, and any other rule leaves the repeat
     * type unchanged.
     */
    private void initRrule(DateInfo dateInfo) {
        if (mModel == null || mModel.mRrule == null) {
            dateInfo.setRepeatType(0);
            return;
        }
        if (mModel.mRrule.contains("MONTHLY")) {
            dateInfo.setRepeatType(1);
        } else if (mModel.mRrule.contains("YEARLY")) {
            dateInfo.setRepeatType(2);
        } else {
            Log.info(TAG, "initRrule invalid Rrule! mModel.mRrule: " + mModel.mRrule);
        }
    }

    protected void setSaveOnDetach(boolean value) {
        mSaveOnDetach = value;
    }

    /**
     * The first start captures the baseline fields; later starts put the view's time back to
     * mBegin and mEnd.
     */
    @Override
    public void onStart() {
        if (mIsFirstGoOnStart) {
            getNewEventData();
            mIsFirstGoOnStart = false;
        } else {
            restoreEventTime();
        }
        super.onStart();
    }

    /**
     * Uses the loaded event's timezone when there is one, and otherwise the timezone captured on
     * the first start.
     */
    private void restoreEventTime() {
        if (mView != null) {
            String eventTimeZone = mNewTimeZone;
            if (mOriginalModel != null) {
                eventTimeZone = mOriginalModel.mTimezone;
            }
            mView.restoreOriginalTime(true, mBegin, mEnd, eventTimeZone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.info(TAG, "onResume");
        // Check if account login status when resume
        HwIdManager.getInstance(getContext()).checkLogin(false);
        mView.onResume();
        setBottomView();
        mSaveEventMode = 1;
        adaptNotchAndCurvedScreen();
        Log.info(TAG, "onResume end");
    }

    /**
     * In multi-window or split mode the placeholder stays invisible but keeps its space; otherwise
     * it is removed from the layout.
     */
    private void setBottomView() {
        mPlaceHolderView = mRootView.findViewById(R.id.place_holder_view);
        if (MultiWindowUtil.isInMultiWindowOrSplit(mContext)) {
            if (mPlaceHolderView != null) {
                mPlaceHolderView.setVisibility(View.INVISIBLE);
            }

        } else {
            if (mPlaceHolderView != null) {
                mPlaceHolderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Releases resources early when the activity is finishing, without waiting for onDestroy.
        super.onStop();
        if (mContext.isFinishing()) {
            destroy();
        }
    }

    /**
     * Acts only when a view has focus; that view also loses focus, so focus listeners do not fire
     * later.
     */
    public void hideKeyboard(int focusValue) {
        View currentFocusView = mContext.getCurrentFocus();
        if (null != currentFocusView) {
            mInputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), focusValue);
            currentFocusView.clearFocus();
        }
    }

    /**
     * The positive button runs the full save path; the negative button closes without saving.
     */
    private void showIsSaveEventDialog() {
        if (null == mSaveEventDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.eu3_calendar_title_issaveevent)
                    .setPositiveButton(R.string.save_label,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    onActionSaveItemSelected();
                                }
                            }).setNegativeButton(R.string.eu3_calendar_commandbutton_discard,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            finish();
                        }
                    });
            mSaveEventDialog = builder.create();
        }
        HwDialogUtils.safeDialogShow(mContext, mSaveEventDialog);
    }

    /**
     * Setting the mode to discard and removing the focus listeners comes before finishing, so
     * nothing saves during teardown.
     */
    private void finish() {
        hideKeyboard(0);
        mSaveEventMode = 2;
        mView.mDescriptionTextView.setOnFocusChangeListener(null);
        mView.mTitleTextView.setOnFocusChangeListener(null);
        HwUtils.safeFinishActivity(getActivity(), TAG);
    }

    @Override
    public void onAccountChanged() {
        if (null != mView) {
            mView.setCalendarButtonDisplayName();
        }
    }

    @Override
    public void onLoginStatusChanged() {
    }

    /**
     * Implemented by the host to enable or disable its save control.
     */
    public interface OnSaveStatusChangeListener {
        void onSaveStatusChanged(boolean isNeedSave);
    }

    /**
     * When the selected event don't exist in the database, still need
     * to remember the id, start time, and end time.
     */
    private static class EventBundle implements Serializable {
        private static final long serialVersionUID = 652521147689854888L;
        /**
         * Defaults match DEFAULT_VALUE, so a bundle with nothing recorded leaves startQuery with
         * no id and unknown times.
         */
        long mId = -1;
        long mStart = -1;
        long mEnd = -1;
    }

    /**
     * Finishes editing: saves the event if requested and closes the screen.
     */
    class Done implements EditEventHelper.EditDoneRunnable {
        /**
         * Bit flags combined into the done code; for example, SAVE|EXIT = 3 saves and then closes.
         */
        static final int EXIT = (1 << 0);
        static final int SAVE = (1 << 1);
        static final int DELETE = (1 << 2);
        /**
         * Stays -1 until setDoneCode runs; -1 has every bit set.
         */
        private int mCode = -1;

        @Override
        public void setDoneCode(int code) {
            mCode = code;
        }

        @Override
        public void run() {
            // Prevents onDetach from saving when quitting out of this mView
            mSaveOnDetach = false;

            if (mModification == 0) {
                mModification = 3;
            }

            // Saves only when SAVE is requested, the user may edit or respond, the view accepts
            // the data, and a new event is not empty.
            boolean isEventSave = isEventSave();
            if (isEventSave) {
                if (mHelper.saveEvent(mModel, mOriginalModel, mModification,
                        mSaveEventMode)) {
                    CalendarReporter.reportCalenderActivityAddremindType(mView.mRepeatsSelectPosition,
                            Utils.isChineseRegion(mContext));
                    // For an owner account of "Phone", the attendee lists are cleared after a
                    // successful save.
                    if ("Phone".equals(mModel.mOwnerAccount)) {
                        mModel.mAttendeesList.clear();
                        mModel.mOptionalAttendeesList.clear();
                    }
                    if (mIsFromQuickAction) {
                        CalendarController.getInstance(mContext).launchAllInOneActivity();
                    }
                }
            }

            // For the date-picker source, closing and the result are handled by
            // onEventImportCreated once the helper reports the created id, so this run stops here.
            if (isFromSelectDateActivity()) {
                hideKeyboard(0);
                return;
            }
            // Deletion needs the DELETE bit, a loaded original, and permission to modify its
            // calendar.
            if ((mCode & DELETE) != 0
                    && mOriginalModel != null && EditEventHelper.canModifyCalendar(mOriginalModel)) {
                modifyCalendar();
            }
            // A save started from the card screen closes the whole task affinity; otherwise the
            // result is set and the activity finishes.
            if ((mCode & Done.EXIT) != 0) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (mIsCardSaveViewClick) {
                        activity.finishAffinity();
                    } else {
                        setResultData(activity, mModel.mStart, mModel.mEnd);
                        HwUtils.safeFinishActivity(activity, TAG);
                    }
                }
            }
            hideKeyboard(0);
            // Only existing events can have stored card entries to refresh.
            if (!mIsNewEvent) {
                updateFaCard();
            }
        }

        /**
         * Maps the edit scope to the delete helper's choice: 1 to 0, 2 to 1, 3 to 2, and anything
         * else to -1.
         */
        private void modifyCalendar() {
            long startTime = mModel.mStart;
            long endTime = mModel.mEnd;
            int modifyWhich = -1;
            switch (mModification) {
                case 1:
                    modifyWhich = 0;
                    break;
                case 2:
                    modifyWhich = 1;
                    break;
                case 3:
                    modifyWhich = 2;
                    break;
                default:
                    Log.info(TAG, "run : default case!");
                    break;
            }
            DeleteEventHelper deleteEventHelper = new DeleteEventHelper(
                    mContext, mContext, !mIsReadOnly);
            deleteEventHelper.delete(startTime, endTime, mOriginalModel, modifyWhich);
        }

        /**
         * Goes through every stored card entry and rewrites only those whose event id equals
         * mModel.mId, with the new time, title, day text and repeat type, then triggers a refresh
         * of each.
         */
        private void updateFaCard() {
            Context context = getContext();
            if (context == null) {
                return;
            }
            SharedPreferences dateInfoPreferences = context.getSharedPreferences(
                    "importantCardDateInfo", Context.MODE_PRIVATE);

            for (Map.Entry<String, ?> entry : dateInfoPreferences.getAll().entrySet()) {
                Object dateInfoStrObject = entry.getValue();
                // A value that is not a string stops the whole loop, so later entries are not
                // updated.
                if (!(dateInfoStrObject instanceof String)) {
                    Log.error(TAG, "updateFaCard dateInfoStrObject is not string");
                    return;
                }
                String dateInfoStr = (String) dateInfoStrObject;
                DateInfo dateInfo = CardUtils.getDateInfoFromString(dateInfoStr);
                if (dateInfo == null) {
                    Log.error(TAG, entry.getKey());
                    continue;
                }
                String faCardId = entry.getKey();
                try {
                    // The preference key is the form id. If the key is not a number, the error is
                    // logged and the entry keeps the form id decoded from its string.
                    dateInfo.setFormId(Integer.parseInt(faCardId));
                } catch (NumberFormatException e) {
                    Log.error(TAG, "updateFaCard cannot transform Integer");
                }
                long eventId = dateInfo.getEventId();
                if (eventId != mModel.mId) {
                    continue;
                }
                dateInfo.setEventTime(mModel.mStart);
                dateInfo.setDateName(mModel.mTitle);
                CardUtils.setDaysBeforeAfterByTime(context, dateInfo, mModel.mStart, null);
                dateInfo.setSpecificDay(CardUtils
                        .getDateStringByCalendarType(mContext, mModel.mStart, mModel.mEventCalendar));
                initRrule(dateInfo);
                // Only repeating entries (monthly or yearly) also go through updateRepeatEvent.
                if (dateInfo.getRepeatType() > 0) {
                    CardUtils.updateRepeatEvent(context, dateInfo, null);
                }
                SharedPreferences.Editor editor = dateInfoPreferences.edit();
                editor.putString(String.valueOf(dateInfo.getFormId()), dateInfo.dataInfoString());
                editor.apply();
                FaController faController = new FaController(context);
                faController.triggerFaEvent(dateInfo);
            }
        }

        /**
         * Both conditions must hold: the user can respond to or modify the event, and the save
         * request is valid for the current data.
         */
        private boolean isEventSave() {
            boolean isEventEditable = mModel != null &&
                    (EditEventHelper.canRespond(mModel) ||
                            EditEventHelper.canModifyEvent(mModel));
            boolean result = ((mCode & SAVE) != 0) && mView.prepareForSave()
                    && !isEmptyNewEvent();
            return isEventEditable && result;
        }
    }

    /**
     * Sends each finished query to its handler by token. Every handler closes its cursor and
     * clears its own bit through setModelIfDone.
     */
    private class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver cr) {
            super(cr);
        }

        void onQueryEvent(Cursor cursor) {
            try {
                int count = cursor.getCount();
                // An event that no longer exists closes the editor at once, without saving.
                if (count == 0) {
                    mOnDone.setDoneCode(Done.EXIT);
                    mSaveOnDetach = false;
                    mOnDone.run();
                    return;
                }
                // Create a copy of the model to use as the original
                mOriginalModel = new CalendarEventModel();
                EditEventHelper.setModelFromCursor(mOriginalModel, cursor, mContext);
                EditEventHelper.setModelFromCursor(mModel, cursor, mContext);
            } finally {
                cursor.close();
            }
            // Fill in the model with other useful information
            mOriginalModel.mUri = mUri.toString();
            // Must run after mOriginalModel is filled, because the first-in-series check reads its
            // start.
            setModel();
            long id = mModel.mId;
            // Start the queries for attendees, reminders and calendars
            if (mModel.mIsHasAttendeeData && id != -1) {
                Uri attUri = CalendarContract.Attendees.CONTENT_URI;
                String[] args = {Long.toString(id)};
                mHandler.startQuery(TOKEN_ATTENDEES, null, attUri,
                        EditEventHelper.ATTENDEES_PROJECTIONS,
                        "event_id=? AND attendeeEmail IS NOT NULL",
                        args, null);
            } else {
                // Queries that are not needed clear their bit right away, so the bit set can still
                // reach 0.
                setModelIfDone(TOKEN_ATTENDEES);
            }

            if (mModel.mIsHasAlarm) {
                Uri rUri = CalendarContract.Reminders.CONTENT_URI;
                String[] remArgs = {Long.toString(id)};
                mHandler.startQuery(TOKEN_REMINDERS, null, rUri,
                        EditEventHelper.REMINDERS_PROJECTIONS, "event_id=?",
                        remArgs, null);
            } else {
                setModelIfDone(TOKEN_REMINDERS);
            }
            // The calendar query always runs for an existing event, using the calendar id read
            // from the event row.
            String[] args = new String[]{Long.toString(mModel.mCalendarId)};
            mHandler.startQuery(TOKEN_CALENDARS, null, CalendarContract.Calendars.CONTENT_URI,
                    EditEventHelper.CALENDARS_PROJECTIONS,
                    "_id=?", args, null);
            // The event bit is cleared last, after the follow-up queries are started, so that none
            // of their bits can be cleared together early.
            setModelIfDone(TOKEN_EVENT);
        }

        /**
         * The working model takes the instance range mBegin to mEnd as both its current and
         * original times; it is first in the series when that begin equals the stored start.
         */
        void setModel() {
            mModel.mOriginalStart = mBegin;
            mModel.mUri = mUri.toString();
            mModel.mStart = mBegin;
            mModel.mEnd = mEnd;
            mModel.mIsFirstEventInSeries = mBegin == mOriginalModel.mStart;
            mModel.mOriginalEnd = mEnd;
        }

        /**
         * The organizer flag is set when the owner account matches the email, ignoring case; a
         * blank display name falls back to the organizer email.
         */
        void queryAttendeeOrganized(String displayName, String email) {
            if (email != null) {
                mModel.mOrganizer = email;
                mModel.mIsOrganizer = mModel.mOwnerAccount.equalsIgnoreCase(email);
                mOriginalModel.mOrganizer = email;
                mOriginalModel.mIsOrganizer = mOriginalModel.mOwnerAccount
                        .equalsIgnoreCase(email);
            }

            if (TextUtils.isEmpty(displayName)) {
                mModel.mOrganizerDisplayName = mModel.mOrganizer;
                mOriginalModel.mOrganizerDisplayName = mOriginalModel.mOrganizer;
            } else {
                mModel.mOrganizerDisplayName = displayName;
                mOriginalModel.mOrganizerDisplayName = displayName;
            }
        }

        /**
         * Organizer rows also set the organizer. The owner's row supplies the owner attendee id
         * and status. Every other row is added as optional or required, and the same Attendee
         * object goes into both models.
         */
        void onQueryAttendees(Cursor attendeesCursor) {
            try {
                while (attendeesCursor.moveToNext()) {
                    String displayName = attendeesCursor.getString(EditEventHelper.ATTENDEES_INDEX_NAME);
                    String email = attendeesCursor.getString(EditEventHelper.ATTENDEES_INDEX_EMAIL);
                    int status = attendeesCursor.getInt(EditEventHelper.ATTENDEES_INDEX_STATUS);
                    int relationship = attendeesCursor.getInt(EditEventHelper.ATTENDEES_INDEX_RELATIONSHIP);
                    int attendeeType = attendeesCursor.getInt(EditEventHelper.ATTENDEES_INDEX_TYPE);

                    if (relationship == CalendarContract.Attendees.RELATIONSHIP_ORGANIZER) {
                        queryAttendeeOrganized(displayName, email);
                    }
                    // The calendar owner's own entry holds the owner attendee id and status
                    if (mModel.mOwnerAccount.equalsIgnoreCase(email)) {
                        int id = attendeesCursor.getInt(EditEventHelper.ATTENDEES_INDEX_ID);
                        mModel.mOwnerAttendeeId = id;
                        mModel.mSelfAttendeeStatus = status;
                        mOriginalModel.mOwnerAttendeeId = id;
                        mOriginalModel.mSelfAttendeeStatus = status;
                    } else {
                        if (attendeeType == CalendarContract.Attendees.TYPE_OPTIONAL) {
                            CalendarEventModel.Attendee attendee = new CalendarEventModel.Attendee(displayName, email);
                            attendee.mStatus = status;
                            mModel.addOptionalAttendee(attendee);
                            mOriginalModel.addOptionalAttendee(attendee);
                        } else {
                            CalendarEventModel.Attendee attendee = new CalendarEventModel.Attendee(displayName, email);
                            attendee.mStatus = status;
                            mModel.addAttendee(attendee);
                            mOriginalModel.addAttendee(attendee);
                        }
                    }
                }
            } finally {
                attendeesCursor.close();
            }
            setModelIfDone(TOKEN_ATTENDEES);
        }

        /**
         * The same entry objects go into both lists. Sorting puts equal reminders side by side so
         * that removeDuplicatesReminders can drop repeats: [10, 10, 30] becomes [10, 30].
         */
        void onQueryReminders(Cursor cursor) {
            try {
                while (cursor.moveToNext()) {
                    CalendarEventModel.ReminderEntry re = CalendarEventModel.ReminderEntry.valueOf(
                            cursor.getInt(EditEventHelper.REMINDERS_INDEX_MINUTES),
                            cursor.getInt(EditEventHelper.REMINDERS_INDEX_METHOD));
                    mModel.mReminders.add(re);
                    mOriginalModel.mReminders.add(re);
                }
                Collections.sort(mModel.mReminders);
                Collections.sort(mOriginalModel.mReminders);
                ArrayList<CalendarEventModel.ReminderEntry> tmpModelReminders =
                        removeDuplicatesReminders(mModel.mReminders);
                ArrayList<CalendarEventModel.ReminderEntry> tmpOriginalModelReminders =
                        removeDuplicatesReminders(mOriginalModel.mReminders);
                mModel.mReminders.clear();
                mOriginalModel.mReminders.clear();
                mModel.mReminders.addAll(tmpModelReminders);
                mOriginalModel.mReminders.addAll(tmpOriginalModelReminders);
            } finally {
                cursor.close();
            }
            setModelIfDone(TOKEN_REMINDERS);
        }

        /**
         * A new event, with calendar id -1, gets the full calendar list in the view. An existing
         * event copies its calendar's fields into both models.
         */
        void onQueryCalendars(Cursor cursor) {
            boolean matrixCursorValues = false;
            try {
                if (mModel.mCalendarId == -1) {
                    MatrixCursor calendarsCursor = Utils.matrixCursorFromCursor(cursor);
                    if (calendarsCursor != null) {

                        // When the number of calendars differs from the stored count, the new
                        // count is saved and the stored calendar status is reset to false.
                        int calCursorSize = Utils.getSharedPreference(mContext,
                            "preference_Calendar_listsize", 0);
                        if (calendarsCursor.getCount() != calCursorSize) {
                            Utils.setSharedPreference(mContext, "preference_Calendar_listsize",
                                calendarsCursor.getCount());
                            Utils.setSharedPreference(mContext, "preference_Calendar_status", false);

                        }

                        // The view is told whether the fragment is currently added and resumed; a
                        // true result means a calendar should be selected.
                        matrixCursorValues =
                                mView.setCalendarsCursor(calendarsCursor,
                                    isAdded() && isResumed(), true);
                    } else {
                        Log.error(TAG, "null matrixCursor");
                        // This return skips setModelIfDone, so the calendars bit stays set; the
                        // cursor is still closed by finally.
                        return;
                    }
                } else {
                    EditEventHelper.setModelFromCalendarCursor(mModel, cursor);
                    EditEventHelper
                            .setModelFromCalendarCursor(mOriginalModel, cursor);
                }
            } finally {
                cursor.close();
            }
            // Selection happens after setModelIfDone, so it uses the model and modification
            // already applied to the view.
            setModelIfDone(TOKEN_CALENDARS);
            if (matrixCursorValues) {
                mView.calendarsItemSelected(mView.mCalendarCursorPosition);
            }
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (null == cursor) {
                return;
            }
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                cursor.close();
                return;
            }

            switch (token) {
                case TOKEN_ATTENDEES:
                    onQueryAttendees(cursor);
                    break;
                case TOKEN_CALENDARS:
                    onQueryCalendars(cursor);
                    break;
                case TOKEN_REMINDERS:
                    onQueryReminders(cursor);
                    break;
                case TOKEN_EVENT:
                    onQueryEvent(cursor);
                    break;
                default:
                    cursor.close();
            }
        }
    }

    /**
     * Receives the card screen's save click and runs the normal save path, now marked as coming
     * from the card.
     */
    class CardSaveViewClickReceiver implements EditCardActivity.SaveViewClickCallback {
        @Override
        public void saveImportantEvent() {
            mIsCardSaveViewClick = true;
            onActionSaveItemSelected();
        }
    }

    /**
     * The getter and setter are synchronized on the fragment and can be used off the main thread
     * alongside setModelIfDone.
     */
    public synchronized OnSaveStatusChangeListener getOnSaveStatusChangeListener() {
        return mOnSaveStatusChangeListener;
    }

    public synchronized void setOnSaveStatusChangeListener(
            OnSaveStatusChangeListener onSaveStatusChangeListener) {
        mOnSaveStatusChangeListener = onSaveStatusChangeListener;
    }

    private synchronized boolean isIsNeedSaveStatus() {
        return mIsNeedSaveStatus;
    }

    private synchronized void setIsNeedSaveStatus(boolean isNeedSaveStatus) {
        mIsNeedSaveStatus = isNeedSaveStatus;
    }

    private synchronized CalendarEventModel getRestoreModel() {
        return mRestoreModel;
    }

    private synchronized void setRestoreModel(CalendarEventModel restoreModel) {
        mRestoreModel = restoreModel;
    }

    public EditEventImportantView getEditEventImportantView() {
        return mView;
    }

    /**
     * Keeps an entry unless it has the same minutes and method as the last kept entry, so only
     * repeats next to each other are removed; null entries are skipped. Expects a sorted list.
     */
    private ArrayList<CalendarEventModel.ReminderEntry> removeDuplicatesReminders(
            ArrayList<CalendarEventModel.ReminderEntry> reminders) {
        ArrayList<CalendarEventModel.ReminderEntry> returnReminders = new ArrayList<CalendarEventModel.ReminderEntry>();
        returnReminders.clear();
        int nCount = reminders.size();
        long eventID = -1;
        int alertMinute = -1;
        int alertMethod = -1;
        int minute = -1;
        int method = -1;
        for (int i = 0; i < nCount; i++) {
            CalendarEventModel.ReminderEntry re = reminders.get(i);
            if (re != null) {
                minute = re.getMinutes();
                method = re.getMethod();
                // eventID is always set to mModel.mId, so after the first kept entry only the
                // minutes and method decide.
                if (eventID != mModel.mId || alertMinute != minute || alertMethod != method) {
                    eventID = mModel.mId;
                    alertMinute = minute;
                    alertMethod = method;
                    returnReminders.add(re);
                }
            } else {
                continue;
            }
        }
        return returnReminders;
    }

    /**
     * For the date-picker source, returns the new event id and closes. Any pending card listener
     * is told once and then cleared.
     */
    private void onEventImportCreated(long eventId) {
        Activity activity = getActivity();
        if (activity != null && isFromSelectDateActivity()) {
            Intent intent = new Intent(activity, SelectDateActivity.class);
            intent.putExtra(RESULT_KEY_EVENT_ID, eventId);
            activity.setResult(Activity.RESULT_OK, intent);
            HwUtils.safeFinishActivity(activity, TAG);
        }
        if (CardUtils.getImportEventCreateListener() != null) {
            CardUtils.getImportEventCreateListener().onImportEventCreated(eventId);
            CardUtils.setImportEventCreateListener(null);
        }
    }
}
