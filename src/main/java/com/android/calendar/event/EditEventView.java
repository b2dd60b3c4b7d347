/*
 * Binds a calendar event model to the editor's widgets and writes the user's input back for
 * saving. setModel copies the model into working fields (start and end times, zone, rule,
 * reminders, coordinates) while mIsBinding keeps the listeners quiet. The pickers and dialogs
 * change only these fields, redraw the views and notify the EditEventListener. prepareForSave
 * hands them to fillModelFromUi, which fills the model. An all-day event is kept at midnight UTC,
 * with mEndTime holding its last day, and converted back to an end that falls on the next day. A
 * new event takes its calendar fields from the chosen row of the calendars cursor. Results of the
 * screens it starts come back through setRrule, setLocation and addAttendees.
 */
package com.android.calendar.event;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.EmailAddressAdapter;
import com.android.calendar.EventRecurrenceFormatter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.RecipientAdapter;
import com.android.calendar.Utils;
import com.android.calendar.ZoneGetter;
import com.android.calendar.chips.ChipsUtil;
import com.android.calendar.chips.RecipientEditTextView;
import com.android.calendar.recurrencepicker.RecurrencePickerActivity;
import com.android.calendar.util.CompatUtils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.MapUtils;
import com.android.calendarcommon2.EventRecurrence;
import com.android.common.Rfc822Validator;
import com.huawei.cust.HwCustUtils;
import com.huawei.uikit.hwdateandtimepicker.widget.HwDateAndTimePicker;
import com.huawei.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog;
import com.huawei.uikit.hwdatepicker.widget.HwDatePickerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

/**
 * The fields of the event editor: title, location, calendar, all day, start and end, time zone,
 * repeat rule, reminders, attendees and description. It shows a model and writes what the user
 * entered back into it before a save.
 */
public class EditEventView implements View.OnClickListener {
    /**
     * Request codes of the screens the editor starts; the results come back through the
     * fragment's onActivityResult.
     */
    static final int REQUEST_CODE_RECURRENCE = 1101;

    /**
     * Request code for the contact picker started by startContactPicker.
     */
    static final int REQUEST_CODE_ADD_CONTACTS = 1103;

    /**
     * Permission requests that EditEventActivity answers.
     */
    static final int PERMISSION_CONTACTS_FOR_ATTENDEES = 6;

    /**
     * Asked for by onAddGuestClicked before it opens the contact picker.
     */
    static final int PERMISSION_CONTACTS_FOR_PICKER = 9;

    /**
     * Asked for by onLocationClicked before it opens the location picker.
     */
    static final int PERMISSION_LOCATION = 18;

    private static final String TAG = "EditEventView";

    private static final String UTC = "UTC";

    /**
     * The action codes that processKeyTouchEvent understands.
     */
    private static final int KEY_ACTION_DOWN = 1;

    private static final int KEY_ACTION_UP = 2;

    /**
     * The repeat choices, in the order of R.array.edit_event_repeat_choices.
     */
    private static final int[] REPEAT_CHOICES = {
        EditEventHelper.DOES_NOT_REPEAT,
        EditEventHelper.REPEATS_DAILY,
        EditEventHelper.REPEATS_WEEKLY_ON_DAY,
        EditEventHelper.REPEATS_MONTHLY_ON_DAY,
        EditEventHelper.REPEATS_YEARLY,
        EditEventHelper.REPEATS_CUSTOM
    };

    /**
     * Holds the guests as comma-separated addresses; fillModelFromUi parses them on every save.
     */
    public MultiAutoCompleteTextView mAttendeesList;

    public MultiAutoCompleteTextView mOptionalAttendeesList;

    public TextView mCalendarsButton;

    private final Activity mActivity;

    private final View mView;

    private final EditEventHelper.EditDoneRunnable mDone;

    /**
     * The customisation hooks for optional guests and end-time checks; the constructor always sets
     * it, so it is never null afterwards.
     */
    private final HwCustEditEventView mCust;

    /**
     * One validator serves both the guests field and the model's addAttendees call.
     */
    private final Rfc822Validator mEmailValidator = new Rfc822Validator(null);

    private final TextView mTitleTextView;

    private final TextView mLocationTextView;

    private final TextView mDescriptionTextView;

    private final CompoundButton mAllDayCheckBox;

    private final TextView mStartButton;

    private final TextView mEndButton;

    private final TextView mTimezoneButton;

    private final TextView mRepeatButton;

    private final LinearLayout mRemindersContainer;

    private CalendarEventModel mModel;

    private EditEventListener mListener;

    /**
     * Until setModification is called this is not MODIFY_SELECTED, so the rule is kept on save.
     */
    private int mModification = EditEventHelper.MODIFY_UNINITIALIZED;

    /**
     * Mirrors the all-day box; only setModel and setAllDay change it.
     */
    private boolean mIsAllDay;

    /**
     * The zone of a timed event; an all-day one is kept in UTC.
     */
    private String mTimezone;

    /**
     * Null until setModel runs; prepareForSave, setAllDay and updateTimeViews all check it.
     */
    private CustTime mStartTime;

    /**
     * For an all-day event, the last day (the model keeps the day after it).
     */
    private CustTime mEndTime;

    /**
     * The working rule, written into the model only on save and only when not saving a single
     * instance.
     */
    private String mRrule;

    private final ArrayList<CalendarEventModel.ReminderEntry> mReminders = new ArrayList<>();

    private Cursor mCalendarsCursor;

    /**
     * -1 when no calendar can be chosen; otherwise a row of mCalendarsCursor.
     */
    private int mCalendarPosition = -1;

    /**
     * Kept so dismissDialogs can close the pickers and the getters can hand them out.
     */
    private HwDatePickerDialog mGotoDatePickerDialog;

    private HwDateAndTimePickerDialog mNotFullDayDatePickerDialog;

    private AlertDialog mDialog;

    /**
     * Filled from the model or the location picker, and written back by fillModelFromUi.
     */
    private double mLatitude = MapUtils.INVALID_LATLON_VALUE;

    private double mLongitude = MapUtils.INVALID_LATLON_VALUE;

    private boolean mIsBinding;

    /**
     * Told when the user changes a field.
     */
    public interface EditEventListener {
        void onEditEventInfoChanged();
    }

    /**
     * Finds the fields in the editor's layout and sets them up.
     *
     * @param activity the editor
     * @param view the layout of the fields
     * @param done run by the keyboard's save shortcut
     */
    public EditEventView(Activity activity, View view, EditEventHelper.EditDoneRunnable done) {
        mActivity = activity;
        mView = view;
        mDone = done;
        // The default zone until a timed model brings its own.
        mTimezone = Utils.getTimeZone(activity, null);
        mTitleTextView = view.findViewById(R.id.title);
        mLocationTextView = view.findViewById(R.id.location);
        mDescriptionTextView = view.findViewById(R.id.description);
        mAllDayCheckBox = view.findViewById(R.id.is_all_day);
        mStartButton = view.findViewById(R.id.start_date_time);
        mEndButton = view.findViewById(R.id.end_date_time);
        mTimezoneButton = view.findViewById(R.id.timezone_button);
        mRepeatButton = view.findViewById(R.id.repeat_button);
        mRemindersContainer = view.findViewById(R.id.reminder_items_container);
        mCalendarsButton = view.findViewById(R.id.calendars_button);
        mAttendeesList = view.findViewById(R.id.attendees);
        mOptionalAttendeesList = view.findViewById(R.id.optionalattendees);

        Object cust = HwCustUtils.createObj(HwCustEditEventView.class);
        // The factory result is used only when it has the right type; otherwise the base class, so
        // mCust is never null.
        mCust = cust instanceof HwCustEditEventView ? (HwCustEditEventView) cust : new HwCustEditEventView();
        mCust.initCustView(activity, view);

        // Runs after mCust is set, since it hands the optional guests field to it.
        initAttendeesField();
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
        mLocationTextView.addTextChangedListener(watcher);
        mDescriptionTextView.addTextChangedListener(watcher);
        mAttendeesList.addTextChangedListener(watcher);
        // Skipped while binding, since setChecked in setModel would otherwise convert times that
        // are still being filled in.
        mAllDayCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
            if (!mIsBinding) {
                setAllDay(isChecked);
                notifyEditEventListener();
            }
        });
        mStartButton.setOnClickListener(this);
        mEndButton.setOnClickListener(this);
        mTimezoneButton.setOnClickListener(this);
        mRepeatButton.setOnClickListener(this);
        mCalendarsButton.setOnClickListener(this);
        view.findViewById(R.id.reminder_add).setOnClickListener(this);
        view.findViewById(R.id.location_icon).setOnClickListener(this);
        view.findViewById(R.id.addGuest).setOnClickListener(this);
        // Contacts permission is requested on focus so that suggestions can read contacts; the
        // activity handles the answer.
        mAttendeesList.setOnFocusChangeListener((field, hasFocus) -> {
            if (hasFocus && !CompatUtils.hasPermission(mActivity, Manifest.permission.READ_CONTACTS)) {
                CompatUtils.getPermissionsBySystem(mActivity, new String[] {Manifest.permission.READ_CONTACTS},
                        PERMISSION_CONTACTS_FOR_ATTENDEES);
            }
        });
    }

    /**
     * Chips with contact suggestions where the UI supports them, else plain addresses.
     */
    void initAttendeesField() {
        // An empty filter array handed to the optional-guest hook.
        InputFilter[] filters = new InputFilter[0];
        // Chips with contact suggestions are used only when ChipsUtil supports them and the field
        // really is a RecipientEditTextView.
        if (ChipsUtil.supportsChipsUi() && mAttendeesList instanceof RecipientEditTextView) {
            ((RecipientEditTextView) mAttendeesList).setAdapter(new RecipientAdapter(mActivity));
            ((RecipientEditTextView) mAttendeesList).setOnFocusListShrinkRecipients(false);
            ((RecipientEditTextView) mAttendeesList).setRemoveDuplicateChip(new RecipientsEditor() {
                @Override
                public boolean invalidRecipient(CharSequence sequence, boolean isExsitingChip) {
                    // An invalid address shows a toast with its text; the method still returns
                    // true.
                    Toast.makeText(mActivity, mActivity.getString(R.string.attendee_invalid_address, sequence),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }

                @Override
                public boolean compareRecipient(CharSequence sequence, CharSequence address, boolean isRemove) {
                    // Two chips count as duplicates when their addresses match regardless of case.
                    return sequence.toString().equalsIgnoreCase(String.valueOf(address));
                }

                @Override
                public void onRemovedDuplicateChip() {
                    // The field's text watcher tells the editor of the change.
                }

                @Override
                public boolean isFocusNext() {
                    return false;
                }
            });
        } else {
            mAttendeesList.setAdapter(new EmailAddressAdapter(mActivity));
        }
        // The tokenizer splits the comma-separated addresses, and the validator checks each token.
        mAttendeesList.setTokenizer(new Rfc822Tokenizer());
        mAttendeesList.setValidator(mEmailValidator);
        if (mOptionalAttendeesList instanceof RecipientEditTextView) {
            mCust.initMultiAutoCompleteOptionalTextView(mActivity, (RecipientEditTextView) mOptionalAttendeesList,
                    mEmailValidator, filters);
        }
    }

    public void setEditEventListener(EditEventListener listener) {
        mListener = listener;
    }

    /**
     * Stays silent until a listener is set and a model is bound, and while setModel is binding.
     */
    void notifyEditEventListener() {
        if (mListener != null && !mIsBinding && mModel != null) {
            mListener.onEditEventInfoChanged();
        }
    }

    public CalendarEventModel getModel() {
        return mModel;
    }

    public Rfc822Validator getEmailValidator() {
        return mEmailValidator;
    }

    public Time getStartTime() {
        // Returns null before setModel; otherwise a conversion of the working time.
        return mStartTime == null ? null : mStartTime.toTime();
    }

    public Time getEndTime() {
        return mEndTime == null ? null : mEndTime.toTime();
    }

    public HwDatePickerDialog getGotoDatePickerDialog() {
        return mGotoDatePickerDialog;
    }

    public HwDateAndTimePickerDialog getNotFullDayDatePickerDialog() {
        return mNotFullDayDatePickerDialog;
    }

    /**
     * Which instances a save changes. Only the whole event may change its repeat rule.
     */
    public void setModification(int modification) {
        mModification = modification;
        // A single-instance save drops the rule in fillModelFromUi, so the repeat button is
        // disabled.
        mRepeatButton.setEnabled(modification != EditEventHelper.MODIFY_SELECTED);
    }

    /**
     * Shows the model; a null model only drops the one shown.
     */
    public void setModel(CalendarEventModel model) {
        // Stored before the null check, so a null model makes prepareForSave return false and
        // silences the listener.
        mModel = model;
        if (model == null) {
            return;
        }
        mIsBinding = true;
        mTitleTextView.setText(model.mTitle);
        mLocationTextView.setText(model.mLocation);
        mDescriptionTextView.setText(model.mDescription);
        mLatitude = model.mLatitude;
        mLongitude = model.mLongitude;
        mIsAllDay = model.mIsAllDay;
        mAllDayCheckBox.setChecked(mIsAllDay);
        // An all-day event is read in UTC, and its end becomes the last day, not the day after. A
        // one-day event with start S and end S + 86,400,000 ms gets mEndTime = S, so both buttons
        // show the same date; the max keeps the end from falling before the start.
        if (mIsAllDay) {
            mStartTime = new CustTime(UTC);
            mStartTime.set(model.mStart);
            mEndTime = new CustTime(UTC);
            mEndTime.set(Math.max(model.mStart, model.mEnd - DateUtils.DAY_IN_MILLIS));
            // The zone goes back to the default, so that a later switch to timed uses the device
            // zone.
            mTimezone = Utils.getTimeZone(mActivity, null);
        } else {
            // A timed event uses the model's zone when it has one, and an end before the start is
            // raised to the start.
            if (!TextUtils.isEmpty(model.mTimezone)) {
                mTimezone = model.mTimezone;
            }
            mStartTime = new CustTime(mTimezone);
            mStartTime.set(model.mStart);
            mEndTime = new CustTime(mTimezone);
            mEndTime.set(Math.max(model.mStart, model.mEnd));
        }
        mRrule = model.mRrule;
        mReminders.clear();
        mReminders.addAll(model.mReminders);
        StringBuilder attendees = new StringBuilder();
        // Each guest becomes a name-and-address token followed by ", ", so the text ends with a
        // separator.
        for (CalendarEventModel.Attendee attendee : model.mAttendeesList.values()) {
            attendees.append(new Rfc822Token(attendee.mName, attendee.mEmail, null)).append(", ");
        }
        mAttendeesList.setText(attendees.toString());
        mCust.updateOptionalAttendees(model.mOptionalAttendeesList);
        // A model without a URI is a new event; only then can the calendar be changed, and its
        // name is set by setCalendarsCursor.
        boolean isNewEvent = model.mUri == null;
        mCalendarsButton.setEnabled(isNewEvent);
        if (!isNewEvent) {
            mCalendarsButton.setText(model.mCalendarDisplayName);
        }
        updateAttendeesVisibility();
        updateTimeViews();
        updateRepeatView();
        updateReminderViews();
        mIsBinding = false;
    }

    /**
     * The calendars a new event may go into. The default calendar of the settings is picked, else
     * the first one.
     *
     * @return false when there is none
     */
    public boolean setCalendarsCursor(Cursor cursor) {
        mCalendarsCursor = cursor;
        if (cursor == null || cursor.getCount() == 0) {
            mCalendarPosition = -1;
            return false;
        }
        int position = 0;
        // The default calendar preference is matched against each row's owner account. The first
        // match wins, position 0 is used when nothing matches, and the loop is skipped when there
        // is no preference.
        String defaultCalendar = Utils.getSharedPreference(mActivity, "preference_defaultCalendar", (String) null);
        for (int i = 0; i < cursor.getCount() && defaultCalendar != null; i++) {
            cursor.moveToPosition(i);
            if (defaultCalendar.equals(cursor.getString(EditEventHelper.CALENDARS_INDEX_OWNER_ACCOUNT))) {
                position = i;
                break;
            }
        }
        // selectCalendar also copies the row into a new event's model.
        selectCalendar(position);
        return true;
    }

    /**
     * Whether the calendar chosen for a new event is hidden, so that the event would not be shown.
     */
    boolean isSelectedCalendarHidden() {
        // Moves the shared cursor to the chosen row; a visible value of 0 means hidden.
        if (mCalendarsCursor == null || mCalendarPosition < 0 || !mCalendarsCursor.moveToPosition(mCalendarPosition)) {
            return false;
        }
        return mCalendarsCursor.getInt(EditEventHelper.CALENDARS_INDEX_VISIBLE) == 0;
    }

    long getSelectedCalendarId() {
        if (mCalendarsCursor == null || mCalendarPosition < 0 || !mCalendarsCursor.moveToPosition(mCalendarPosition)) {
            // -1 when no row is chosen or the cursor cannot reach it.
            return -1;
        }
        return mCalendarsCursor.getLong(EditEventHelper.CALENDARS_INDEX_ID);
    }

    private void selectCalendar(int position) {
        mCalendarPosition = position;
        // The position is recorded even if the row cannot be reached; then the button and model
        // stay as they were.
        if (!mCalendarsCursor.moveToPosition(position)) {
            return;
        }
        mCalendarsButton.setText(mCalendarsCursor.getString(EditEventHelper.CALENDARS_INDEX_DISPLAY_NAME));
        // An existing event keeps its calendar fields; only the button text changes.
        if (mModel != null && mModel.mUri == null) {
            fillCalendarFields(mModel);
            updateAttendeesVisibility();
        }
    }

    /**
     * Copies the chosen calendar into a new event's model.
     */
    private void fillCalendarFields(CalendarEventModel model) {
        // Reads the row at mCalendarPosition, moving the shared cursor there.
        Cursor cursor = mCalendarsCursor;
        if (cursor == null || mCalendarPosition < 0 || !cursor.moveToPosition(mCalendarPosition)) {
            return;
        }
        model.mCalendarId = cursor.getInt(EditEventHelper.CALENDARS_INDEX_ID);
        model.mCalendarDisplayName = cursor.getString(EditEventHelper.CALENDARS_INDEX_DISPLAY_NAME);
        model.mCalendarColor = cursor.getInt(EditEventHelper.CALENDARS_INDEX_COLOR);
        model.mOwnerAccount = cursor.getString(EditEventHelper.CALENDARS_INDEX_OWNER_ACCOUNT);
        model.mOrganizer = model.mOwnerAccount;
        model.mIsOrganizer = true;
        model.mCalendarAccessLevel = cursor.getInt(EditEventHelper.CALENDARS_INDEX_ACCESS_LEVEL);
        model.mCalendarMaxReminders = cursor.getInt(EditEventHelper.CALENDARS_INDEX_MAX_REMINDERS);
        model.mCalendarAllowedReminders = cursor.getString(EditEventHelper.CALENDARS_INDEX_ALLOWED_REMINDERS);
        model.mCalendarAllowedAttendeeTypes =
                cursor.getString(EditEventHelper.CALENDARS_INDEX_ALLOWED_ATTENDEE_TYPES);
        model.mAccountType = cursor.getString(EditEventHelper.CALENDARS_INDEX_ACCOUNT_TYPE);
    }

    /**
     * The phone's own calendar keeps no guests, so the guest fields are hidden for it.
     */
    private void updateAttendeesVisibility() {
        // The guest rows are hidden only when the owner account equals the literal "Phone".
        boolean isPhone = mModel != null && "Phone".equals(mModel.mOwnerAccount);
        int visibility = isPhone ? View.GONE : View.VISIBLE;
        mView.findViewById(R.id.add_attendees_row).setVisibility(visibility);
        mCust.custChangeOptionalAttendeeVisibility(visibility);
    }

    /**
     * Writes the fields into the model.
     *
     * @return false when there is no model to save
     */
    public boolean prepareForSave() {
        // False before setModel has supplied a model and times.
        if (mModel == null || mStartTime == null) {
            return false;
        }
        fillModelFromUi(mModel);
        return true;
    }

    private void fillModelFromUi(CalendarEventModel model) {
        model.mTitle = mTitleTextView.getText().toString();
        model.mLocation = mLocationTextView.getText().toString();
        model.mDescription = mDescriptionTextView.getText().toString();
        model.mLatitude = mLatitude;
        model.mLongitude = mLongitude;
        model.mIsAllDay = mIsAllDay;
        // An all-day event is saved at midnight UTC, with an end one day after its last day. Start
        // and end both on day D give mStart = D 00:00 and mEnd = D+1 00:00.
        if (mIsAllDay) {
            model.mTimezone = UTC;
            model.mStart = startOfDay(mStartTime);
            model.mEnd = startOfDay(mEndTime) + DateUtils.DAY_IN_MILLIS;
        } else {
            model.mTimezone = mTimezone;
            model.mStart = mStartTime.toMillis(true);
            model.mEnd = mEndTime.toMillis(true);
        }
        // One instance of a repeating event is saved as an exception without a rule.
        model.mRrule = mModification == EditEventHelper.MODIFY_SELECTED ? null : mRrule;
        model.mReminders.clear();
        model.mReminders.addAll(mReminders);
        model.mIsHasAlarm = !mReminders.isEmpty();
        // A new event takes its calendar fields again, so a calendar chosen after setModel is
        // still saved.
        if (model.mUri == null) {
            fillCalendarFields(model);
        }
        // The guests are rebuilt from the field's text on every save, so an address deleted from
        // the field is dropped from the model.
        model.mAttendeesList.clear();
        model.addAttendees(mAttendeesList.getText().toString(), mEmailValidator);
        mCust.custFillModelFromUiForOptionalGuest(mEmailValidator, mOptionalAttendeesList, model);
    }

    /**
     * Takes the date fields of the time as they read in its own zone and returns the millis that
     * normalize gives for midnight UTC of that date.
     */
    private static long startOfDay(CustTime time) {
        CustTime day = new CustTime(UTC);
        day.set(0, 0, 0, time.getMonthDay(), time.getMonth(), time.getYear());
        return day.normalize(true);
    }

    // ---- time ----

    private void setAllDay(boolean isAllDay) {
        // Does nothing when the mode is unchanged or no model has been bound yet.
        if (isAllDay == mIsAllDay || mStartTime == null) {
            return;
        }
        mIsAllDay = isAllDay;
        String zone = isAllDay ? UTC : mTimezone;
        // The duration is measured before conversion, in the old mode's values.
        long duration = mEndTime.toMillis(true) - mStartTime.toMillis(true);
        // Timed to all day: a start at 14:30 on date D becomes D 00:00 UTC. All day to timed: D
        // 00:00 UTC becomes 00:00 on D in mTimezone.
        mStartTime = sameWallClock(mStartTime, zone, isAllDay);
        if (isAllDay) {
            mEndTime = sameWallClock(mEndTime, zone, true);
        } else {
            // A timed event starts at the hour it had, and lasts an hour when it lasted whole days.
            mEndTime = new CustTime(zone);
            // A one-day all-day event has start equal to end, a duration of 0, and so gets one
            // hour.
            mEndTime.set(mStartTime.toMillis(true) + (duration > 0 && duration < DateUtils.DAY_IN_MILLIS
                    ? duration : DateUtils.HOUR_IN_MILLIS));
        }
        // The model refreshes its reminders for the new mode, and the working list is replaced
        // with them, discarding reminder edits made since setModel.
        if (mModel != null) {
            mModel.refreshModeWhenSwitchAllDay(isAllDay, mActivity);
            mReminders.clear();
            mReminders.addAll(mModel.mReminders);
        }
        updateTimeViews();
        updateReminderViews();
    }

    /**
     * Builds the same calendar date, and the same hour and minute unless isMidnight, in another
     * zone with seconds set to 0; the instant moves by the difference between the zone offsets.
     */
    private static CustTime sameWallClock(CustTime time, String zone, boolean isMidnight) {
        CustTime result = new CustTime(zone);
        result.set(0, isMidnight ? 0 : time.getMinute(), isMidnight ? 0 : time.getHour(), time.getMonthDay(),
                time.getMonth(), time.getYear());
        result.normalize(true);
        return result;
    }

    private void updateTimeViews() {
        if (mStartTime == null) {
            return;
        }
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
        // All-day times are formatted in UTC so that their dates do not move.
        String zone = mIsAllDay ? UTC : mTimezone;
        if (!mIsAllDay) {
            flags |= Utils.getFlagsTime(mActivity);
        }
        long start = mStartTime.toMillis(true);
        long end = mEndTime.toMillis(true);
        mStartButton.setText(Utils.formatDateRange(mActivity, start, start, flags, zone));
        mEndButton.setText(Utils.formatDateRange(mActivity, end, end, flags, zone));
        mTimezoneButton.setVisibility(mIsAllDay ? View.GONE : View.VISIBLE);
        // The zone label is computed from mTimezone even while the button is hidden.
        mTimezoneButton.setText(ZoneGetter.getTimeZoneOffsetAndName(mTimezone, start).trim());
    }

    private void showTimePicker(boolean isStart) {
        CustTime time = isStart ? mStartTime : mEndTime;
        // An all-day event gets a date-only picker; a timed one gets a date-and-time picker seeded
        // with its hour and minute.
        if (mIsAllDay) {
            GregorianCalendar day = new GregorianCalendar(time.getYear(), time.getMonth(), time.getMonthDay());
            mGotoDatePickerDialog = new HwDatePickerDialog(mActivity, 0,
                    new HwDatePickerDialog.OnButtonClickCallback() {
                        @Override
                        public void onPositiveButtonClick(DatePicker picker) {
                            // A picked all-day date is taken at 00:00.
                            onTimePicked(isStart, picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0);
                        }

                        @Override
                        public void onNegativeButtonClick(DatePicker picker) {
                        }
                    }, day);
            mGotoDatePickerDialog.show();
            return;
        }
        mNotFullDayDatePickerDialog = new HwDateAndTimePickerDialog(mActivity,
                new HwDateAndTimePickerDialog.OnButtonClickCallback() {
                    @Override
                    public void onPositiveButtonClick(HwDateAndTimePicker picker) {
                        onTimePicked(isStart, picker.getYear(), picker.getMonth(), picker.getDayOfMonth(),
                                picker.getHour(), picker.getMinute());
                    }

                    @Override
                    public void onNegativeButtonClick(HwDateAndTimePicker picker) {
                    }
                });
        mNotFullDayDatePickerDialog.updateDate(time.getYear(), time.getMonth(), time.getMonthDay(),
                time.getHour(), time.getMinute());
        mNotFullDayDatePickerDialog.show();
    }

    /**
     * A new start moves the end with it; an end before the start is set back to the start.
     */
    private void onTimePicked(boolean isStart, int year, int month, int day, int hour, int minute) {
        // The picked time is built in the current mode's zone with seconds at 0.
        CustTime picked = new CustTime(mIsAllDay ? UTC : mTimezone);
        picked.set(0, minute, hour, day, month, year);
        picked.normalize(true);
        if (isStart) {
            // Moving the start keeps the duration: 10:00 to 11:30, with the start moved to 14:00,
            // becomes 14:00 to 15:30.
            long duration = mEndTime.toMillis(true) - mStartTime.toMillis(true);
            mStartTime = picked;
            mEndTime = new CustTime(mStartTime.getTimeZone());
            mEndTime.set(picked.toMillis(true) + duration);
        } else {
            // An end before the start is reported to the hook and then replaced by a copy of the
            // start.
            if (picked.before(mStartTime)) {
                mCust.checkTimeValid(mActivity, mStartTime, picked, mIsAllDay);
                picked = new CustTime(mStartTime);
            }
            mEndTime = picked;
        }
        updateTimeViews();
        notifyEditEventListener();
    }

    /**
     * Moves a timed event to another zone; it keeps its wall-clock times.
     */
    private void showTimezoneDialog() {
        // The zone list is rebuilt each time the dialog opens.
        String[] zones = getRegionTimezones();
        mDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.timezone_label)
                .setItems(zones, (dialog, which) -> {
                    // The wall-clock times stay and the instants move: 09:00 in the old zone
                    // becomes 09:00 in the chosen one.
                    mTimezone = zones[which];
                    mStartTime = sameWallClock(mStartTime, mTimezone, false);
                    mEndTime = sameWallClock(mEndTime, mTimezone, false);
                    updateTimeViews();
                    notifyEditEventListener();
                }).create();
        mDialog.show();
    }

    /**
     * The region zones (like "Europe/Paris"), sorted.
     */
    private static String[] getRegionTimezones() {
        ArrayList<String> zones = new ArrayList<>();
        for (String id : java.util.TimeZone.getAvailableIDs()) {
            // Keeps IDs with a slash after the first character, except those under Etc/ and
            // SystemV/; "UTC" has no slash and is left out.
            if (id.indexOf('/') > 0 && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
                zones.add(id);
            }
        }
        Collections.sort(zones);
        return zones.toArray(new String[0]);
    }

    // ---- repeat ----

    private void updateRepeatView() {
        String text = null;
        // The rule is parsed against the current start so the text fits it; an empty or unparsable
        // rule shows the does-not-repeat text.
        if (!TextUtils.isEmpty(mRrule)) {
            EventRecurrence recurrence = new EventRecurrence();
            try {
                recurrence.parse(mRrule);
                recurrence.setStartDate(mStartTime.toTime());
                text = EventRecurrenceFormatter.getRepeatString(mActivity, mActivity.getResources(), recurrence);
            } catch (EventRecurrence.InvalidFormatException e) {
                Log.warning(TAG, "bad repeat rule");
            }
        }
        mRepeatButton.setText(text != null ? text : mActivity.getString(R.string.edit_event_does_not_repeat));
    }

    private void showRepeatDialog() {
        mDialog = new AlertDialog.Builder(mActivity)
                .setItems(R.array.edit_event_repeat_choices, (dialog, which) -> onRepeatChosen(REPEAT_CHOICES[which]))
                .create();
        mDialog.show();
    }

    private void onRepeatChosen(int selection) {
        // The custom choice hands the current rule, the start and the mode's zone to the
        // recurrence picker and leaves mRrule unchanged for now.
        if (selection == EditEventHelper.REPEATS_CUSTOM) {
            Intent intent = new Intent(mActivity, RecurrencePickerActivity.class);
            intent.putExtra(RecurrencePickerActivity.BUNDLE_RRULE, mRrule);
            intent.putExtra(RecurrencePickerActivity.BUNDLE_START_TIME_MILLIS, mStartTime.toMillis(true));
            intent.putExtra(RecurrencePickerActivity.BUNDLE_TIME_ZONE, mIsAllDay ? UTC : mTimezone);
            mActivity.startActivityForResult(intent, REQUEST_CODE_RECURRENCE);
            return;
        }
        // A scratch model carries the start and zone; updateRecurrenceRule writes the new rule
        // into it, given the current rule as the previous one.
        CalendarEventModel rule = new CalendarEventModel();
        rule.mStart = mStartTime.toMillis(true);
        rule.mTimezone = mIsAllDay ? UTC : mTimezone;
        EditEventHelper.updateRecurrenceRule(mIsAllDay, selection, EditEventHelper.DOES_NOT_REPEAT, rule, mRrule,
                Utils.getFirstDayOfWeek(mActivity), null, mActivity);
        setRrule(rule.mRrule);
    }

    /**
     * The rule the repeat picker returned; null for none.
     */
    void setRrule(String rrule) {
        // An empty rule is stored as null, which updateRepeatView shows as does-not-repeat.
        mRrule = TextUtils.isEmpty(rrule) ? null : rrule;
        updateRepeatView();
        notifyEditEventListener();
    }

    // ---- reminders ----

    private void updateReminderViews() {
        EventViewUtils.showReminders(mActivity, mRemindersContainer, mReminders, this::onRemindersChanged);
        // A maximum of 0, or no model, means no limit; with a maximum of 5 the add button
        // disappears once 5 reminders exist.
        int max = mModel == null ? 0 : mModel.mCalendarMaxReminders;
        mView.findViewById(R.id.reminder_add).setVisibility(max > 0 && mReminders.size() >= max
                ? View.GONE : View.VISIBLE);
    }

    private void onRemindersChanged() {
        updateReminderViews();
        notifyEditEventListener();
    }

    /**
     * Lays the reminder rows out again after a configuration change of the languages with long
     * labels.
     */
    public void setOnConfigReminderHeight() {
        updateReminderViews();
    }

    // ---- location and guests ----

    /**
     * The place the location picker returned.
     */
    void setLocation(String address, double latitude, double longitude) {
        // The coordinates are stored with the address; the text change also fires the field's
        // watcher.
        mLatitude = latitude;
        mLongitude = longitude;
        mLocationTextView.setText(address);
    }

    String getLocationText() {
        return mLocationTextView.getText().toString();
    }

    /**
     * Adds addresses, such as "Ann <ann@example.com>", to the guests field.
     */
    void addAttendees(ArrayList<String> addresses) {
        for (String address : addresses) {
            // Each address is appended with a trailing ", ", and the editor is notified once after
            // all of them.
            mAttendeesList.append(address + ", ");
        }
        notifyEditEventListener();
    }

    HwCustEditEventView getCust() {
        return mCust;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.start_date_time) {
            showTimePicker(true);
        } else if (id == R.id.end_date_time) {
            showTimePicker(false);
        } else if (id == R.id.timezone_button) {
            showTimezoneDialog();
        } else if (id == R.id.repeat_button) {
            showRepeatDialog();
        } else if (id == R.id.reminder_add) {
            mDialog = EventViewUtils.showAddReminderDialog(mActivity, mReminders, this::onRemindersChanged);
        } else if (id == R.id.calendars_button) {
            mDialog = EventViewUtils.showCalendarsDialog(mActivity, mCalendarsCursor, mCalendarPosition, which -> {
                selectCalendar(which);
                notifyEditEventListener();
            });
        } else if (id == R.id.location_icon) {
            onLocationClicked();
        } else if (id == R.id.addGuest) {
            onAddGuestClicked();
        } else {
            Log.info(TAG, "onClick: no such view");
        }
    }

    private void onLocationClicked() {
        // Without the permission, only the request is made and the picker is not opened.
        if (!CompatUtils.hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            CompatUtils.getPermissionsBySystem(mActivity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_LOCATION);
            return;
        }
        startLocationPicker();
    }

    /**
     * Opens the location picker on the location typed so far.
     */
    void startLocationPicker() {
        // The picker starts from the typed text and the current coordinates.
        Intent intent = new Intent(mActivity, com.android.calendar.map.gaode.LocationSetupActivity.class);
        intent.putExtra(MapUtils.LOCATION_ADDRESS, getLocationText());
        intent.putExtra(MapUtils.LATITUDE, mLatitude);
        intent.putExtra(MapUtils.LONGITUDE, mLongitude);
        mActivity.startActivityForResult(intent, MapUtils.LOCATION_REQUEST);
    }

    private void onAddGuestClicked() {
        if (!CompatUtils.hasPermission(mActivity, Manifest.permission.READ_CONTACTS)) {
            CompatUtils.getPermissionsBySystem(mActivity, new String[] {Manifest.permission.READ_CONTACTS},
                    PERMISSION_CONTACTS_FOR_PICKER);
            return;
        }
        startContactPicker();
    }

    /**
     * Lets the user pick the guests' addresses among the contacts.
     */
    void startContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Asks for email entries and sets an extra that requests a multiple pick; if no activity
        // handles the intent, the exception is logged and nothing else happens.
        intent.setType("vnd.android.cursor.dir/email_v2");
        intent.putExtra("com.huawei.community.action.MULTIPLE_PICK", true);
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_ADD_CONTACTS);
        } catch (ActivityNotFoundException e) {
            Log.warning(TAG, "no contact picker");
        }
    }

    // ---- keyboard ----

    /**
     * Ctrl+S on a hardware keyboard saves the event.
     *
     * @param action 1 for a key down, 2 for a key up
     * @return whether the key was used
     */
    public boolean processKeyTouchEvent(int action, int keyCode, KeyEvent event) {
        // Only Ctrl+S is handled; any other key, or a null event, is left to others.
        if (event == null || !event.isCtrlPressed() || keyCode != KeyEvent.KEYCODE_S) {
            return false;
        }
        // The save runs on key up only, so one press saves once, while the key down is still
        // consumed.
        if (action == KEY_ACTION_UP) {
            mDone.setDoneCode(EditEventFragment.Done.SAVE | EditEventFragment.Done.EXIT);
            mDone.run();
        }
        // True only for the two known actions.
        return action == KEY_ACTION_DOWN || action == KEY_ACTION_UP;
    }

    /**
     * Whether the phone's location service is on.
     */
    public static boolean isOrientateServiceOn(Context context) {
        if (context == null) {
            return false;
        }
        // The system service may be missing, so the result is false then.
        LocationManager manager = context.getSystemService(LocationManager.class);
        return manager != null && manager.isLocationEnabled();
    }

    void dismissDialogs() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // The picker references are not cleared, so the getters may still return dismissed
        // dialogs.
        if (mGotoDatePickerDialog != null) {
            mGotoDatePickerDialog.dismiss();
        }
        if (mNotFullDayDatePickerDialog != null) {
            mNotFullDayDatePickerDialog.dismiss();
        }
    }

    /**
     * Releases what the customisation hooks took.
     */
    void onDestroy() {
        dismissDialogs();
        mCust.custCloseOptionalAddressAdapter();
        mCust.finalizeCustView();
        // The adapter is closed only when the plain address adapter is in use, not when chips are
        // used.
        if (mAttendeesList.getAdapter() instanceof EmailAddressAdapter) {
            ((EmailAddressAdapter) mAttendeesList.getAdapter()).close();
        }
    }
}
