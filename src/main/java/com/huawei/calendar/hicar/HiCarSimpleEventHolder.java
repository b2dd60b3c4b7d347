/*
 * Binds one SimpleEvent into a HiCar agenda row: title, start and end times or an all-day label,
 * location, an account colour strip, strike-through for declined invitations, a spoken TalkBack
 * description and an optional header on the first row. bindViewHolder sets the row up in a fixed
 * order. The time and location texts must be written before they are read back for the
 * description, which also checks the all-day label's visibility set in setLocationAndStartEndTime.
 * Each bind also stores the position as the row's tag, and a focus listener forwards it to the
 * registered OnItemSelectListener when the car knob moves focus onto the row.
 */
package com.huawei.calendar.hicar;

import android.content.Context;
import android.graphics.Paint;
import android.provider.CalendarContract.Attendees;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.agenda.AgendaAccountColorLineView;
import com.android.calendar.agenda.AgendaListTextView;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.month.AdapterInterface;
import com.android.calendar.month.eventholder.BaseHolder;
import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.month.eventtype.SubEvent;
import com.android.calendar.mycalendar.Utils;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.huawei.calendar.R;
import com.huawei.calendar.hicar.knob.HiCarFocusDrawableState;
import com.huawei.calendar.hicar.knob.HiCarKnobUtils;

public class HiCarSimpleEventHolder extends BaseHolder {
    private static final String TAG = "HiCarSimpleEventHolder";
    private static final String EMPTY_STRING = " ";
    /**
     * Initial capacity of the description builder; it grows past this as needed.
     */
    private static final int DEFAULT_START_END_TIME_LENATH = 32;
    /**
     * Titles longer than this many characters are cut before display and speech.
     */
    private static final int MAX_TITLE_LENGTH = 100;
    private Context mContext;
    private View mItemView;
    private AgendaListTextView mTitle;
    private AgendaListTextView mLocation;
    /**
     * Full height of the colour strip, used unless setLocationVisibleAndTimeArea picks the shorter
     * divider height.
     */
    private int mEventColorHeight;
    private AgendaAccountColorLineView mColorLineView;
    private TextView mBeginTextView;
    private TextView mEndTextView;
    private TextView mAllDayTextView;
    private View mDivider;
    private LinearLayout mHeadContentLayout;
    private TextView mHicarNoDatatv;
    private TextView mHicarTimeNextTv;
    private OnItemSelectListener mSelectListener;

    public HiCarSimpleEventHolder(Context context, View convertView) {
        super(context, convertView, SubEvent.TYPE_EVENT_HICAR);
        // All view fields stay null unless both arguments are non-null.
        if (context != null && convertView != null) {
            this.mContext = context;
            this.mItemView = convertView;
            mEventColorHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.hicar_month_view_event_account_rect_height);
            mTitle = (AgendaListTextView) convertView.findViewById(R.id.item_title);
            mLocation = (AgendaListTextView) convertView.findViewById(R.id.item_location);
            mColorLineView = (AgendaAccountColorLineView) convertView.findViewById(R.id.color);
            // 255 is fully opaque; setColorAccordingEventStatus lowers it for past or cancelled
            // events.
            mColorLineView.setAlpha(255);
            mBeginTextView = (TextView) convertView.findViewById(R.id.begin);
            mEndTextView = (TextView) convertView.findViewById(R.id.end);
            mAllDayTextView = (TextView) convertView.findViewById(R.id.all_day_text);
            mAllDayTextView.setTypeface(Utils.getMediumTypeface());
            mDivider = convertView.findViewById(R.id.divider);
            mHeadContentLayout = (LinearLayout) convertView.findViewById(R.id.head_content_ll);
            mHicarNoDatatv = (TextView) convertView.findViewById(R.id.hicar_no_data_tv2);
            mHicarTimeNextTv = (TextView) convertView.findViewById(R.id.hicar_time_next_tv);
        }
    }

    @Override
    public void bindViewHolder(SubEvent subEvent, int position, String timeZone, AdapterInterface adapter) {
        // Any other SubEvent type leaves the row untouched.
        if (!(subEvent instanceof SimpleEvent)) {
            return;
        }
        SimpleEvent simpleEvent = (SimpleEvent) subEvent;
        setLocationVisibleAndTimeArea(simpleEvent, itemView);
        // The colour set here is replaced by the adjusted colour in setTitleAndColor; only the
        // alpha chosen here survives.
        setColorAccordingEventStatus(simpleEvent, itemView);
        String title = setTitleAndColor(simpleEvent);
        setHolderTimeAndLocation(simpleEvent, timeZone);
        // Reads back the texts just written by setHolderTimeAndLocation, so the spoken description
        // matches what is on screen.
        String startDate = EMPTY_STRING;
        if (mBeginTextView != null) {
            startDate = mBeginTextView.getText().toString();
        }
        String endDate = EMPTY_STRING;
        if (mBeginTextView != null) {
            endDate = mEndTextView.getText().toString();
        }
        getContentDescription(title, startDate, endDate, simpleEvent);
        mDivider.setVisibility(View.GONE);
        setHeadContent(position);
        setHiCarKnobFunction(position);
    }

    private void setHiCarKnobFunction(int position) {
        // The current position is kept in the tag, so the listener reports whichever position this
        // row was last bound to.
        mItemView.setTag(position);
        mItemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Only gaining focus reports a selection; losing focus is ignored.
                if (mSelectListener != null && focus) {
                    if (mItemView.getTag() instanceof Integer) {
                        mSelectListener.onItemSelect((int) mItemView.getTag());
                    }
                }
            }
        });
        HiCarFocusDrawableState focusDrawableState = new HiCarFocusDrawableState(0.0f, false, false);
        HiCarKnobUtils.setViewOutlineFocusType(mContext, mItemView, mItemView, focusDrawableState);
    }

    /**
     * The header shows only on the first row, and only when the stored flag is true. Both texts
     * come from values stored under fixed keys, with "" and false as the defaults.
     */
    private void setHeadContent(int position) {
        String hicarDataDoneStr = SubscriptionUtils.getString(mContext, "hicar_data_done_str", "");
        boolean hicarDataIsHeadBln = SubscriptionUtils.getBoolean(mContext, "hicar_data_ishead_bln", false);
        String hicarDataTomorrowsStr = SubscriptionUtils.getString(mContext, "hicar_data_tomorrow_str", "");
        int visiblity = hicarDataIsHeadBln && position == 0 ? View.VISIBLE : View.GONE;
        com.android.calendar.Utils.setViewVisiblityCommon(mHeadContentLayout, visiblity);
        // When the flag is false the header texts are left as they were, but the layout is hidden
        // anyway.
        if (hicarDataIsHeadBln) {
            mHicarNoDatatv.setText(hicarDataDoneStr);
            mHicarTimeNextTv.setText(hicarDataTomorrowsStr);
        }
    }

    /**
     * Update the holder's TTS(TalkBack) info.
     *
     * @param title              the event title
     * @param startDate          the event start date
     * @param endDate            the event end date
     * @param simpleEvent SimpleEvent
     */
    private void getContentDescription(String title, String startDate, String endDate, SimpleEvent simpleEvent) {
        StringBuilder mStringBuffer = new StringBuilder(DEFAULT_START_END_TIME_LENATH);
        mStringBuffer.append(title);
        String start = mContext.getResources().getString(R.string.start_date);
        String end = mContext.getResources().getString(R.string.end_date);
        String location = simpleEvent.getEventLocation();
        boolean isAllDayEvent = simpleEvent.isAllDay();
        boolean sameDayStart = simpleEvent.isSameDayStart();
        boolean sameDayEnd = simpleEvent.isSameDayEnd();
        int visibility = mAllDayTextView.getVisibility();
        boolean isStartDateEmpty = TextUtils.isEmpty(startDate);
        boolean isEndDateEmpty = TextUtils.isEmpty(endDate);
        // The all-day label can be visible for a timed event too, for example on a middle day of a
        // multi-day event where both time texts are empty, so its visibility is checked as well.
        if (isAllDayEvent || visibility == View.VISIBLE) {
            // When is an allday event, read the allday big text.
            mStringBuffer.append(" ").append(mContext.getResources().getString(R.string.agenda_all_day));
        } else if (isStartDateEmpty && isEndDateEmpty) {
            mStringBuffer.append(EMPTY_STRING);
        } else if ((!isStartDateEmpty && !isEndDateEmpty) && (startDate
                .equals(end)) && sameDayEnd) {
            mStringBuffer.append(" ").append(endDate);
            mStringBuffer.append(" ").append(startDate);
        } else if ((!isStartDateEmpty && !isEndDateEmpty) && (endDate.equals(start)) && sameDayStart) {
            mStringBuffer.append(" ").append(startDate);
            mStringBuffer.append(" ").append(endDate);
        } else {
            mStringBuffer.append(" ").append(startDate);
            mStringBuffer.append(" ").append(mContext.getResources().getString(R.string.zhi));
            mStringBuffer.append(" ").append(endDate);
        }

        // Add event location to TTS.
        if (location != null) {
            mStringBuffer.append(" ").append(location);
        }
        mItemView.setContentDescription(mStringBuffer);
    }

    /**
     * According event status to set itemView color.
     *
     * @param item Event
     * @param view itemView
     */
    private void setColorAccordingEventStatus(SimpleEvent item, View view) {
        mTitle.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        if (mBeginTextView != null) {
            mBeginTextView.setTypeface(Utils.getMediumTypeface());
        }

        CustTime custTime = new CustTime();
        // The UTC zone is applied only for all-day events.
        if (item.isAllDay()) {
            custTime.setTimeZone(CustTime.TIMEZONE_UTC);
        }

        boolean isEventDone = false;
        // An event counts as done once its end time is earlier than now.
        if (item.getEndMillise() < System.currentTimeMillis()) {
            isEventDone = true;
        }

        if (!isEventDone && !item.isCanceled()) {
            mColorLineView.setColor(item.getColor());
            mColorLineView.setAlpha(255);
        } else {
            mColorLineView.setColor(item.getColor());
            // 153 of 255 is about 60 percent opacity, which fades finished or cancelled events.
            mColorLineView.setAlpha(153);
        }

        // Only a declined self-attendee status strikes through the texts; every other status
        // clears the strike-through, because reused rows would otherwise keep it.
        if (item.getSelfAttendeeStatus() == Attendees.ATTENDEE_STATUS_DECLINED) {
            paintToDrawLine();
        } else {
            paintNoDrawLine();
        }
    }

    private void paintToDrawLine() {
        mTitle.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        mLocation.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        mBeginTextView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        mEndTextView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        mAllDayTextView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void paintNoDrawLine() {
        mTitle.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        mLocation.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        mBeginTextView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        mEndTextView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        mAllDayTextView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Picks the text to show and speak. A blank birthday title becomes the birthday string with
     * the no-name label, and any other blank title becomes no_title_label. The result is cut to
     * the first 100 characters, so a 150-character title keeps characters 0 to 99.
     */
    private String setTitleAndColor(SimpleEvent simpleEvent) {
        String title = simpleEvent.getTitle() == null ? null : simpleEvent.getTitle();
        int event_color = simpleEvent.getColor();
        if (simpleEvent.isBirthday() && (title == null || "".equals(title.trim()))) {
            title = mContext.getString(R.string.somebody_birthday, mContext.getString(R.string.no_name));
        }
        // The account colour is passed through HSVUtils before it is drawn, overriding the raw
        // colour set earlier in the bind.
        event_color = HSVUtils.changeColor(mContext, event_color);
        mColorLineView.setColor(event_color);
        if (title == null || "".equals(title.trim())) {
            title = mContext.getResources().getString(R.string.no_title_label);
        }
        if (title != null && title.length() > MAX_TITLE_LENGTH) {
            title = title.substring(0, MAX_TITLE_LENGTH);
        }
        mTitle.setText(title);
        return title;
    }

    /**
     * Chooses the two time texts. An all-day event gets none. A timed one-day event gets its begin
     * and end in 24-hour form. A timed multi-day event gets its begin time plus the start_date
     * label on its first day, the end_date label plus its end time on its last day, and nothing on
     * days in between.
     */
    private void setHolderTimeAndLocation(SimpleEvent simpleEvent, String timezone) {
        String startTime = "";
        String endTime = "";
        if (!simpleEvent.isOneDayEvent(mContext) && !simpleEvent.isAllDay()) {
            boolean sameDayStart = simpleEvent.isSameDayStart();
            boolean sameDayEnd = simpleEvent.isSameDayEnd();
            // The first-day check wins if an event matches both.
            if (sameDayStart) {
                startTime = getBeginTime(simpleEvent, timezone);
                endTime = mContext.getString(R.string.start_date);
            } else if (sameDayEnd) {
                endTime = getEndTime(simpleEvent, timezone);
                startTime = mContext.getString(R.string.end_date);
            } else {
                startTime = "";
                endTime = "";
            }
        } else if (!simpleEvent.isAllDay()) {
            startTime = getBeginTime(simpleEvent, timezone);
            endTime = getEndTime(simpleEvent, timezone);
        } else {
            startTime = "";
            endTime = "";
        }
        String location = "";
        if (simpleEvent.getEventLocation() != null) {
            location = simpleEvent.getEventLocation();
        }
        setLocationAndStartEndTime(location, startTime, endTime);
    }

    private void setLocationAndStartEndTime(String location, String startTime, String endTime) {
        if (TextUtils.isEmpty(location)) {
            mLocation.setVisibility(View.GONE);
        } else {
            mLocation.setVisibility(View.VISIBLE);
            mLocation.setText(location);
        }
        // An empty end text means no times apply, so both time views are hidden and the all-day
        // label is shown instead.
        if (TextUtils.isEmpty(endTime)) {
            mEndTextView.setVisibility(View.GONE);
            mBeginTextView.setVisibility(View.GONE);
            mAllDayTextView.setVisibility(View.VISIBLE);
        } else {
            mAllDayTextView.setVisibility(View.GONE);
            mBeginTextView.setVisibility(View.VISIBLE);
            mBeginTextView.setText(startTime);

            // When the start and end texts match, for example "09:00" and "09:00", only one is
            // shown. The end text is still set because bindViewHolder reads it back for the
            // description.
            if (TextUtils.equals(startTime, endTime)) {
                mEndTextView.setVisibility(View.GONE);
                mEndTextView.setText(endTime);
            } else {
                mEndTextView.setVisibility(View.VISIBLE);
                mEndTextView.setText(endTime);
            }
        }
    }

    private String getBeginTime(SimpleEvent simpleEvent, String timeZone) {
        String beginTime = "";
        // Formats the start instant as 24-hour time in the given zone rather than the device zone.
        beginTime += com.android.calendar.Utils.get24FormatTime(simpleEvent.getStartMillise(), timeZone);
        return beginTime;
    }

    private String getEndTime(SimpleEvent simpleEvent, String timeZone) {
        String endTime = "";
        endTime += com.android.calendar.Utils.get24FormatTime(simpleEvent.getEndMillise(), timeZone);
        return endTime;
    }

    /**
     * The strip takes the shorter divider height when the row has no location and the event is
     * all-day or on a middle day of a multi-day timed event. Otherwise it takes the full strip
     * height. If the location view is missing the height stays 0.
     */
    private void setLocationVisibleAndTimeArea(SimpleEvent simpleEvent, View view) {
        boolean isEventLocationEmpty = TextUtils.isEmpty(simpleEvent.getEventLocation());
        View viewLocation = view.findViewById(R.id.item_location);
        if (viewLocation != null) {
            if (isEventLocationEmpty) {
                viewLocation.setVisibility(View.GONE);
            } else {
                viewLocation.setVisibility(View.VISIBLE);
            }
        }
        int height = 0;
        if (viewLocation != null) {
            if (simpleEvent.isAllDay() && viewLocation.getVisibility() == View.GONE) {
                height = mContext.getResources().getDimensionPixelOffset(R.dimen.hicar_agenda_divider_height);
            } else if (isAllDayInMultiDay(simpleEvent) && viewLocation.getVisibility() == View.GONE) {
                height = mContext.getResources().getDimensionPixelOffset(R.dimen.hicar_agenda_divider_height);
            } else {
                height = mEventColorHeight;
            }
        }
        // Every row's time column gets the same fixed width, so titles line up.
        int timeTextWidth = mContext.getResources().getDimensionPixelOffset(
                R.dimen.hicar_emui_main_display_6);
        LinearLayout timeAreaView = (LinearLayout) view.findViewById(R.id.time_area);
        ViewGroup.LayoutParams param = timeAreaView.getLayoutParams();
        param.width = timeTextWidth;
        timeAreaView.setLayoutParams(param);
        calculateViewContainer(simpleEvent, view, viewLocation, height);
    }

    /**
     * Applies the chosen height and a corner radius to the colour strip.
     */
    private void calculateViewContainer(SimpleEvent simpleEvent, View view, View viewLocation, int height) {
        AgendaAccountColorLineView info = (AgendaAccountColorLineView) view.findViewById(R.id.color);
        RelativeLayout content = (RelativeLayout) view.findViewById(R.id.content);
        ViewGroup.LayoutParams layoutParams = info.getLayoutParams();
        // Re-applying the container's current params requests a new layout pass.
        content.setLayoutParams(content.getLayoutParams());
        layoutParams.height = height;
        info.setRadius(mContext.getResources().getDimensionPixelSize(
                R.dimen.hicar_month_view_event_account_rect_width));
        info.setLayoutParams(layoutParams);
    }

    /**
     * True only for a timed event spanning several days on a day that is neither its start nor its
     * end day, the case shown with the all-day label. A null event gives false.
     */
    private boolean isAllDayInMultiDay(SimpleEvent event) {
        if (event == null) {
            return false;
        }
        return !event.isOneDayEvent(mContext) && !event.isAllDay() &&
                (!event.isSameDayStart()) && (!event.isSameDayEnd());
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectListener selectListener) {
        mSelectListener = selectListener;
    }

    /**
     * Receives the adapter position of the row that gained knob focus.
     */
    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }
}
