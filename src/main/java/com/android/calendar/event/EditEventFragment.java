/*
 * Drives the event editor. On attach it builds the working model and helpers; once the view exists
 * and the calendar permissions are held, it starts asynchronous queries whose replies fill the
 * model. Each reply clears its bit in mOutstandingQueries, and setModelIfDone hands the model to
 * EditEventView only when that mask reaches 0. Edits in the view call updateSaveStatus, which
 * compares the model with the original copy read from the provider and tells the listener whether
 * there is something to save. Saving and closing both go through Done, which calls
 * EditEventHelper.saveEvent with the chosen modification and save mode, then finishes the activity
 * with the event's times as result.
 */
package com.android.calendar.event;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Rfc822Token;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.calendar.AsyncQueryService;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarNotchUtils;
import com.android.calendar.CalendarReporter;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.recurrencepicker.RecurrencePickerActivity;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HwUtils;
import com.android.calendar.util.MapUtils;
import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;
import com.huawei.calendar.editevent.CalendarScrollView;
import com.huawei.calendar.editevent.FixInputControl;
import com.huawei.calendar.onelink.ExtendCalendarEvent;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.calendar.utils.IntentUtils;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Creates or edits an event: loads it with its attendees, reminders and calendar, shows it in an
 * EditEventView and saves it through EditEventHelper into Events, Reminders and Attendees. A
 * repeating event is saved for the instances the details screen chose ("modefy_type": 1 this
 * one, 2 this and the following, 3 all).
 */
public class EditEventFragment extends Fragment implements FixInputControl.InputControlImpl {
    private static final String TAG = "EditEventFragment";

    private static final String BUNDLE_KEY_MODEL = "key_model";

    private static final String BUNDLE_KEY_EDIT_STATE = "key_edit_state";

    private static final String BUNDLE_KEY_EVENT = "key_event";

    private static final String BUNDLE_KEY_READ_ONLY = "key_read_only";

    private static final String BUNDLE_KEY_EDIT_ON_LAUNCH = "key_edit_on_launch";

    /**
     * Extra read from the hosting activity's intent in onCreate; -1 when it is absent.
     */
    private static final String MODIFY_TYPE = "modefy_type";

    /**
     * Request code for the calendar permissions asked for in processPermissions.
     */
    private static final int PERMISSION_REQUEST_CALENDAR = 2;

    /**
     * Request code for asking for the contacts permission when the contact picker returned without
     * it.
     */
    private static final int PERMISSION_REQUEST_PICKED_CONTACTS = 15;

    /**
     * Bit 31 keeps the mask from reaching 0 before the real mask is set.
     */
    private static final int TOKEN_UNINITIALIZED = 1 << 31;

    /**
     * Each query kind has its own bit, so the mask in mOutstandingQueries records which replies
     * are still due.
     */
    private static final int TOKEN_EVENT = 1 << 0;

    private static final int TOKEN_ATTENDEES = 1 << 1;

    private static final int TOKEN_REMINDERS = 1 << 2;

    private static final int TOKEN_CALENDARS = 1 << 3;

    /**
     * All four bits together, 1|2|4|8 = 15: an existing event waits for the event, attendee,
     * reminder and calendar replies.
     */
    private static final int TOKEN_ALL = TOKEN_EVENT | TOKEN_ATTENDEES | TOKEN_REMINDERS | TOKEN_CALENDARS;

    /**
     * Column 0 is the address and column 1 the display name; updateAttendeesList reads them by
     * these indexes.
     */
    private static final String[] CONTACT_EMAIL_PROJECTION = {
        ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.Contacts.DISPLAY_NAME
    };

    /**
     * Turned off once the event is saved or dropped, and while another screen is open.
     */
    public boolean mSaveOnDetach = true;

    /**
     * Null until onCreateView. Query replies and lifecycle calls check it because they can run
     * while no view exists.
     */
    EditEventView mView;

    /**
     * One Done instance serves every way out; its done code is set just before each run.
     */
    private final Done mOnDone = new Done();

    /**
     * Given by the caller; null after the no-argument constructor, and then the restored
     * EventBundle, if any, supplies the id and times.
     */
    private final CalendarController.EventInfo mEvent;

    private final Intent mIntent;

    private boolean mIsReadOnly;

    private Activity mContext;

    private EditEventHelper mHelper;

    /**
     * The working copy that the view edits and that gets saved.
     */
    private CalendarEventModel mModel;

    /**
     * Read from the stored row and not edited by the user. It is null for a new event, which
     * isEmptyNewEvent relies on.
     */
    private CalendarEventModel mOriginalModel;

    /**
     * Model restored from saved state. It replaces mModel once loading finishes, so edits made
     * before a re-creation survive the reload.
     */
    private CalendarEventModel mRestoreModel;

    private QueryHandler mHandler;

    private Uri mUri;

    /**
     * Instance start and end in milliseconds; -1 means unknown, and the value is then taken from
     * the event row or from defaults.
     */
    private long mBegin;

    private long mEnd;

    /**
     * Read and changed only while holding the fragment's lock, in setOutstandingQueries and
     * setModelIfDone.
     */
    private int mOutstandingQueries = TOKEN_UNINITIALIZED;

    /**
     * Copy of the calendars listed for a new event; it is handed to the view in setModelIfDone.
     */
    private MatrixCursor mCalendarsCursor;

    private EventBundle mEventBundle;

    private boolean mIsNewEvent;

    private boolean mIsShowModifyDialogOnLaunch;

    /**
     * 0 until the instances to change are known: 1 this one, 2 this and following, 3 all.
     */
    private int mModification = EditEventHelper.MODIFY_UNINITIALIZED;

    /**
     * -1 when the intent has no choice; applyModifyType then leaves mModification at 0.
     */
    private int mModifyType = -1;

    /**
     * 1 on resume, 2 when leaving without saving, 3 for an explicit save; handed to saveEvent.
     */
    private int mSaveEventMode = 1;

    /**
     * Result of the last save check. Cancel, Back and the listener refreshes read it without
     * checking again.
     */
    private boolean mIsNeedSaveStatus;

    private boolean mIsUseCustomActionBar;

    private OnSaveStatusChangeListener mOnSaveStatusChangeListener;

    private FixInputControl mFixInputControl;

    private boolean mIsNeedControlInput;

    private InputMethodManager mInputMethodManager;

    private AlertDialog mSaveEventDialog;

    private AlertDialog mTurnOnDialog;

    /**
     * Told whether there is something to save, for the tool bar's save button.
     */
    public interface OnSaveStatusChangeListener {
        void onSaveStatusChanged(boolean isNeedSave);
    }

    /**
     * The read-only flag may be replaced by the saved value in onCreate.
     */
    public EditEventFragment(CalendarController.EventInfo event, boolean isReadOnly, Intent intent) {
        mEvent = event;
        mIsReadOnly = isReadOnly;
        mIntent = intent;
        setHasOptionsMenu(true);
    }

    public EditEventFragment() {
        // With no event given, startQuery relies on the EventBundle restored in onCreate for the
        // id and times.
        this(null, false, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Only provisional: startQuery sets it again from whether an event URI was built.
        mIsNewEvent = mEvent == null || mEvent.getId() == -1;
        mHelper = new EditEventHelper(activity, null);
        mHandler = new QueryHandler(activity.getContentResolver());
        mModel = new CalendarEventModel(activity, mIntent);
        mInputMethodManager = activity.getSystemService(InputMethodManager.class);
        // The title-bar menu is inflated only when the multi-pane configuration is on; otherwise a
        // custom action bar is used.
        mIsUseCustomActionBar = !Utils.getConfigBool(activity, R.bool.multiple_pane_config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote. Each value keeps its current field value when
        // its key is absent.
        if (savedInstanceState != null) {
            Serializable model = savedInstanceState.getSerializable(BUNDLE_KEY_MODEL);
            // instanceof also rejects null, so a missing or foreign object leaves mRestoreModel
            // null.
            if (model instanceof CalendarEventModel) {
                mRestoreModel = (CalendarEventModel) model;
            }
            mModification = savedInstanceState.getInt(BUNDLE_KEY_EDIT_STATE, mModification);
            mIsShowModifyDialogOnLaunch = savedInstanceState.getBoolean(BUNDLE_KEY_EDIT_ON_LAUNCH,
                    mIsShowModifyDialogOnLaunch);
            mIsReadOnly = savedInstanceState.getBoolean(BUNDLE_KEY_READ_ONLY, mIsReadOnly);
            Serializable event = savedInstanceState.getSerializable(BUNDLE_KEY_EVENT);
            if (event instanceof EventBundle) {
                mEventBundle = (EventBundle) event;
            }
        }
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        if (intent != null) {
            // Read from the activity's intent on each creation; -1 when the extra is absent.
            mModifyType = IntentUtils.getIntExtra(intent, MODIFY_TYPE, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.edit_event, container, false);
        mFixInputControl = new FixInputControl(mContext, rootView, this);
        mFixInputControl.fixInputPopupBug();
        mView = new EditEventView(mContext, rootView, mOnDone);
        // Every edit in the view runs the save check again, so the save button follows the
        // content.
        mView.setEditEventListener(this::updateSaveStatus);
        CalendarScrollView scrollView = rootView.findViewById(R.id.scroll_view);
        HwScrollbarView scrollbarView = rootView.findViewById(R.id.hw_scroll_bar);
        HwScrollbarHelper.bindScrollView(scrollView, scrollbarView, true);
        CalendarNotchUtils.setCardViewOnNotch(mContext, rootView.findViewById(R.id.edit_event_layout));
        // Queries start only after mView is built, so replies can find the view to fill.
        processPermissions();
        return rootView;
    }

    /**
     * Without the calendar permissions nothing is loaded and the system is asked; the activity
     * loads after the answer (request 2), or closes on a refusal.
     */
    private void processPermissions() {
        String[] permissions = CompatUtils.getNeedPermissions(mContext, new String[] {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR});
        if (permissions.length > 0) {
            mSaveOnDetach = false;
            CompatUtils.getPermissionsBySystem(mContext, permissions, PERMISSION_REQUEST_CALENDAR);
            return;
        }
        startQuery();
    }

    /**
     * Loads the event, or only the calendars for a new one.
     */
    public void startQuery() {
        // Reset on each call so that values from an earlier run do not carry into this load.
        mUri = null;
        mBegin = -1;
        mEnd = -1;
        boolean isAllDay = false;
        if (mEvent != null) {
            if (mEvent.getId() != -1) {
                mModel.mId = mEvent.getId();
                mUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mEvent.getId());
            }
            isAllDay = mEvent.extraLongEquals(CalendarController.EventInfo.EXTRA_ALL_DAY);
            if (mEvent.hasStartTime()) {
                mBegin = mEvent.getStartTime().toMillis(true);
            }
            if (mEvent.hasEndTime()) {
                mEnd = mEvent.getEndTime().toMillis(true);
            }
        } else if (mEventBundle != null) {
            // The saved bundle is used only when no EventInfo was passed, as after a re-creation.
            if (mEventBundle.mId != -1) {
                mModel.mId = mEventBundle.mId;
                mUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mEventBundle.mId);
            }
            mBegin = mEventBundle.mStart;
            mEnd = mEventBundle.mEnd;
        }
        // An event URI exists only for a known id; without one the event is treated as new.
        mIsNewEvent = mUri == null;
        if (mUri != null) {
            mModel.mCalendarAccessLevel = CalendarContract.Calendars.CAL_ACCESS_NONE;
            // The mask is set before the first query starts, so no reply can clear bits from an
            // old value.
            setOutstandingQueries(TOKEN_ALL);
            // Only the event is queried here. onQueryEvent starts the other three, because whether
            // they run, and which calendar to read, come from the event row.
            mHandler.startQuery(TOKEN_EVENT, null, mUri, getEventProjection(), null, null, null);
            return;
        }
        initNewEventTimes(isAllDay);
        // A new event has no instances to choose from, so it is saved as a whole.
        mModification = EditEventHelper.MODIFY_ALL;
        setOutstandingQueries(TOKEN_CALENDARS);
        // Lists the calendars that match this selection; onQueryCalendars keeps a copy of the
        // reply for the chooser.
        mHandler.startQuery(TOKEN_CALENDARS, null, CalendarContract.Calendars.CONTENT_URI,
                mHelper.getCalendarsProjections(), EditEventHelper.CALENDARS_WHERE_WRITEABLE_VISIBLE, null, null);
    }

    /**
     * A new event starts at the given time, else at the next full hour, and lasts an hour; an
     * all-day one takes the whole day in UTC.
     */
    private void initNewEventTimes(boolean isAllDay) {
        // Example: at 10:20 local time, now plus one hour is 11:20, and zeroing the minutes,
        // seconds and milliseconds gives 11:00.
        if (mBegin <= 0) {
            CustTime next = new CustTime(Utils.getTimeZone(mContext, null));
            next.set(CustTime.getCurrentMillis() + DateUtils.HOUR_IN_MILLIS);
            next.setMinute(0);
            next.setSecond(0);
            next.setMillsecond(0);
            mBegin = next.toMillis(true);
        }
        // An end that is missing or not after the start becomes the helper's default end for that
        // start.
        if (mEnd <= mBegin) {
            mEnd = mHelper.constructDefaultEndTime(mBegin);
        }
        mModel.mIsAllDay = isAllDay;
        mModel.setInitialAllDay(isAllDay);
        // All-day times become midnights in UTC of the local dates, so the day stays the same in
        // any time zone.
        if (isAllDay) {
            CustTime local = new CustTime(Utils.getTimeZone(mContext, null));
            local.set(mBegin);
            CustTime day = new CustTime("UTC");
            day.set(0, 0, 0, local.getMonthDay(), local.getMonth(), local.getYear());
            mBegin = day.normalize(true);
            local.set(mEnd);
            day.set(0, 0, 0, local.getMonthDay(), local.getMonth(), local.getYear());
            // At least one day long: a start and an end on the same local date, say both on the
            // 5th, give an end at midnight of the 6th.
            mEnd = Math.max(day.normalize(true), mBegin + DateUtils.DAY_IN_MILLIS);
            mModel.mTimezone = "UTC";
            mModel.refreshModeWhenSwitchAllDay(true, mContext);
        }
        mModel.mStart = mBegin;
        mModel.mEnd = mEnd;
        // The person who creates a new event counts as having accepted it.
        mModel.mSelfAttendeeStatus = CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
    }

    private String[] getEventProjection() {
        return ExtendCalendarEvent.isHwExtAlertTypeExists(mContext) ? EditEventHelper.getEventExtProjection()
                : EditEventHelper.getEventProjection();
    }

    /**
     * Synchronized on the same lock that setModelIfDone takes to clear bits.
     */
    private synchronized void setOutstandingQueries(int outstandingQueries) {
        mOutstandingQueries = outstandingQueries;
    }

    /**
     * Shows the model once the last of the queries it waits for is done.
     */
    private void setModelIfDone(int queryType) {
        synchronized (this) {
            // Clears this query's bit; the lock keeps the read, change and test together. Example:
            // an existing event starts at 15, each of the four replies clears one bit, and only
            // the last one goes past this check.
            mOutstandingQueries &= ~queryType;
            if (mOutstandingQueries != 0) {
                return;
            }
        }
        // The restored model wins over the freshly loaded one and keeps the user's unsaved edits,
        // while mOriginalModel still holds the stored row.
        if (mRestoreModel != null) {
            mModel = mRestoreModel;
            mRestoreModel = null;
        }
        // Runs only when the screen was opened for a modify choice and none is known yet. A
        // repeating event takes the choice from the intent; any other event is changed as a whole.
        if (mIsShowModifyDialogOnLaunch && mModification == EditEventHelper.MODIFY_UNINITIALIZED) {
            if (!TextUtils.isEmpty(mModel.mRrule)) {
                applyModifyType();
            } else {
                mModification = EditEventHelper.MODIFY_ALL;
            }
        }
        // The loaded model is kept; without a view there is nothing to fill yet.
        if (mView == null) {
            return;
        }
        mView.setModel(mModel);
        mView.setModification(mModification);
        if (mIsNewEvent) {
            // Only a new event gets the calendar chooser list.
            mView.setCalendarsCursor(mCalendarsCursor);
        }
        // Nothing is to be saved until the user changes something.
        setIsNeedSaveStatus(false);
        if (mOnSaveStatusChangeListener != null) {
            mOnSaveStatusChangeListener.onSaveStatusChanged(false);
        }
    }

    /**
     * The instances of a repeating event to change, as the details screen chose them.
     */
    private void applyModifyType() {
        if (mModifyType == EditEventHelper.MODIFY_SELECTED) {
            mModification = EditEventHelper.MODIFY_SELECTED;
            // Records the series this single instance belongs to: its sync id (null when empty)
            // and its row id.
            mModel.mOriginalSyncId = TextUtils.isEmpty(mModel.mSyncId) ? null : mModel.mSyncId;
            mModel.mOriginalId = mModel.mId;
        } else if (mModifyType == EditEventHelper.MODIFY_ALL_FOLLOWING) {
            CalendarReporter.reportEditRepeatEventThisAndFuture();
            mModification = EditEventHelper.MODIFY_ALL_FOLLOWING;
        } else if (mModifyType == EditEventHelper.MODIFY_ALL) {
            CalendarReporter.reportEditRepeatEventAll();
            mModification = EditEventHelper.MODIFY_ALL;
        } else {
            // Any other value, -1 included, leaves the modification at 0; Done.run later turns
            // that into all.
            Log.info(TAG, "applyModifyType: no choice, all events are changed");
        }
    }

    // ---- save state ----

    private void updateSaveStatus() {
        boolean isNeedSave = isShouldSave();
        setIsNeedSaveStatus(isNeedSave);
        if (mOnSaveStatusChangeListener != null) {
            mOnSaveStatusChangeListener.onSaveStatusChanged(isNeedSave);
        }
    }

    /**
     * Something differs from the stored event, or a new event has some content.
     */
    private boolean isShouldSave() {
        // There is nothing to save without a loaded view and model, for a read-only event, once
        // saving on detach is off, or when prepareForSave fails.
        if (mView == null || mModel == null || mIsReadOnly || !mSaveOnDetach || !mView.prepareForSave()) {
            return false;
        }
        // Beyond a difference from the stored event, a new event also needs a title, description,
        // location or guest.
        return !mModel.isUnchanged(mOriginalModel) && !isEmptyNewEvent();
    }

    private boolean isEmptyNewEvent() {
        if (mOriginalModel != null) {
            return false;
        }
        // Text that is only whitespace counts as empty, e.g. a title of three spaces.
        return TextUtils.getTrimmedLength(nonNull(mModel.mTitle)) == 0
                && TextUtils.getTrimmedLength(nonNull(mModel.mDescription)) == 0
                && TextUtils.getTrimmedLength(nonNull(mModel.mLocation)) == 0
                && mModel.mAttendeesList.isEmpty();
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    private synchronized void setIsNeedSaveStatus(boolean isNeedSaveStatus) {
        mIsNeedSaveStatus = isNeedSaveStatus;
    }

    private synchronized boolean isNeedSaveStatus() {
        return mIsNeedSaveStatus;
    }

    public synchronized void setOnSaveStatusChangeListener(OnSaveStatusChangeListener listener) {
        mOnSaveStatusChangeListener = listener;
    }

    public void setIsShowModifyDialogOnLaunch(boolean isShowModifyDialogOnLaunch) {
        mIsShowModifyDialogOnLaunch = isShowModifyDialogOnLaunch;
    }

    public void setSaveOnDetach(boolean isSaveOnDetach) {
        mSaveOnDetach = isSaveOnDetach;
    }

    public EditEventView getEditEventView() {
        return mView;
    }

    @Override
    public void setIsNeedControl(boolean isNeedControl) {
        mIsNeedControlInput = isNeedControl;
        if (mFixInputControl != null) {
            mFixInputControl.switchFragment();
        }
    }

    @Override
    public boolean isNeedControl() {
        return mIsNeedControlInput;
    }

    // ---- actions ----

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!mIsUseCustomActionBar) {
            inflater.inflate(R.menu.edit_event_title_bar, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // icon2 is the save item and icon1 the cancel item of the title-bar menu.
        if (item.getItemId() == android.R.id.icon2) {
            onActionSaveItemSelected();
            return true;
        }
        if (item.getItemId() == android.R.id.icon1) {
            onActionCancelItemSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves what may be saved and closes: the whole event when it may be changed, else only the
     * reminders of an event the user may not change.
     */
    public void onActionSaveItemSelected() {
        if (mModel == null || mView == null) {
            Log.warning(TAG, "onActionSaveItemSelected: nothing loaded");
            return;
        }
        CalendarReporter.reportNewActivitySave();
        mSaveEventMode = 3;
        int doneCode = Done.SAVE | Done.EXIT;
        // If the view cannot fill the model, the screen closes without saving.
        if (!mView.prepareForSave()) {
            doneCode = Done.EXIT;
        } else if (!EditEventHelper.canModifyEvent(mModel) && !EditEventHelper.canRespond(mModel)) {
            // Needs a stored row, and the original reminders to compare with.
            if (EditEventHelper.canAddReminders(mModel) && mModel.mId != -1 && mOriginalModel != null) {
                saveReminders();
            }
            doneCode = Done.EXIT;
        }
        mOnDone.setDoneCode(doneCode);
        mOnDone.run();
    }

    /**
     * Asks whether to save when something changed, else closes.
     */
    public void onActionCancelItemSelected() {
        CalendarReporter.reportNewActivityCancel();
        if (isNeedSaveStatus()) {
            // The keyboard is hidden first so it does not cover the question.
            hideKeyboard(0);
            showIsSaveEventDialog();
        } else {
            finish();
        }
    }

    /**
     * Returns true when Back was used here: to close the save question, or to ask it.
     */
    public boolean onBackKeyPressed() {
        if (mSaveEventDialog != null && mSaveEventDialog.isShowing()) {
            mSaveEventDialog.dismiss();
            return true;
        }
        if (isNeedSaveStatus()) {
            showIsSaveEventDialog();
            return true;
        }
        // Back then goes on to the host, and a save on the way out uses mode 2.
        mSaveEventMode = 2;
        return false;
    }

    private void showIsSaveEventDialog() {
        // Built once and reused; dismissDialog drops it, so the next call builds a new one.
        if (mSaveEventDialog == null) {
            mSaveEventDialog = new AlertDialog.Builder(mContext)
                    .setMessage(R.string.eu3_calendar_title_issaveevent)
                    .setPositiveButton(R.string.save_label, (dialog, which) -> onActionSaveItemSelected())
                    .setNegativeButton(R.string.eu3_calendar_commandbutton_discard, (dialog, which) -> finish())
                    .create();
        }
        HwDialogUtils.safeDialogShow(mContext, mSaveEventDialog);
    }

    private void finish() {
        hideKeyboard(0);
        mSaveEventMode = 2;
        HwUtils.safeFinishActivity(mContext, TAG);
    }

    /**
     * The reminders of an event whose other fields the user may not change.
     */
    private void saveReminders() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // When the helper returns false, nothing is written, neither the reminders nor the alarm
        // flag.
        if (!EditEventHelper.saveReminders(ops, mModel.mId, mModel.mReminders, mOriginalModel.mReminders, false)) {
            return;
        }
        AsyncQueryService service = new AsyncQueryService(mContext);
        service.startBatch(0, null, CalendarContract.AUTHORITY, ops, 0);
        // HAS_ALARM is written only when it flips, e.g. from no reminders to one.
        boolean hasAlarm = !mModel.mReminders.isEmpty();
        if (hasAlarm != mOriginalModel.mIsHasAlarm) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.HAS_ALARM, hasAlarm ? 1 : 0);
            // The update goes to the event URI kept as a string in the model.
            service.startUpdate(0, null, Uri.parse(mModel.mUri), values, null, null, 0);
        }
    }

    /**
     * Whether the calendar chosen for a new event is hidden; the user is then asked to show it.
     */
    public boolean isShouldTurnOnAccount() {
        // Only a new event is offered to show its calendar.
        return mIsNewEvent && mView != null && mView.isSelectedCalendarHidden();
    }

    /**
     * Offers to show the hidden calendar the new event goes into, then saves.
     */
    public void refreshViewDialog() {
        long calendarId = mView == null ? -1 : mView.getSelectedCalendarId();
        // -1 means no calendar is selected; the event is then saved without asking.
        if (calendarId == -1) {
            onActionSaveItemSelected();
            return;
        }
        // Cancel only closes the dialog, and nothing is saved.
        mTurnOnDialog = new AlertDialog.Builder(mContext)
                .setMessage(R.string.edit_event_show_calendar_message)
                .setPositiveButton(R.string.edit_event_show_calendar, (dialog, which) -> {
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Calendars.VISIBLE, 1);
                    // The calendar is made visible in the background, and the save starts at once
                    // without waiting for that update.
                    new AsyncQueryService(mContext).startUpdate(0, null,
                            ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId), values,
                            null, null, 0);
                    onActionSaveItemSelected();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        HwDialogUtils.safeDialogShow(mContext, mTurnOnDialog);
    }

    public void hideKeyboard(int flags) {
        View focus = mContext == null ? null : mContext.getCurrentFocus();
        if (focus != null && mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), flags);
            focus.clearFocus();
        }
    }

    public void dismissDialog() {
        if (mSaveEventDialog != null) {
            HwDialogUtils.safeDialogDismiss(mContext, mSaveEventDialog);
            // Set to null so that a later question is built again.
            mSaveEventDialog = null;
        }
        if (mTurnOnDialog != null) {
            HwDialogUtils.safeDialogDismiss(mContext, mTurnOnDialog);
            mTurnOnDialog = null;
        }
        if (mView != null) {
            mView.dismissDialogs();
        }
    }

    public void releaseModel() {
        if (mView != null) {
            mView.setModel(null);
        }
    }

    /**
     * After the contacts permission was given: the guest fields suggest contacts again.
     */
    public void refreshAttends(boolean isRequestFocus) {
        if (mView == null) {
            return;
        }
        // Sets up the guest field again now that contacts can be read.
        mView.initAttendeesField();
        if (isRequestFocus) {
            mView.mAttendeesList.requestFocus();
        }
    }

    /**
     * After the contacts permission was given: opens the contact picker.
     */
    public void startAddContactActivity() {
        if (mView != null) {
            // The picker covers this screen; onActivityResult turns saving on detach back on.
            mSaveOnDetach = false;
            mView.startContactPicker();
        }
    }

    /**
     * After the location permission was given: opens the location picker.
     */
    public void getMapView() {
        if (mView != null) {
            mView.startLocationPicker();
        }
    }

    /**
     * Adds the addresses of the contacts the picker returned to the guests.
     */
    public void updateAttendeesList(Intent data) {
        if (data == null || mView == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // A multi-select picker returns a list of URIs under this key; otherwise a single contact
        // comes as the intent's data.
        ArrayList<Parcelable> picked = data.getParcelableArrayListExtra("SelItemData_KeyValue");
        if (picked != null) {
            for (Parcelable item : picked) {
                // Items that are not URIs are skipped.
                if (item instanceof Uri) {
                    uris.add((Uri) item);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> addresses = new ArrayList<>();
        for (Uri uri : uris) {
            // Each URI is read with the e-mail projection, so a contact with several matching rows
            // gives several addresses.
            try (Cursor cursor = mContext.getContentResolver().query(uri, CONTACT_EMAIL_PROJECTION, null, null,
                    null)) {
                while (cursor != null && cursor.moveToNext()) {
                    String email = cursor.getString(0);
                    if (!TextUtils.isEmpty(email)) {
                        // Each address is written as an RFC 822 token with the display name, in
                        // the name-and-angle-bracket form.
                        addresses.add(new Rfc822Token(cursor.getString(1), email, null).toString());
                    }
                }
            } catch (IllegalArgumentException | SecurityException e) {
                // A URI that cannot be read is skipped, and the other contacts are still added.
                Log.warning(TAG, "the picked contact can't be read");
            }
        }
        // Called even when no address was found.
        mView.addAttendees(addresses);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result ends the pause set when another screen was opened, so leaving from now on may
        // save again.
        mSaveOnDetach = true;
        if (mView == null) {
            return;
        }
        // The customisation hook sees every result, cancelled ones included, before the checks
        // below.
        mView.getCust().onActivityResultCust(mContext, requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == EditEventView.REQUEST_CODE_RECURRENCE) {
            mView.setRrule(IntentUtils.getStringExtra(data, RecurrencePickerActivity.RECURRENCE_RESULT));
        } else if (requestCode == MapUtils.LOCATION_REQUEST) {
            mView.setLocation(IntentUtils.getStringExtra(data, MapUtils.LOCATION_ADDRESS),
                    IntentUtils.getDoubleExtra(data, MapUtils.LATITUDE, MapUtils.INVALID_LATLON_VALUE),
                    IntentUtils.getDoubleExtra(data, MapUtils.LONGITUDE, MapUtils.INVALID_LATLON_VALUE));
        } else if (requestCode == EditEventView.REQUEST_CODE_ADD_CONTACTS) {
            // Without the contacts permission the picked contacts cannot be read. The permission
            // is asked for with request 15 instead, and this result's data is not used here.
            if (CompatUtils.hasPermission(mContext, Manifest.permission.READ_CONTACTS)) {
                updateAttendeesList(data);
            } else {
                CompatUtils.getPermissionsBySystem(mContext, new String[] {Manifest.permission.READ_CONTACTS},
                        PERMISSION_REQUEST_PICKED_CONTACTS);
            }
        }
    }

    /**
     * The host calls this after a configuration change.
     */
    public void onConfigurationChanged() {
        if (mContext != null && mView != null) {
            CalendarNotchUtils.setCardViewOnNotch(mContext, getView() == null ? null
                    : getView().findViewById(R.id.edit_event_layout));
        }
        if (mOnSaveStatusChangeListener != null) {
            // Repeats the last status so the re-laid-out save button matches it.
            mOnSaveStatusChangeListener.onSaveStatusChanged(isNeedSaveStatus());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the listener hears the stored status.
        if (!hidden && mOnSaveStatusChangeListener != null) {
            mOnSaveStatusChangeListener.onSaveStatusChanged(isNeedSaveStatus());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mSaveEventMode = 1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model is kept only when prepareForSave succeeds.
        if (mView != null && mView.prepareForSave()) {
            outState.putSerializable(BUNDLE_KEY_MODEL, mModel);
        }
        outState.putInt(BUNDLE_KEY_EDIT_STATE, mModification);
        // Only the event's id and times are kept, as plain numbers; a re-created fragment has no
        // mEvent and reads them from this bundle.
        if (mEventBundle == null && mEvent != null) {
            mEventBundle = new EventBundle();
            mEventBundle.mId = mEvent.getId();
            if (mEvent.hasStartTime()) {
                mEventBundle.mStart = mEvent.getStartTime().toMillis(true);
            }
            if (mEvent.hasEndTime()) {
                mEventBundle.mEnd = mEvent.getEndTime().toMillis(true);
            }
        }
        outState.putSerializable(BUNDLE_KEY_EVENT, mEventBundle);
        outState.putBoolean(BUNDLE_KEY_EDIT_ON_LAUNCH, mIsShowModifyDialogOnLaunch);
        outState.putBoolean(BUNDLE_KEY_READ_ONLY, mIsReadOnly);
    }

    @Override
    public void onDestroyView() {
        if (mView != null) {
            mView.onDestroy();
        }
        if (mFixInputControl != null) {
            mFixInputControl.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        // Pending queries of all four tokens are cancelled, so their replies do not fill a model
        // after the fragment is gone.
        if (mHandler != null) {
            mHandler.cancelOperation(TOKEN_EVENT);
            mHandler.cancelOperation(TOKEN_ATTENDEES);
            mHandler.cancelOperation(TOKEN_REMINDERS);
            mHandler.cancelOperation(TOKEN_CALENDARS);
        }
        CalendarController.removeInstance(mContext);
        super.onDestroy();
    }

    /**
     * The id and times of the event, kept across a re-creation of the fragment.
     */
    private static class EventBundle implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * -1 marks a missing value, as in startQuery.
         */
        long mId = -1;

        long mStart = -1;

        long mEnd = -1;
    }

    /**
     * Ends the editing: saves when asked and closes the screen with the saved times as result.
     */
    class Done implements EditEventHelper.EditDoneRunnable {
        /**
         * Bits of the done code: 1 closes, 2 saves, and 3 does both.
         */
        static final int EXIT = 1;

        static final int SAVE = 1 << 1;

        /**
         * -1 until setDoneCode is called.
         */
        private int mCode = -1;

        @Override
        public void setDoneCode(int code) {
            mCode = code;
        }

        @Override
        public void run() {
            // Turned off first so no save on detach repeats this one.
            mSaveOnDetach = false;
            // No choice means the whole series.
            if (mModification == EditEventHelper.MODIFY_UNINITIALIZED) {
                mModification = EditEventHelper.MODIFY_ALL;
            }
            // Saves only an event the user may change or respond to, whose view can fill the
            // model, and that is not an empty new event.
            if ((mCode & SAVE) != 0 && mModel != null && mView != null
                    && (EditEventHelper.canRespond(mModel) || EditEventHelper.canModifyEvent(mModel))
                    && mView.prepareForSave() && !isEmptyNewEvent()) {
                mHelper.saveEvent(mModel, mOriginalModel, mModification, mSaveEventMode);
            }
            if ((mCode & EXIT) != 0) {
                Activity activity = getActivity();
                if (activity != null && mModel != null) {
                    // The result carries the model's start and end for the caller.
                    Intent result = new Intent(activity, EventInfoActivity.class);
                    result.putExtra(EditEventImportantFragment.RESULT_KEY_START_TIME, mModel.mStart);
                    result.putExtra(EditEventImportantFragment.RESULT_KEY_END_TIME, mModel.mEnd);
                    activity.setResult(Activity.RESULT_OK, result);
                }
                // Closes even when no result could be set.
                HwUtils.safeFinishActivity(activity, TAG);
            }
            hideKeyboard(0);
        }
    }

    /**
     * Receives the replies of the asynchronous queries and routes them by token; each handler ends
     * by clearing its bit through setModelIfDone.
     */
    private class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor == null) {
                return;
            }
            Activity activity = getActivity();
            // A reply that arrives once the screen is closing is dropped, but its cursor is still
            // closed.
            if (activity == null || activity.isFinishing()) {
                cursor.close();
                return;
            }
            try {
                switch (token) {
                    case TOKEN_EVENT:
                        onQueryEvent(cursor);
                        break;
                    case TOKEN_ATTENDEES:
                        onQueryAttendees(cursor);
                        break;
                    case TOKEN_REMINDERS:
                        onQueryReminders(cursor);
                        break;
                    case TOKEN_CALENDARS:
                        onQueryCalendars(cursor);
                        break;
                    default:
                        break;
                }
            } finally {
                // Closed on every path after handling; onQueryCalendars keeps a copy, not the
                // cursor itself.
                cursor.close();
            }
        }

        /**
         * An event that is gone closes the editor. Otherwise both models are read from the row;
         * the original is what a save compares with.
         */
        private void onQueryEvent(Cursor cursor) {
            if (cursor.getCount() == 0) {
                mOnDone.setDoneCode(Done.EXIT);
                mSaveOnDetach = false;
                mOnDone.run();
                return;
            }
            // The same row fills both models; mOriginalModel is not edited afterwards.
            mOriginalModel = new CalendarEventModel();
            EditEventHelper.setModelFromCursor(mOriginalModel, cursor, mContext);
            EditEventHelper.setModelFromCursor(mModel, cursor, mContext);
            mOriginalModel.mUri = mUri.toString();
            mModel.mUri = mUri.toString();
            // The instance opened: the whole event when no instance times were given.
            if (mBegin <= 0) {
                mBegin = mOriginalModel.mStart;
            }
            if (mEnd <= 0) {
                // A row with no end falls back to its duration, e.g. PT1H gives begin plus one
                // hour.
                mEnd = mOriginalModel.mEnd > 0 ? mOriginalModel.mEnd : endFromDuration(mBegin, mOriginalModel.mDuration);
            }
            mModel.mOriginalStart = mBegin;
            mModel.mOriginalEnd = mEnd;
            mModel.mStart = mBegin;
            mModel.mEnd = mEnd;
            // True when the opened instance starts where the series starts.
            mModel.mIsFirstEventInSeries = mBegin == mOriginalModel.mStart;
            String[] args = {Long.toString(mModel.mId)};
            // The attendee and reminder queries run only when the row says such data exists;
            // otherwise their bits are cleared at once.
            if (mModel.mIsHasAttendeeData) {
                startQuery(TOKEN_ATTENDEES, null, CalendarContract.Attendees.CONTENT_URI,
                        EditEventHelper.ATTENDEES_PROJECTIONS, EditEventHelper.ATTENDEES_WHERE, args, null);
            } else {
                setModelIfDone(TOKEN_ATTENDEES);
            }
            if (mModel.mIsHasAlarm) {
                startQuery(TOKEN_REMINDERS, null, CalendarContract.Reminders.CONTENT_URI,
                        EditEventHelper.REMINDERS_PROJECTIONS, EditEventHelper.REMINDERS_WHERE, args, null);
            } else {
                setModelIfDone(TOKEN_REMINDERS);
            }
            // The calendar query always runs, selected by the event's calendar id.
            startQuery(TOKEN_CALENDARS, null, CalendarContract.Calendars.CONTENT_URI,
                    mHelper.getCalendarsProjections(), EditEventHelper.CALENDARS_WHERE,
                    new String[] {Long.toString(mModel.mCalendarId)}, null);
            setModelIfDone(TOKEN_EVENT);
        }

        /**
         * A repeating event keeps a duration instead of an end.
         */
        private long endFromDuration(long begin, String duration) {
            if (!TextUtils.isEmpty(duration)) {
                try {
                    Duration parsed = new Duration();
                    // A malformed duration is logged and the default end is used instead.
                    parsed.parse(duration);
                    return begin + parsed.getMillis();
                } catch (DateException e) {
                    Log.warning(TAG, "bad duration " + duration);
                }
            }
            return mHelper.constructDefaultEndTime(begin);
        }

        /**
         * The organizer and the calendar owner's own row are kept apart from the guests.
         */
        private void onQueryAttendees(Cursor cursor) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(EditEventHelper.ATTENDEES_INDEX_NAME);
                String email = cursor.getString(EditEventHelper.ATTENDEES_INDEX_EMAIL);
                int status = cursor.getInt(EditEventHelper.ATTENDEES_INDEX_STATUS);
                int relationship = cursor.getInt(EditEventHelper.ATTENDEES_INDEX_RELATIONSHIP);
                // The organizer row sets the organizer, its shown name (the address when it has no
                // name) and whether the owner account is the organizer, compared ignoring case.
                if (relationship == CalendarContract.Attendees.RELATIONSHIP_ORGANIZER && email != null) {
                    mModel.mOrganizer = email;
                    mModel.mOrganizerDisplayName = TextUtils.isEmpty(name) ? email : name;
                    mModel.mIsOrganizer = email.equalsIgnoreCase(mModel.mOwnerAccount);
                    mOriginalModel.mOrganizer = mModel.mOrganizer;
                    mOriginalModel.mOrganizerDisplayName = mModel.mOrganizerDisplayName;
                    mOriginalModel.mIsOrganizer = mModel.mIsOrganizer;
                }
                // The owner's own row supplies its attendee id and response status and is not
                // added to the guests.
                if (email != null && email.equalsIgnoreCase(mModel.mOwnerAccount)) {
                    int id = cursor.getInt(EditEventHelper.ATTENDEES_INDEX_ID);
                    mModel.mOwnerAttendeeId = id;
                    mModel.mSelfAttendeeStatus = status;
                    mOriginalModel.mOwnerAttendeeId = id;
                    mOriginalModel.mSelfAttendeeStatus = status;
                    continue;
                }
                CalendarEventModel.Attendee attendee = new CalendarEventModel.Attendee(name, email);
                attendee.mStatus = status;
                // Optional attendees go to their own list; every other type goes to the main list.
                if (cursor.getInt(EditEventHelper.ATTENDEES_INDEX_TYPE) == CalendarContract.Attendees.TYPE_OPTIONAL) {
                    mModel.addOptionalAttendee(attendee);
                    mOriginalModel.addOptionalAttendee(attendee);
                } else {
                    mModel.addAttendee(attendee);
                    mOriginalModel.addAttendee(attendee);
                }
            }
            setModelIfDone(TOKEN_ATTENDEES);
        }

        private void onQueryReminders(Cursor cursor) {
            while (cursor.moveToNext()) {
                CalendarEventModel.ReminderEntry entry = CalendarEventModel.ReminderEntry.valueOf(
                        cursor.getInt(EditEventHelper.REMINDERS_INDEX_MINUTES),
                        cursor.getInt(EditEventHelper.REMINDERS_INDEX_METHOD));
                // A pair that is already present, by ReminderEntry's equality, is added only once.
                // The check uses mModel's list, so both lists get the same entries.
                if (!mModel.mReminders.contains(entry)) {
                    mModel.mReminders.add(entry);
                    mOriginalModel.mReminders.add(entry);
                }
            }
            // Both lists are sorted in ReminderEntry's natural order.
            Collections.sort(mModel.mReminders);
            Collections.sort(mOriginalModel.mReminders);
            setModelIfDone(TOKEN_REMINDERS);
        }

        private void onQueryCalendars(Cursor cursor) {
            if (mIsNewEvent) {
                // A new event keeps a copy in memory, because the cursor is closed after this
                // callback returns.
                mCalendarsCursor = Utils.matrixCursorFromCursor(cursor);
            } else {
                // An existing event reads its calendar's fields into both models.
                EditEventHelper.setModelFromCalendarCursor(mModel, cursor);
                EditEventHelper.setModelFromCalendarCursor(mOriginalModel, cursor);
            }
            setModelIfDone(TOKEN_CALENDARS);
        }
    }
}
