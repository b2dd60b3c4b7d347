/*
 * Binds the model of an important day to the editor's fields and writes the user's changes back
 * into it. The constructor finds the widgets and wires their listeners. setModel fills the widgets
 * with mIsBinding set, so their change listeners stay quiet, and copies the day, the repeat choice
 * and the reminders into working fields. The date, repeat, reminder and calendar dialogs then
 * change only those working fields and notify the listener. prepareForSave copies everything back:
 * the day is always saved all day, in UTC, one day long, with a solar or lunar yearly rule when
 * repeating. mDay stays null until setModel or restoreOriginalTime sets it, and the methods that
 * need it return early while it is null.
 */
package com.android.calendar.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.util.CustTime;
import com.huawei.calendar.fa.CardUtils;
import com.huawei.uikit.hwdatepicker.widget.HwDatePickerDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * The fields of an important day (a birthday, an anniversary, a day counted down to): title,
 * date, solar or lunar calendar, yearly repeat, reminders, calendar, description and whether a
 * card goes on the home screen. An important day is always all day.
 */
public class EditEventImportantView implements View.OnClickListener {
    private static final String TAG = "EditEventImportantView";

    /**
     * The only zone used here: mDay is kept at midnight in it, and prepareForSave writes it as the
     * model's zone.
     */
    private static final String UTC = "UTC";

    /**
     * The default type of an important day; type 1 (an anniversary) always repeats yearly.
     */
    private static final int DEFAULT_IMPORTANT_TYPE = 2;

    private static final int ANNIVERSARY_TYPE = 1;

    /**
     * The repeat choices, in the order of R.array.edit_important_repeat_choices.
     */
    private static final int REPEAT_NONE = 0;

    private static final int REPEAT_YEARLY = 1;

    /**
     * The values getSaveDialogType returns.
     */
    private static final int SAVE_DIALOG_NONE = 0;

    private static final int SAVE_DIALOG_DATE = 1;

    /**
     * The title's trimmed length decides isEmptyImportantEvent and so the save button state.
     */
    public TextView mTitleTextView;

    public TextView mDescriptionTextView;

    /**
     * Whether the title allows a save.
     */
    public boolean mIsSetSaveButtonStatus;

    /**
     * An index into R.array.edit_important_repeat_choices, so it must stay REPEAT_NONE or
     * REPEAT_YEARLY; setModel and the repeat dialog set it.
     */
    public int mRepeatsSelectPosition = REPEAT_NONE;

    /**
     * -1 while there is no calendar cursor or it has no rows; otherwise a row of mCalendarsCursor.
     */
    public int mCalendarCursorPosition = -1;

    private final Activity mActivity;

    private final View mView;

    private final boolean mIsNewEvent;

    private final TextView mDateButton;

    private final CompoundButton mLunarSwitch;

    private final TextView mRepeatButton;

    private final TextView mCalendarsButton;

    private final CompoundButton mAddCardSwitch;

    private final LinearLayout mRemindersContainer;

    /**
     * The working copy of the reminders; the reminder dialogs edit it in place, and only
     * prepareForSave copies it into the model.
     */
    private final ArrayList<CalendarEventModel.ReminderEntry> mReminders = new ArrayList<>();

    private ArrayList<CalendarEventModel.ReminderEntry> mEventReminders;

    private CalendarEventModel mModel;

    private EditEventListener mListener;

    private MatrixCursor mCalendarsCursor;

    /**
     * Compared with MODIFY_SELECTED in prepareForSave to decide whether a repeat rule is written.
     */
    private int mModification;

    /**
     * The day, at midnight UTC.
     */
    private CustTime mDay;

    /**
     * True while setModel fills the widgets, because setText and setChecked fire the listeners
     * below and would otherwise report the binding as a user edit.
     */
    private boolean mIsBinding;

    /**
     * Kept so that getSaveDialogType can ask whether it is showing and cleanUpView can dismiss it.
     */
    private HwDatePickerDialog mDatePickerDialog;

    /**
     * The last repeat, reminder or calendar dialog opened, dismissed by cleanUpView.
     */
    private AlertDialog mDialog;

    /**
     * Told when the user changes a field.
     */
    public interface EditEventListener {
        void onEditEventInfoChanged();
    }

    /**
     * Finds the fields in the layout.
     *
     * @param activity the editor
     * @param view the layout
     * @param done the end of the editing
     * @param isNewEvent whether a new important day is made
     * @param intent the editor's intent, may be null
     */
    public EditEventImportantView(Activity activity, View view, EditEventHelper.EditDoneRunnable done,
            boolean isNewEvent, Intent intent) {
        mActivity = activity;
        mView = view;
        mIsNewEvent = isNewEvent;
        mTitleTextView = view.findViewById(R.id.title);
        mDescriptionTextView = view.findViewById(R.id.description);
        mDateButton = view.findViewById(R.id.important_date);
        mLunarSwitch = view.findViewById(R.id.important_lunar);
        mRepeatButton = view.findViewById(R.id.repeat_button);
        mCalendarsButton = view.findViewById(R.id.calendars_button);
        mAddCardSwitch = view.findViewById(R.id.important_add_card);
        mRemindersContainer = view.findViewById(R.id.reminder_items_container);
        // One watcher serves both the title and the description; it reports any finished edit.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyEditEventListener();
            }
        };
        mTitleTextView.addTextChangedListener(watcher);
        mDescriptionTextView.addTextChangedListener(watcher);
        // The same mDay is shown either as lunar or as Gregorian text, so the date label is
        // redrawn on every toggle.
        mLunarSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            updateDateView();
            notifyEditEventListener();
        });
        mAddCardSwitch.setOnCheckedChangeListener((button, isChecked) -> notifyEditEventListener());
        // The card switch appears only for a new important day, and only when CardUtils reports
        // that the system supports it.
        mAddCardSwitch.setVisibility(isNewEvent && CardUtils.isSystemAndLauncherSupportFaCardAbility()
                ? View.VISIBLE : View.GONE);
        mDateButton.setOnClickListener(this);
        mRepeatButton.setOnClickListener(this);
        mCalendarsButton.setOnClickListener(this);
        view.findViewById(R.id.reminder_add).setOnClickListener(this);
    }

    public void setEditEventListener(EditEventListener listener) {
        mListener = listener;
    }

    /**
     * Stays silent until a listener is set and a model is bound, and while setModel is binding.
     */
    public void notifyEditEventListener() {
        if (mListener != null && !mIsBinding && mModel != null) {
            mListener.onEditEventInfoChanged();
        }
    }

    /**
     * The reminders a caller gave for a new important day, used instead of the default ones.
     */
    public void setEventReminders(ArrayList<CalendarEventModel.ReminderEntry> reminders) {
        mEventReminders = reminders;
    }

    public void setModification(int modification) {
        mModification = modification;
        // When only the selected instance is modified, prepareForSave writes no rule, so the
        // repeat choice cannot be changed.
        mRepeatButton.setEnabled(modification != EditEventHelper.MODIFY_SELECTED);
    }

    /**
     * Shows the model; null only drops the one shown.
     */
    public void setModel(CalendarEventModel model) {
        // Stored before the null check, so a null model makes prepareForSave return false and
        // silences the listener.
        mModel = model;
        if (model == null) {
            return;
        }
        mIsBinding = true;
        // A type of zero or less becomes the default type 2.
        if (model.mImportantEventType <= 0) {
            model.mImportantEventType = DEFAULT_IMPORTANT_TYPE;
        }
        mTitleTextView.setText(model.mTitle);
        mDescriptionTextView.setText(model.mDescription);
        // A calendar value of 1 means lunar; prepareForSave writes the same encoding back.
        mLunarSwitch.setChecked(model.mEventCalendar == 1);
        mAddCardSwitch.setChecked(model.mIsAddCardToDesktop);
        // The start instant is read in UTC and cut to 00:00:00.000 of that UTC day, so a start at
        // 15:30 UTC becomes midnight UTC of the same date.
        mDay = new CustTime(UTC);
        mDay.set(model.mStart);
        mDay.setHour(0);
        mDay.setMinute(0);
        mDay.setSecond(0);
        mDay.setMillsecond(0);
        // An empty rule on a type other than 1 gives REPEAT_NONE; any rule, or type 1 even without
        // a rule, gives REPEAT_YEARLY.
        mRepeatsSelectPosition = TextUtils.isEmpty(model.mRrule) && model.mImportantEventType != ANNIVERSARY_TYPE
                ? REPEAT_NONE : REPEAT_YEARLY;
        mReminders.clear();
        // Reminders supplied through setEventReminders win only for a new important day; an
        // existing one keeps the model's own.
        if (mIsNewEvent && mEventReminders != null) {
            mReminders.addAll(mEventReminders);
        } else {
            mReminders.addAll(model.mReminders);
        }
        // The calendar can be chosen only for a day that is not stored yet, that is, one with no
        // URI.
        mCalendarsButton.setEnabled(model.mUri == null);
        setCalendarButtonDisplayName();
        updateDateView();
        updateRepeatView();
        updateReminderViews();
        // Computed while mIsBinding is still true, so the listener is not told.
        mIsSetSaveButtonStatus = !isEmptyImportantEvent();
        mIsBinding = false;
    }

    /**
     * The calendars a new important day may go into; the first one is chosen.
     *
     * @return whether one can be chosen, through calendarsItemSelected
     */
    public boolean setCalendarsCursor(MatrixCursor cursor, boolean isResumed, boolean isFirst) {
        // The cursor is stored even when empty, so the calendar dialog always sees the latest one.
        mCalendarsCursor = cursor;
        if (cursor == null || cursor.getCount() == 0) {
            mCalendarCursorPosition = -1;
            return false;
        }
        // The previous choice survives a new cursor unless this is the first one or the position
        // no longer fits; for example, position 3 with two rows becomes 0. The model's calendar
        // fields are filled in only by calendarsItemSelected.
        if (isFirst || mCalendarCursorPosition < 0 || mCalendarCursorPosition >= cursor.getCount()) {
            mCalendarCursorPosition = 0;
        }
        return true;
    }

    /**
     * Puts the calendar at the position into a new important day.
     */
    public void calendarsItemSelected(int position) {
        // moveToPosition fails for a position outside the cursor, and then nothing changes.
        if (mCalendarsCursor == null || !mCalendarsCursor.moveToPosition(position)) {
            return;
        }
        mCalendarCursorPosition = position;
        // A stored day keeps its calendar; only the button text is refreshed.
        if (mModel != null && mModel.mUri == null) {
            mModel.mCalendarId = mCalendarsCursor.getInt(EditEventHelper.CALENDARS_INDEX_ID);
            mModel.mCalendarDisplayName = mCalendarsCursor.getString(EditEventHelper.CALENDARS_INDEX_DISPLAY_NAME);
            mModel.mOwnerAccount = mCalendarsCursor.getString(EditEventHelper.CALENDARS_INDEX_OWNER_ACCOUNT);
            // A new day is organized by the owner of the chosen calendar.
            mModel.mOrganizer = mModel.mOwnerAccount;
            mModel.mIsOrganizer = true;
            mModel.mCalendarAccessLevel = mCalendarsCursor.getInt(EditEventHelper.CALENDARS_INDEX_ACCESS_LEVEL);
            mModel.mCalendarMaxReminders = mCalendarsCursor.getInt(EditEventHelper.CALENDARS_INDEX_MAX_REMINDERS);
            mModel.mAccountType = mCalendarsCursor.getString(EditEventHelper.CALENDARS_INDEX_ACCOUNT_TYPE);
        }
        setCalendarButtonDisplayName();
        notifyEditEventListener();
    }

    /**
     * Shows the name of the calendar again, as after an account change.
     */
    public void setCalendarButtonDisplayName() {
        if (mModel != null && mModel.mCalendarDisplayName != null) {
            mCalendarsButton.setText(mModel.mCalendarDisplayName);
        }
    }

    public boolean prepareForSave() {
        return prepareForSave(false);
    }

    /**
     * Writes the fields into the model.
     *
     * @param isPreCheck whether this only decides if the save button is on
     * @return false when there is nothing to save into
     */
    public boolean prepareForSave(boolean isPreCheck) {
        // Nothing is written before setModel, or while no day is known.
        if (mModel == null || mDay == null) {
            return false;
        }
        mModel.mTitle = mTitleTextView.getText().toString();
        mModel.mDescription = mDescriptionTextView.getText().toString();
        mModel.mIsAllDay = true;
        mModel.mTimezone = UTC;
        // The end is exactly one day after the start: a start of 0 ms gives an end of 86,400,000
        // ms.
        mModel.mStart = mDay.toMillis(true);
        mModel.mEnd = mModel.mStart + DateUtils.DAY_IN_MILLIS;
        mModel.mEventCalendar = mLunarSwitch.isChecked() ? 1 : 0;
        mModel.mIsAddCardToDesktop = mAddCardSwitch.isChecked();
        // Saving a single instance drops the rule; otherwise REPEAT_NONE clears it and
        // REPEAT_YEARLY builds one.
        if (mModification != EditEventHelper.MODIFY_SELECTED) {
            mModel.mRrule = mRepeatsSelectPosition == REPEAT_NONE ? null : yearlyRule();
        } else {
            mModel.mRrule = null;
        }
        mModel.mReminders.clear();
        mModel.mReminders.addAll(mReminders);
        // The alarm flag follows whether any reminder is left.
        mModel.mIsHasAlarm = !mReminders.isEmpty();
        mIsSetSaveButtonStatus = !isEmptyImportantEvent();
        return true;
    }

    /**
     * A solar or lunar yearly rule on the day.
     */
    private String yearlyRule() {
        // A scratch model carries the start and zone into updateRecurrenceRule, which writes its
        // mRrule; the call is made as all day and with no previous rule.
        CalendarEventModel rule = new CalendarEventModel();
        rule.mStart = mDay.toMillis(true);
        rule.mTimezone = UTC;
        int selection = mLunarSwitch.isChecked() ? EditEventHelper.REPEATS_LUNAR_YEARLY : EditEventHelper.REPEATS_YEARLY;
        EditEventHelper.updateRecurrenceRule(true, selection, EditEventHelper.DOES_NOT_REPEAT, rule, null,
                Utils.getFirstDayOfWeek(mActivity), null, mActivity);
        return rule.mRrule;
    }

    public boolean isEmptyImportantEvent() {
        // A title of only spaces counts as empty.
        return TextUtils.getTrimmedLength(mTitleTextView.getText()) == 0;
    }

    /**
     * Drops the spaces around the title before it is returned to the caller.
     */
    public void resetEventTitle() {
        mTitleTextView.setText(mTitleTextView.getText().toString().trim());
    }

    /**
     * Puts the day back to the one the editor was opened on, when none is shown.
     */
    public void restoreOriginalTime(boolean isAllDay, long begin, long end, String timeZone) {
        // Acts only when a model is bound but no day is known yet and begin is positive. The
        // calendar date is read in the given zone, or in UTC if none is given, and rebuilt at
        // midnight UTC, so the day shown is the zone's date and not the UTC date of the instant.
        if (mModel != null && mDay == null && begin > 0) {
            CustTime local = new CustTime(TextUtils.isEmpty(timeZone) ? UTC : timeZone);
            local.set(begin);
            mDay = new CustTime(UTC);
            // The arguments run second, minute, hour, day, month, year, as in the date picker
            // callback below.
            mDay.set(0, 0, 0, local.getMonthDay(), local.getMonth(), local.getYear());
            mDay.normalize(true);
            updateDateView();
        }
    }

    private void updateDateView() {
        if (mDay == null) {
            return;
        }
        // mDay is at midnight UTC, so FORMAT_UTC keeps the printed date from moving to the
        // previous day in zones west of UTC.
        long millis = mDay.toMillis(true);
        if (mLunarSwitch.isChecked()) {
            LunarCalendar lunar = new LunarCalendar(mActivity);
            // The month is passed as month + 1, since mDay's months are zero based, the same as
            // GregorianCalendar's in showDatePicker.
            lunar.setLunarDate(mDay.getYear(), mDay.getMonth() + 1, mDay.getMonthDay());
            mDateButton.setText(lunar.getChineseSimpleInfo());
        } else {
            mDateButton.setText(Utils.formatDateRange(mActivity, millis, millis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_UTC));
        }
    }

    private void updateRepeatView() {
        String[] choices = mActivity.getResources().getStringArray(R.array.edit_important_repeat_choices);
        // The position indexes the choices array directly.
        mRepeatButton.setText(choices[mRepeatsSelectPosition]);
        // Type 1 always repeats yearly, so its repeat button is hidden.
        mRepeatButton.setVisibility(mModel != null && mModel.mImportantEventType == ANNIVERSARY_TYPE
                ? View.GONE : View.VISIBLE);
    }

    private void updateReminderViews() {
        // The rows are rebuilt from mReminders; the callback redraws them and notifies after an
        // edit.
        EventViewUtils.showReminders(mActivity, mRemindersContainer, mReminders, this::onRemindersChanged);
    }

    private void onRemindersChanged() {
        updateReminderViews();
        notifyEditEventListener();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.important_date) {
            showDatePicker();
        } else if (id == R.id.repeat_button) {
            // The dialog preselects the current choice and closes as soon as one is picked.
            mDialog = new AlertDialog.Builder(mActivity)
                    .setSingleChoiceItems(R.array.edit_important_repeat_choices, mRepeatsSelectPosition,
                            (dialog, which) -> {
                                mRepeatsSelectPosition = which;
                                updateRepeatView();
                                notifyEditEventListener();
                                dialog.dismiss();
                            }).create();
            mDialog.show();
        } else if (id == R.id.reminder_add) {
            // Kept in mDialog so that cleanUpView can close it.
            mDialog = EventViewUtils.showAddReminderDialog(mActivity, mReminders, this::onRemindersChanged);
        } else if (id == R.id.calendars_button) {
            mDialog = EventViewUtils.showCalendarsDialog(mActivity, mCalendarsCursor, mCalendarCursorPosition,
                    this::calendarsItemSelected);
        } else {
            Log.info(TAG, "onClick: no such view");
        }
    }

    private void showDatePicker() {
        if (mDay == null) {
            return;
        }
        // GregorianCalendar also takes a zero-based month, so mDay's fields pass straight through.
        GregorianCalendar day = new GregorianCalendar(mDay.getYear(), mDay.getMonth(), mDay.getMonthDay());
        mDatePickerDialog = new HwDatePickerDialog(mActivity, 0, new HwDatePickerDialog.OnButtonClickCallback() {
            @Override
            public void onPositiveButtonClick(DatePicker picker) {
                // The picked date is set at 00:00:00 in UTC, keeping mDay's midnight rule.
                mDay.set(0, 0, 0, picker.getDayOfMonth(), picker.getMonth(), picker.getYear());
                mDay.normalize(true);
                updateDateView();
                notifyEditEventListener();
            }

            @Override
            public void onNegativeButtonClick(DatePicker picker) {
            }
        }, day);
        mDatePickerDialog.show();
    }

    /**
     * Which dialog is open, kept across a re-creation: 1 the date picker, else 0.
     */
    public int getSaveDialogType() {
        // Only the date picker is reported; any other open dialog gives SAVE_DIALOG_NONE.
        return mDatePickerDialog != null && mDatePickerDialog.isShowing() ? SAVE_DIALOG_DATE : SAVE_DIALOG_NONE;
    }

    public void handleConfigurationChanged() {
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            // Only a showing date picker is refreshed.
            mDatePickerDialog.refreshDialog();
        }
    }

    public void onConfigurationChanged() {
        updateDateView();
        updateReminderViews();
    }

    public void onResume() {
        setCalendarButtonDisplayName();
    }

    /**
     * Closes the dialogs.
     */
    public void cleanUpView() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // The picker reference is kept after dismissal, so getSaveDialogType still sees it and
        // reports it as not showing.
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
        }
    }

    public void onDestroy() {
        cleanUpView();
        // The listener is dropped after the dialogs close, so any later change goes unreported.
        mListener = null;
    }
}
