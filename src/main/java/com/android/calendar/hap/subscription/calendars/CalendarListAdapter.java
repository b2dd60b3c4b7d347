/*
 * Binds a list of calendar rows to single-choice list items, each with a title, a radio button and
 * a divider, and keeps the selected id, the last committed id and a downloading flag. setData must
 * be called first, because the row count, the bind checks and the id searches all read that list.
 * A tap on a radio button, or on the row when accessibility is on, only reports the row's position
 * to the registered listener. setDisplayId and the two download-result methods then change the
 * selection, store the committed id and format, and refresh the list. While a download runs, the
 * radios are disabled, titles turn grey and nothing is stored.
 */
package com.android.calendar.hap.subscription.calendars;

import android.content.Context;
import android.icu.lang.UCharacter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.hap.subscription.icu4j.ICU4JFactory;
import com.android.calendar.util.HwUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CalendarListAdapter extends BaseAdapter {

    private static final String TAG = "CalendarListActivity";

    /**
     * Callers pass the negation, false, to setDisplayId to say that no download is running any
     * more.
     */
    public static final boolean IS_DOWNLOADING = true;

    private LayoutInflater mInflater;

    private Context mContext;

    private ArrayList<CalendarRowInfo> mDatas;

    /**
     * Last id committed while no download was running. It starts equal to mSelectedId, so a first
     * setDisplayId with an empty id stores no format, and it is what setDownloadFailById returns
     * to.
     */
    private String mLastSelectedId = "-0001";

    /**
     * Id of the row whose radio is checked; a null or empty id is kept as "-0001".
     */
    private String mSelectedId = "-0001";

    /**
     * While true, radio buttons are disabled, titles are grey and setDisplayId stores nothing.
     */
    private boolean mIsDownloading = false;

    /**
     * When true, each row's content area acts as one checkable radio node for accessibility
     * services.
     */
    private boolean mIsAccessibilityEnabled = false;

    private OnRadioButtonClickListener mOnRadioButtonClickListener = null;

    public CalendarListAdapter(Context context) {
        mContext = context;
        mInflater = mContext.getSystemService(LayoutInflater.class);
    }

    @Override
    public int getCount() {
        // Requires setData to have run, since mDatas is null until then.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        if (position < 0 || mDatas.size() <= position) {
            return null;
        }
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || mDatas.size() <= position) {
            // Fallback id for a bad position or a null row, made from the same "-0001" placeholder
            // as an empty selection.
            return Utils.stringToLong("-0001");
        }
        CalendarRowInfo info = mDatas.get(position);
        if (info == null) {
            return Utils.stringToLong("-0001");
        }
        return info.getLongId();
    }

    void setOnRadioButtonClickListener(OnRadioButtonClickListener listener) {
        mOnRadioButtonClickListener = listener;
    }

    void setAccessibilityEnabled(boolean enabled) {
        mIsAccessibilityEnabled = enabled;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // No data or a bad position gives a null view, and no row is bound.
        if (mDatas == null || mDatas.isEmpty() || position < 0 || mDatas.size() <= position) {
            return null;
        }
        final CalendarRowInfo info = mDatas.get(position);
        if (info == null) {
            return null;
        }
        // Only a freshly inflated view builds a holder; a recycled view already carries its holder
        // as its tag.
        if (convertView == null) {
            convertView = newView(R.layout.subscription_calendar_list_item, parent);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.calendar_display_name);
            viewHolder.radioBtn = (RadioButton) convertView.findViewById(
                    R.id.calendar_display_single_selector);
            viewHolder.relativeContent = (RelativeLayout) convertView.findViewById(
                    R.id.calendar_display_content);
            viewHolder.divisionView = (View) convertView.findViewById(R.id.sub_list_division);
            setLineMarginEnd(viewHolder);
            convertView.setTag(viewHolder);
        }
        // For a recycled view viewHolder is still null here, so padLayout skips it and only newly
        // inflated rows get the pad margin.
        if (CalendarApplication.isPadDevice()) {
            padLayout(viewHolder);
        }
        // The holder in the tag is preferred, so recycled and new views are bound the same way.
        otherSituationLayout(position, info, convertView.getTag() instanceof ViewHolder ?
                (ViewHolder)convertView.getTag() : viewHolder);
        return convertView;
    }

    /**
     * On pads only, sets the divider's end margin from the dimen_34dp resource when the divider
     * sits in a RelativeLayout.
     */
    private void setLineMarginEnd(ViewHolder viewHolder) {
        if (viewHolder == null || mContext == null) {
            return;
        }
        if (CalendarApplication.isPadDevice() && viewHolder.divisionView != null
                && viewHolder.divisionView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    viewHolder.divisionView.getLayoutParams();
            layoutParams.setMarginEnd(mContext.getResources()
                    .getDimensionPixelSize(R.dimen.dimen_34dp));
            viewHolder.divisionView.setLayoutParams(layoutParams);
        }
    }

    /**
     * The position is captured when the row is bound; the listener decides what happens, and
     * without one the tap is only logged.
     */
    private View.OnClickListener getViewOnClickListener(final int position) {
        return view -> {
                if (mOnRadioButtonClickListener != null) {
                    mOnRadioButtonClickListener.onRadioButtonClick(position);
                } else {
                    Log.info(TAG, "mOnRadioButtonClickListener is null");
                }
        };
    }

    private void otherSituationLayout(final int position, CalendarRowInfo info,
            final ViewHolder viewHolder) {
        // French titles go through ICU title case, which capitalises each word; Russian titles go
        // through Utils.toUpperCaseFirstOne; other languages show the title as given.
        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
            viewHolder.titleView.setText(UCharacter.toTitleCase(info.getTitleName(), null));
        } else if (Locale.getDefault().getLanguage().equals("ru")) {
            viewHolder.titleView.setText(Utils.toUpperCaseFirstOne(info.getTitleName()));
        } else {
            viewHolder.titleView.setText(info.getTitleName());
        }
        // Ids are compared with ICU4JFactory.isCalendarIdEquals, not with plain string equality.
        if (ICU4JFactory.isCalendarIdEquals(mSelectedId, info.getId())) {
            viewHolder.radioBtn.setChecked(true);
        } else {
            viewHolder.radioBtn.setChecked(false);
        }
        viewHolder.radioBtn.setEnabled(!mIsDownloading);
        // A new listener is set on every bind so that a recycled button reports its current row.
        viewHolder.radioBtn.setOnClickListener(getViewOnClickListener(position));
        // Exposes the content area as a checkable radio button, using the title as its
        // description, and sends a tap on it to the listener with the same position as the button.
        if (mIsAccessibilityEnabled) {
            viewHolder.relativeContent.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(RadioButton.class.getName());
                    info.setContentDescription(viewHolder.titleView.getText());
                    info.setCheckable(true);
                    info.setChecked(viewHolder.radioBtn.isChecked());
                }
            });
            viewHolder.relativeContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mOnRadioButtonClickListener != null) {
                        mOnRadioButtonClickListener.onRadioButtonClick(position);
                    } else {
                        Log.info(TAG, "mOnRadioButtonClickListener is null");
                    }
                }
            });
        } else {
            // Without accessibility, only the radio button handles taps.
            viewHolder.relativeContent.setClickable(false);
        }
        viewHolder.titleView.setTextColor(!(mIsDownloading) ? mContext.getResources().getColor(
                R.color.color_foreground, mContext.getTheme()) : mContext.getResources().getColor(
                R.color.sub_calendar_list_item_tv1));
        // Every row but the last shows a divider: with 3 rows, positions 0 and 1 show it and
        // position 2 hides it.
        if (getDivisionVisible(position)) {
            viewHolder.divisionView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divisionView.setVisibility(View.GONE);
        }
    }

    /**
     * On pads, sets the radio button's end margin from participant_container_padding, truncated to
     * whole pixels.
     */
    private void padLayout(ViewHolder holder) {
        if (holder != null && holder.radioBtn.getLayoutParams()
                instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    holder.radioBtn.getLayoutParams();
            layoutParams.setMarginEnd((int) mContext.getResources().getDimension(
                    R.dimen.participant_container_padding));
            holder.radioBtn.setLayoutParams(layoutParams);
        }
    }

    private View newView(int layoutId, ViewGroup group) {
        return mInflater.inflate(layoutId, group, false);
    }

    static class ViewHolder {
        private TextView titleView;

        private RadioButton radioBtn;

        private RelativeLayout relativeContent;

        private View divisionView;
    }

    /**
     * the list of all row data for the list
     *
     * @param data
     *            array of all data
     */
    public void setData(ArrayList<CalendarRowInfo> data) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (data == null) {
            mDatas = new ArrayList<CalendarRowInfo>(0);
        } else {
            // The caller's list is kept by reference; getData returns that same object.
            mDatas = data;
        }
    }

    /**
     * No row is enabled, so the list itself delivers no item clicks; taps reach only the radio and
     * content listeners.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * set the display id for this list
     *
     * @param id
     */
    void setDisplayId(String id, boolean isDownLoad) {
        // The flag is set first so that the checks below use the new download state.
        setDownloadState(isDownLoad);
        if (TextUtils.isEmpty(id)) {
            mSelectedId = "-0001";
        } else {
            mSelectedId = id;
        }
        // The selected id is stored through HwUtils only when no download is running.
        if (!mIsDownloading) {
            HwUtils.setClickedCalendarDisplayId(mContext, mSelectedId);
        }
        // The format is stored only when the selection differs from the last committed id. For
        // example, with last "a", choosing "b" commits "b" and stores the format of the first row
        // with id "b"; choosing "b" again stores nothing.
        if (!mLastSelectedId.equals(mSelectedId) && !mIsDownloading) {
            mLastSelectedId = mSelectedId;
            int length = mDatas.size();
            for (int i = 0; i < length; i++) {
                if (mDatas.get(i).compareId(mSelectedId)) {
                    SubscriptionUtils.setString(mContext,
                            "subscription_calendar_display_format_regular",
                            mDatas.get(i).getFromatReg());
                    break;
                }
            }
        }
        // The list refreshes on every call, so checked states, enabled states and colours follow
        // the new state.
        notifyDataSetChanged();
    }

    public ArrayList<CalendarRowInfo> getData() {
        return mDatas;
    }

    public interface OnRadioButtonClickListener {
        void onRadioButtonClick(int position);
    }

    private boolean getDivisionVisible(int position) {
        return position < (mDatas.size() - 1);
    }

    void setDownloadState(boolean isDownloading) {
        mIsDownloading = isDownloading;
    }

    boolean getDownloadState() {
        return mIsDownloading;
    }

    /**
     * Marks the first matching row as downloaded, selects it with downloading off, and stores its
     * format even when setDisplayId found no change in the selection.
     */
    void setDownloadDoneById(String id) {
        int length = mDatas.size();
        for (int i = 0; i < length; i++) {
            if (mDatas.get(i).compareId(id)) {
                mDatas.get(i).setDownLoad(true);
                setDisplayId(id, !IS_DOWNLOADING);
                SubscriptionUtils.setString(mContext,
                        "subscription_calendar_display_format_regular",
                        mDatas.get(i).getFromatReg());
                return;
            }
        }
        // When no row matches, the selection falls to "0000".
        setDisplayId("0000", !IS_DOWNLOADING);
    }

    void setDownloadFailById(String id) {
        int length = mDatas.size();
        for (int i = 0; i < length; i++) {
            if (mDatas.get(i).compareId(id)) {
                mDatas.get(i).setDownLoad(false);
                // mLastSelectedId does not change while downloading, so this restores the
                // selection held before the download began.
                setDisplayId(mLastSelectedId, !IS_DOWNLOADING);
                return;
            }
        }
        // When no row matches, the selection falls to "0000".
        setDisplayId("0000", !IS_DOWNLOADING);
    }
}
