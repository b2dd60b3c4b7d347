/*
 * Backs a checkbox list of agenda events in which each row is either a date header or an event
 * row, chosen by the row type stored on each SelectEventInfo. getView sends header rows to
 * getDataHeaderView and event rows to getContentView; event rows then go through bindView, which
 * fills the views and builds the spoken content description in the same pass. Theme colors,
 * today's Julian day, the time zone string and the font scale are kept in fields, refreshed by
 * onResume and read during binding. The time-zone runnable is handed to Utils.getTimeZone in
 * onResume and is removed again in onDestroy.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.CalendarUtils;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.LunarCalendar;
import com.android.calendar.util.CustTime;
import com.android.calendar.util.HSVUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.ShareEventsStrategy;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SelectEventAdapter
 */
public class SelectEventAdapter extends BaseAdapter {
    /**
     * Index into mColorAttrs, so it must match the position of textColorPrimary in that array.
     */
    private static final int TEXT_COLOR_PRIMARY_INDEX = 0;

    private static final int TEXT_COLOR_SECONDARY_INDEX = 1;

    private static final int COMPARE_EQULE = 0;

    private static final int DEFAULT_ARRAY_LIST_SIZE = 10;

    private static final String TAG = "DeleteAgendaAdapter";

    /**
     * ListView requires this to be larger than any value getItemViewType returns; the rows here
     * use types 0 and 1.
     */
    private static final int DEFAULT_VIEW_TYPE_COUNT = 3;

    /**
     * A single space, used both as a separator and as the placeholder for an unselected row in the
     * content description.
     */
    private static final String EMPTY_STRING = " ";

    /**
     * Initial capacity of the content-description builder only; longer text simply grows it.
     */
    private static final int DEFAULT_START_END_TIME_LENATH = 32;

    /**
     * Titles longer than this many characters are cut in getTitle.
     */
    private static final int MAX_TITLE_LENGTH = 100;

    private static final float FONT_SCALE_NOMAL = 1.0f;

    /**
     * Rebinds every visible row, so that times and headers are formatted again once the time zone
     * changes.
     */
    private final Runnable mTimeZoomUpdater = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    private ArrayList<SelectEventInfo> mAgendaList = null;

    /**
     * Julian day of today in mTimeZoneStr; the header for this day is drawn in the accent color.
     */
    private int mJulianToday = 0;

    private int mSecondaryColor;

    private int mPrimaryColor;

    private String mTimeZoneStr = null;

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Index of the last selected event seen by setAgendaEvents.
     */
    private int mSelectedPosition = 0;

    /**
     * Only the first two entries are read, in the constructor.
     */
    private int[] mColorAttrs = new int[] {android.R.attr.textColorPrimary,
            android.R.attr.textColorSecondary, android.R.attr.textColorTertiary,
            android.R.attr.colorAccent};

    private boolean mIsJumboTextSize;

    private LunarCalendar mLunarCalendarHelper;

    private boolean mIsShowChineseLunarTerm;

    /**
     * Font scale read in onResume; the time column is widened only when this is above 1.0.
     */
    private float mCurFontScale;

    /**
     * SelectEventAdapter
     *
     * @param context context
     */
    public SelectEventAdapter(Context context) {
        // Both colors fall back to app resources when the theme does not define them. The
        // TypedArray is recycled as soon as they are read. onResume is called at the end so the
        // time zone and today's day exist before the first row is bound.
        mContext = context;
        Log.info(TAG, "selectEventAdapter init");
        mInflater = LayoutInflater.from(context);
        mAgendaList = new ArrayList<>(DEFAULT_ARRAY_LIST_SIZE);
        mLunarCalendarHelper = new LunarCalendar(mContext);
        final TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(mColorAttrs);
        Resources resources = context.getResources();
        mPrimaryColor = typedArray.getColor(TEXT_COLOR_PRIMARY_INDEX,
                resources.getColor(R.color.color_foreground, mContext.getTheme()));
        mSecondaryColor = typedArray.getColor(TEXT_COLOR_SECONDARY_INDEX,
                resources.getColor(R.color.month_weekend_number, mContext.getTheme()));
        typedArray.recycle();
        mIsJumboTextSize = Utils.isJumboTextSize(resources);
        updateShowChineseLunar();
        onResume();
    }

    /**
     * onResume
     */
    public final void onResume() {
        Log.info(TAG, "selectEventAdapter onResume");
        // Passing the runnable lets a time-zone change trigger notifyDataSetChanged; onDestroy
        // removes the same runnable.
        mTimeZoneStr = Utils.getTimeZone(mContext, mTimeZoomUpdater);
        CustTime time = new CustTime(mTimeZoneStr);
        time.setToNow();
        // Recomputed here, so a day change only moves the highlighted header after the next
        // onResume.
        mJulianToday = CustTime.getJulianDay(time.toMillis(false), time.getGmtoff());
        mCurFontScale = mContext.getResources().getConfiguration().fontScale;
    }

    public void onDestroy() {
        CalendarUtils.TimeZoneUtils.removeTZCallback(mTimeZoomUpdater);
    }

    public ArrayList<SelectEventInfo> getAgendaEvents() {
        return mAgendaList;
    }

    /**
     * A null list is logged and ignored, and the previous list stays in place. The list is stored
     * without copying, so getAgendaEvents returns the same object. If several events are selected,
     * the highest index wins; if none is selected, mSelectedPosition keeps its old value.
     */
    public void setAgendaEvents(ArrayList<SelectEventInfo> agendaList) {
        if (agendaList == null) {
            Log.error(TAG, "setAgendaEvents, agenda list is null.");
            return;
        }
        mAgendaList = agendaList;
        int mAgendaListSize = mAgendaList.size();
        Log.info(TAG, "mAgendaList size = " + mAgendaListSize);
        for (int i = 0; i < mAgendaListSize; i++) {
            if (mAgendaList.get(i).getSelected()) {
                mSelectedPosition = i;
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not clickable at all when the adapter runs inside a share screen.
        if (mContext instanceof ShareEventsStrategy) {
            return false;
        }
        // Only in-range event rows are enabled, so date headers never react to taps.
        return position >= 0 && mAgendaList.size() > position
                && mAgendaList.get(position).getSelectEventType()
                == SelectEventInfo.SELECT_EVENT_INFO_NOMAL;
    }

    @Override
    public SelectEventInfo getItem(int position) {
        // Past the end, an empty SelectEventInfo is returned instead of throwing.
        if (position >= mAgendaList.size()) {
            Log.error(TAG, "position bigger than size");
            return new SelectEventInfo();
        }
        return mAgendaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions are treated as event rows.
        if (position >= 0 && mAgendaList.size() > position) {
            return mAgendaList.get(position).getSelectEventType();
        } else {
            Log.error(TAG, "getItemViewType unnormal");
            return SelectEventInfo.SELECT_EVENT_INFO_NOMAL;
        }
    }

    @Override
    public int getViewTypeCount() {
        return DEFAULT_VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return mAgendaList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int eventType = getItemViewType(position);
        switch (eventType) {
            case SelectEventInfo.SELECT_EVENT_INFO_NOMAL:
                return getContentView(position, convertView, parent);
            case SelectEventInfo.SELECT_EVENT_INFO_DATA_HEADER:
                return getDataHeaderView(position, convertView, parent);
            default:
                return null;
        }
    }

    /**
     * Binds one event row and returns its content description. For a selected event at 9:00 to
     * 10:00 titled Meeting, the text reads: the count_selected string, then " 9:00", then the zhi
     * string, then " 10:00 Meeting", followed by the location if one is set. Out-of-range
     * positions and null events return an empty builder and leave the views untouched.
     */
    public StringBuilder bindView(ContentViewHolder holder, int position) {
        StringBuilder strBuilder = new StringBuilder(DEFAULT_START_END_TIME_LENATH);
        if (position < 0 || mAgendaList.size() <= position) {
            return strBuilder;
        }
        SelectEventInfo agendaEvent = mAgendaList.get(position);
        if (agendaEvent == null) {
            Log.error(TAG, "agendaEvent is null");
            return strBuilder;
        }
        String location = agendaEvent.getLocation();
        if (agendaEvent.isEmptyLocation()) {
            holder.location.setVisibility(View.GONE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(location);
        }

        // Runs on every bind, because recycled views may carry another row's state.
        setCheckBoxBackGround(holder.checkBox);
        if (agendaEvent.getSelected()) {
            holder.checkBox.setChecked(true);
            strBuilder.append(mContext.getResources().getString(R.string.count_selected));
        } else {
            holder.checkBox.setChecked(false);
            strBuilder.append(EMPTY_STRING);
        }

        String beginStr = "";
        String endStr = "";

        // Only the formatted begin text comes back; the end text is rebuilt later by
        // getContentDescription.
        beginStr = setTimeLayout(holder, agendaEvent, beginStr, endStr);
        int lastPosition = 1;
        // Hides the divider under the last row; setBackgroundCorner may override this afterwards.
        holder.divider.setVisibility(
                position + lastPosition == mAgendaList.size() ? View.GONE : View.VISIBLE);
        String title = setTitleTextAndColor(agendaEvent, holder);

        getContentDescription(strBuilder, beginStr, agendaEvent, title);

        // Share screens show no checkboxes, though the checked state is still set above.
        if (mContext instanceof ShareEventsStrategy) {
            holder.checkBox.setVisibility(View.GONE);
        }

        setBackgroundCorner(agendaEvent, holder);
        return strBuilder;
    }

    /**
     * Picks the card background from the event's group type: 1 rounds the top corners and keeps
     * the divider, 0 rounds all corners, 2 rounds the bottom corners, and both 0 and 2 hide the
     * divider, while -1 uses a square card with the divider. Any other value keeps the divider
     * choice made from the position in bindView.
     */
    private void setBackgroundCorner(AgendaEventInfo agendaEvent, ContentViewHolder holder) {
        switch (agendaEvent.getType()) {
            case -1:
                holder.titleParent.setBackgroundResource(
                        R.drawable.list_item_left_right_padding_selector);
                holder.content.setBackgroundResource(R.color.card_no_press_bg_color);
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.titleParent.setBackgroundResource(
                        R.drawable.list_item_left_right_top_padding_selector);
                holder.content.setBackgroundResource(R.drawable.shape_corner_up);
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case 0:
                holder.titleParent.setBackgroundResource(R.drawable.list_item_has_padding_selector);
                holder.content.setBackgroundResource(R.drawable.shape_corner);
                holder.divider.setVisibility(View.GONE);
                break;
            case 2:
                holder.titleParent.setBackgroundResource(
                        R.drawable.list_item_left_right_bottom_padding_selector);
                holder.content.setBackgroundResource(R.drawable.shape_corner_down);
                holder.divider.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * All-day events show one label and hide the begin and end views. Timed events show the begin
     * time, plus the end time only when getEndOfAgenda returns text. The end view shares the row
     * with a dash only in large-text layouts where the vertical cases do not apply: an "ar" locale
     * puts the dash after the end time, and other locales put it before.
     */
    private String setTimeLayout(ContentViewHolder holder, SelectEventInfo agendaEvent,
            String beginStr, String endStr) {
        if (agendaEvent.isAllDay()) {
            beginStr = beginStr + mContext.getResources().getString(
                    R.string.agenda_all_day);
            holder.mAllDayTextView.setText(beginStr);
            holder.mAllDayTextView.setVisibility(View.VISIBLE);
            holder.begin.setVisibility(View.GONE);
            holder.end.setVisibility(View.GONE);
            holder.mAllDayTextView.setTypeface(
                    com.android.calendar.mycalendar.Utils.getMediumTypeface());
        } else {
            final int flags = DateUtils.FORMAT_SHOW_TIME;
            beginStr = beginStr + Utils.formatDateRange(mContext, agendaEvent.getBegin(),
                    agendaEvent.getBegin(), flags, mTimeZoneStr);
            endStr = getEndOfAgenda(agendaEvent);
            holder.mAllDayTextView.setVisibility(View.GONE);
            holder.begin.setVisibility(View.VISIBLE);
            holder.begin.setTypeface(com.android.calendar.mycalendar.Utils.getMediumTypeface());
            if (TextUtils.isEmpty(endStr)) {
                holder.end.setVisibility(View.GONE);
                endStr = "";
            } else {
                holder.end.setVisibility(View.VISIBLE);
                // Both the 12-hour clock at the third jumbo size and the normal text size stack
                // begin above end.
                if (Utils.isJumboThirdTextSize(mContext.getResources()) && !DateFormat.is24HourFormat(
                        mContext)) {
                    holder.timeArea.setOrientation(LinearLayout.VERTICAL);
                } else if (!mIsJumboTextSize) {
                    holder.timeArea.setOrientation(LinearLayout.VERTICAL);
                } else if ("ar".equals(Locale.getDefault().getLanguage())) {
                    endStr = endStr + "-";
                } else {
                    endStr = "-" + endStr;
                }
            }
            // In this case the begin and end views swap their texts, so a Latin-digit 24-hour
            // range reads in the right order in a right-to-left layout.
            if (Utils.isArabicLanguage() && mIsJumboTextSize && DateFormat.is24HourFormat(mContext)
                    && !"ar".equals(Locale.getDefault().getLanguage())) {
                holder.end.setText(beginStr);
                holder.begin.setText(endStr);
            } else {
                holder.end.setText(endStr);
                holder.begin.setText(beginStr);
            }
        }
        return beginStr;
    }

    /**
     * Appends the time, title and location to the selected-state text already in strBuilder, each
     * preceded by a space. When beginStr equals the end_date label, the end text is read first.
     * When endStr equals the start_date label, begin is read before end. Otherwise a range is
     * joined with the zhi string.
     */
    private void getContentDescription(StringBuilder strBuilder, String beginStr,
            SelectEventInfo agendaEvent, String title) {
        String begin = mContext.getResources().getString(R.string.start_date);
        String end = mContext.getResources().getString(R.string.end_date);
        String location = agendaEvent.getLocation();
        String endStr = getEndOfAgenda(agendaEvent);
        if (agendaEvent.isAllDay()) {
            strBuilder.append(EMPTY_STRING).append(mContext.getResources().getString(
                    R.string.agenda_all_day));
        } else if (TextUtils.isEmpty(beginStr) && TextUtils.isEmpty(endStr)) {
            Log.error(TAG, "beginStr and endstr is null");
            strBuilder.append(EMPTY_STRING);
        } else if (!TextUtils.isEmpty(beginStr) && !TextUtils.isEmpty(endStr) && beginStr.equals(
                end)) {
            strBuilder.append(EMPTY_STRING).append(endStr);
            strBuilder.append(EMPTY_STRING).append(beginStr);
        } else if (!TextUtils.isEmpty(beginStr) && !TextUtils.isEmpty(endStr) && endStr.equals(
                begin)) {
            strBuilder.append(EMPTY_STRING).append(beginStr);
            strBuilder.append(EMPTY_STRING).append(endStr);
        } else if (TextUtils.isEmpty(endStr)) {
            // event without a separate end time: only the start is read out
            strBuilder.append(EMPTY_STRING).append(beginStr);
        } else {
            strBuilder.append(EMPTY_STRING).append(beginStr);
            strBuilder.append(EMPTY_STRING).append(mContext.getResources().getString(
                    R.string.zhi));
            strBuilder.append(EMPTY_STRING).append(endStr);
        }
        if (!TextUtils.isEmpty(title)) {
            strBuilder.append(EMPTY_STRING).append(title);
        }
        if (!TextUtils.isEmpty(location)) {
            strBuilder.append(EMPTY_STRING).append(location);
        }
    }

    /**
     * Event type 1 gets a transparent color bar. Type 2 gets the birthday title and the phone
     * default color, written back onto the event. All other types use their stored display color,
     * adjusted by HSVUtils. The returned title is the untruncated one used in the content
     * description.
     */
    private String setTitleTextAndColor(SelectEventInfo agendaEvent, ContentViewHolder holder) {
        String title = agendaEvent.getTitle();
        if (holder == null || mContext == null) {
            Log.error(TAG, "setTitleTextAndColor agendaEvent or holder is null");
            return title;
        }

        switch (agendaEvent.getEventType()) {
            case 1:
                holder.colorView.setColor(Color.TRANSPARENT);
                break;
            case 2:
                title = getBirthdayTitle(title);

                agendaEvent.setDisplayColor(Utils.getPhoneDefaultColor(mContext));

                holder.colorView.setColor(
                        HSVUtils.changeColor(mContext, agendaEvent.getDisplayColor()));
                break;
            default:
                holder.colorView.setColor(
                        HSVUtils.changeColor(mContext, agendaEvent.getDisplayColor()));
                break;
        }

        holder.title.setText(getTitle(title));
        return title;
    }

    /**
     * Wraps the name in the somebody_birthday format; a null or blank name uses the no_name text
     * instead.
     */
    private String getBirthdayTitle(String title) {
        if (title == null || "".equals(title.trim())) {
            title = mContext.getString(R.string.somebody_birthday,
                    mContext.getString(R.string.no_name));
        } else {
            title = mContext.getString(R.string.somebody_birthday, title);
        }
        return title;
    }

    /**
     * Blank titles show the no_title_label text. Titles over 100 characters are cut to their first
     * 100 for display only.
     */
    private String getTitle(String title) {
        if (title == null || "".equals(title.trim())) {
            title = mContext.getResources().getString(R.string.no_title_label);
        } else {
            if (title.length() > MAX_TITLE_LENGTH) {
                title = HwUtils.safeSubString(title, 0, MAX_TITLE_LENGTH);
            } else {
                Log.info(TAG, "This branch does not need to be processed.");
            }
        }
        return title;
    }

    /**
     * Returns null when begin and end are the same instant. Callers treat that null as "no end
     * time".
     */
    private String getEndOfAgenda(SelectEventInfo agendaEvent) {
        String endStr = null;
        if (agendaEvent.getBegin() != agendaEvent.getEnd()) {
            endStr = Utils.formatDateRange(mContext, agendaEvent.getEnd(), agendaEvent.getEnd(),
                    DateUtils.FORMAT_SHOW_TIME, mTimeZoneStr);
        }
        return endStr;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public final void updateShowChineseLunar() {
        boolean isShowChinaLunarTerm = Utils.showChinaLunar(mContext);
        // Only takes effect for headers bound after this call; visible rows are not refreshed.
        if (isShowChinaLunarTerm != mIsShowChineseLunarTerm) {
            mIsShowChineseLunarTerm = isShowChinaLunarTerm;
        }
    }

    /**
     * Reuses convertView only when its tag is a ContentViewHolder, because header rows carry a
     * different holder. The jumbo layout is chosen once per inflation.
     */
    private View getContentView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ContentViewHolder holder;
        if (view != null && view.getTag() instanceof ContentViewHolder) {
            holder = (ContentViewHolder) view.getTag();
        } else {
            if (mIsJumboTextSize) {
                view = mInflater.inflate(R.layout.agenda_delete_list_item_content_for_large_text,
                        parent, false);
            } else {
                view = mInflater.inflate(R.layout.agenda_delete_list_item_content, parent, false);
            }
            holder = getHolder(view);
            view.setTag(holder);
        }
        int timeAreaWidth = getTimeAreaWidth();
        // For example, a 200 px column at font scale 1.5 becomes (int) (200 * 1.5) = 300 px.
        // Scales at or below 1.0 keep the base width.
        if (Float.compare(mCurFontScale, FONT_SCALE_NOMAL) > COMPARE_EQULE) {
            timeAreaWidth = (int) (timeAreaWidth * mCurFontScale);
        }
        ViewGroup.LayoutParams params = holder.timeArea.getLayoutParams();
        params.width = timeAreaWidth;
        holder.timeArea.setLayoutParams(params);
        // The description is set on the whole row, so accessibility reads the row as one item.
        view.setContentDescription(bindView(holder, position));
        return view;
    }

    /**
     * Base width of the time column, chosen from two inputs: the 24-hour setting and whether large
     * text is on, which gives four dimension choices.
     */
    private int getTimeAreaWidth() {
        int timeAreaWidth = 0;
        if (DateFormat.is24HourFormat(mContext)) {
            if (!mIsJumboTextSize) {
                timeAreaWidth = mContext.getResources().getDimensionPixelOffset(
                        R.dimen.emui_main_display_6);
            } else {
                timeAreaWidth = mContext.getResources().getDimensionPixelOffset(
                        R.dimen.emui_main_display_8);
            }
        } else {
            if (!mIsJumboTextSize) {
                timeAreaWidth = mContext.getResources().getDimensionPixelOffset(
                        R.dimen.dimen_63dp);
            } else {
                timeAreaWidth = mContext.getResources().getDimensionPixelOffset(
                        R.dimen.agenda_divider_max_height_large);
            }
        }
        return timeAreaWidth;
    }

    private ContentViewHolder getHolder(View view) {
        ContentViewHolder holder = new ContentViewHolder();
        holder.checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        holder.title = (AgendaListTextView) view.findViewById(R.id.item_title);
        holder.location = (AgendaListTextView) view.findViewById(R.id.item_location);
        holder.colorView = (AgendaAccountColorLineView) view.findViewById(R.id.color);
        // 255 is the full opaque value.
        holder.colorView.setAlpha(255);
        holder.begin = (TextView) view.findViewById(R.id.begin);
        holder.end = (TextView) view.findViewById(R.id.end);
        holder.divider = (view.findViewById(R.id.divider));
        holder.timeArea = (LinearLayout) view.findViewById(R.id.time_area);
        holder.mAllDayTextView = (TextView) view.findViewById(R.id.all_day_text);
        holder.content = view.findViewById(R.id.content);
        holder.titleParent = view.findViewById(R.id.title_parent);
        return holder;
    }

    /**
     * Converts the row's Julian day to year, month and day through CustTime. That date is then
     * used both to format the header text and to look up the lunar date. The lunar helper gets
     * month + 1, while Calendar.set takes the month as is. Today's header uses the accent color,
     * and all other headers use the theme's primary text color.
     */
    private View getDataHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DataTitleViewHolder holder;
        if (view != null && view.getTag() instanceof DataTitleViewHolder) {
            holder = (DataTitleViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.agenda_delete_list_item_data_header, parent, false);
            holder = getDataTitleViewHolder(view);
            view.setTag(holder);
        }
        if (position >= 0 && mAgendaList.size() > position) {
            SelectEventInfo agendaEvent = mAgendaList.get(position);
            Calendar calendar = Calendar.getInstance(
                    TimeZone.getTimeZone(Utils.getTimeZone(mContext, null)));
            CustTime custTime = new CustTime(mTimeZoneStr);
            custTime.setJulianDay(agendaEvent.getDay());
            calendar.set(custTime.getYear(), custTime.getMonth(), custTime.getMonthDay());
            mLunarCalendarHelper.setLunarDate(custTime.getYear(), custTime.getMonth() + 1,
                    custTime.getMonthDay(), 0);
            String lunarText = mLunarCalendarHelper.getChineseMonthDayWithSpeciall();
            // The lunar text is shown only when the setting is on and the helper returned text;
            // otherwise an empty string is passed on.
            if (mIsShowChineseLunarTerm && !TextUtils.isEmpty(lunarText)) {
                lunarText = lunarText.toUpperCase(Locale.ENGLISH);
            } else {
                lunarText = "";
            }
            int dateHeaderColor = mPrimaryColor;
            if (agendaEvent.compareDay(mJulianToday)) {
                dateHeaderColor = HwUtils.getColorAccent(mContext);
            }

            long startTime = calendar.getTimeInMillis();
            String date = Utils.formatDateRange(mContext, startTime, startTime,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
            date = date.toUpperCase(Locale.ENGLISH);
            // titleText is null when the layout has no sub-header view, and the header then stays
            // blank.
            if (holder.titleText != null) {
                holder.titleText.setText(agendaSubTitleText(dateHeaderColor, mSecondaryColor, date, lunarText));
            }
        }
        return view;
    }

    /**
     * The background is removed and the start and end padding are set to the same dimension, while
     * top and bottom padding are kept. The content description is removed from the sub-header.
     */
    private DataTitleViewHolder getDataTitleViewHolder(View view) {
        DataTitleViewHolder holder = new DataTitleViewHolder();
        holder.subHeaderView = view.findViewById(R.id.sub_header_agenda_time);
        if (holder.subHeaderView != null) {
            holder.subHeaderView.setBackground(null);
            holder.titleText = (HwTextView) holder.subHeaderView.findViewById(
                    R.id.hwsubheader_title_left);
            int emuiDimen = (int) mContext.getResources().getDimension(
                    R.dimen.emui_dimens_default_start);
            holder.subHeaderView.setPaddingRelative(emuiDimen, holder.subHeaderView.getPaddingTop(),
                    emuiDimen, holder.subHeaderView.getPaddingBottom());
            HwUtils.removeContentDescription(holder.subHeaderView);
        }
        return holder;
    }

    /**
     * Uses the checkbox's own button drawable as its background, and leaves the checkbox as it is
     * when there is no drawable.
     */
    private void setCheckBoxBackGround(CheckBox checkBox) {
        if (checkBox != null) {
            Drawable checkBoxBackGround = checkBox.getButtonDrawable();
            if (checkBoxBackGround != null) {
                checkBox.setBackground(checkBoxBackGround);
            }
        }
    }

    /**
     * Builds "date extra": the date in primaryColor and the extra text in secondaryColor, each
     * with its own size span. With an empty extra the result ends in a single space.
     */
    private SpannableStringBuilder agendaSubTitleText(int primaryColor, int secondaryColor,
            String date, String extra) {
        int dimensionId;
        // The first branch uses a fixed body size. Otherwise the size comes from the theme, and
        // falls back to the same body size when the attribute resolves to no resource.
        if (HwUtils.isEmeui9()) {
            dimensionId = R.dimen.emui_text_size_body2;
        } else {
            TypedValue value = new TypedValue();
            // theme attribute of the framework that holds the text size dimension
            mContext.getTheme().resolveAttribute(
                    33620201,
                    value,
                    true);
            dimensionId = value.resourceId != 0 ? value.resourceId : R.dimen.emui_text_size_body2;
        }
        AbsoluteSizeSpan primarySpan = new AbsoluteSizeSpan(
                mContext.getResources().getDimensionPixelSize(dimensionId));
        SpannableStringBuilder primarySpanBuilder = new SpannableStringBuilder(date);
        primarySpanBuilder.setSpan(new ForegroundColorSpan(primaryColor), 0 , date.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        primarySpanBuilder.setSpan(primarySpan, 0 , date.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Resolved the same way as dimensionId above.
        int dimensionIdExtra;
        if (HwUtils.isEmeui9()) {
            dimensionIdExtra = R.dimen.emui_text_size_body2;
        } else {
            TypedValue value = new TypedValue();
            mContext.getTheme().resolveAttribute(
                    33620201,
                    value,
                    true);
            dimensionIdExtra = value.resourceId != 0 ? value.resourceId : R.dimen.emui_text_size_body2;
        }
        AbsoluteSizeSpan secondarySpan = new AbsoluteSizeSpan(
                mContext.getResources().getDimensionPixelSize(dimensionIdExtra));
        SpannableStringBuilder secondarySpanBuilder = new SpannableStringBuilder(extra);
        secondarySpanBuilder.setSpan(new ForegroundColorSpan(secondaryColor), 0, extra.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondarySpanBuilder.setSpan(secondarySpan, 0, extra.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return primarySpanBuilder.append(EMPTY_STRING).append(secondarySpanBuilder);
    }

    /**
     * Views of one event row, found once in getHolder and kept as the row view's tag.
     */
    private static class ContentViewHolder {
        private AgendaListTextView title;
        private TextView begin;
        private AgendaAccountColorLineView colorView;
        private TextView end;
        private View divider;
        private AgendaListTextView location;
        private CheckBox checkBox;
        private TextView mAllDayTextView;
        private LinearLayout timeArea;
        private View content;
        private View titleParent;
    }

    /**
     * Views of one date header row, kept as the header view's tag.
     */
    private static class DataTitleViewHolder {
        private View subHeaderView;
        private HwTextView titleText;
    }
}
