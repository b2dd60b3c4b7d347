/*
 * Adapts a list of CountryRowInfo rows into an expandable list in which each group is a country
 * with an on/off switch and each child is one of that country's language resources, with a radio
 * button marking the primary one. setData filters the rows and localizes their names before they
 * are shown. setDisplayCountrySet must be called before any switch toggles or failure callbacks,
 * because both add codes to that set or remove them. Turning a switch on marks the row displayed,
 * and either persists the set of displayed codes under "subscription_holiday_display_country" or,
 * when the row has no downloaded file, queues a SubscriptionDownloadService job. Download outcomes
 * come back through setSuccessPositionByCode and setFailedPositionByCode, which update the
 * matching row and refresh the list.
 */
package com.android.calendar.hap.subscription.holidays;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calendar.CalendarReporter;
import com.android.calendar.Log;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.hap.subscription.SubscriptionDownloadService;
import com.android.calendar.hap.subscription.SubscriptionUtils;
import com.android.calendar.util.HwUtils;
import com.huawei.calendar.fa.FaController;
import com.huawei.calendar.hicar.HiCarCalendarUtils;
import com.huawei.taboo.TabooLocaleHelper;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class HolidayCountryListAdapter extends BaseExpandableListAdapter
        implements CompoundButton.OnCheckedChangeListener {
    public static final String KEY_CHINA_HOLIDAY_DISPLAY = "key_china_holiday_display";
    public static final String ACTION_DISPLAY_LOCAL_HOLIDAY
            = "com.huawei.calendar.display_local_holiday";
    private static final String TAG = "HolidayCountryListAdapter";
    private static final String ICS_FILE_NAME = ".ics";
    private ArrayList<CountryRowInfo> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    private String mSavePath;
    private boolean mIsNetworkAvailable;
    private HashSet<String> mDisplayCountrySet;
    private Toast mToast = null;

    /**
     * With a null context or an empty save path every field keeps its default value, so mInflater
     * and mContext stay null and mIsNetworkAvailable stays false.
     */
    public HolidayCountryListAdapter(Context context, String savePath) {
        if (context == null || TextUtils.isEmpty(savePath)) {
            return;
        }
        mContext = context;
        mSavePath = savePath;
        mInflater = context.getSystemService(LayoutInflater.class);

        Object connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityService instanceof ConnectivityManager) {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) connectivityService;

            // Network state is sampled only once, here, and only decides whether switches for
            // undownloaded rows are enabled; startDownloadService checks the network again at the
            // moment a download is requested.
            mIsNetworkAvailable = connectivityManager.getActiveNetworkInfo() != null &&
                    connectivityManager.getActiveNetworkInfo().isAvailable();
        }
    }

    @Override
    public int getGroupCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group position at or past the end of the list reports no children instead of throwing.
        if (mData.size() <= groupPosition) {
            return 0;
        }

        CountryRowInfo countryData = mData.get(groupPosition);

        if (countryData != null) {
            return countryData.getLanguageResList().size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition < 0) {
            return null;
        }

        if (mData.size() <= groupPosition) {
            return null;
        }
        return mData.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, which is what hasStableIds promises as long as rows
        // are not reordered while the list is shown.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Log.debug(TAG, "getChildId.");
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < 0) {
            return null;
        }

        if (mData.size() <= groupPosition) {
            return null;
        }

        CountryRowInfo countryData = mData.get(groupPosition);
        if (countryData == null) {
            return null;
        }

        if (countryData.getLanguageResList().size() <= childPosition) {
            return null;
        }

        return countryData.getLanguageResList().get(childPosition);
    }

    private void setCornerLayout(View countryListItemView, CountryRowInfo countryData,
                                 View listBottomView) {
        if (countryListItemView == null || countryData == null) {
            return;
        }
        // The background is cleared and reset to the plain card color first, so a recycled view
        // never keeps the rounded shape of the row it showed before.
        countryListItemView.setBackgroundResource(0);
        countryListItemView.setBackgroundResource(R.color.card_no_press_bg_color);
        // 1: rounded top corners, 2: rounded bottom corners
        switch (countryData.getCornerType()) {
            case 1:
                // Corner type 1 (first row of a card) hides the bottom area, type 2 (last row)
                // shows it under the rounded bottom, and any other value keeps the flat color with
                // the area hidden.
                listBottomView.setVisibility(View.GONE);
                countryListItemView.setBackgroundResource(R.drawable.shape_corner_up);
                break;

            case 2:
                countryListItemView.setBackgroundResource(R.drawable.shape_corner_down);
                listBottomView.setVisibility(View.VISIBLE);
                break;

            default:
                listBottomView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (mData == null || mData.isEmpty()) {
            return null;
        }

        View view = convertView;
        if (view == null) {
            view = newGroupView(R.layout.country_expandablelist_group_item, parent);
        }
        view.setClickable(true);

        initViewHolder(view);

        GroupViewHolder holder = (GroupViewHolder) view.getTag();
        CountryRowInfo countryData = mData.get(groupPosition);

        setCornerLayout(holder.mCountryListItem, countryData, holder.mListBottom);

        holder.mNameText.setText(countryData.getCountryName());

        // The listener is detached while the checked state is restored, so re-binding a recycled
        // view does not fire onCheckedChanged and trigger a spurious download or save.
        holder.mSwitch.setOnCheckedChangeListener(null);
        // Displayed and downloaded gives checked and enabled; displayed but not downloaded, for
        // example after a toggle has queued a download and before setSuccessPositionByCode, gives
        // checked but disabled; not displayed gives unchecked and enabled.
        if (countryData.mIsDisplay) {
            if (countryData.mIsDownload) {
                holder.mSwitch.setChecked(true);
                holder.mSwitch.setEnabled(true);
            } else {
                holder.mSwitch.setChecked(true);
                holder.mSwitch.setEnabled(false);
            }
        } else {
            holder.mSwitch.setChecked(false);
            holder.mSwitch.setEnabled(true);
        }

        // With no network at construction time, a row whose file has not been downloaded cannot be
        // toggled at all.
        if (!mIsNetworkAvailable && !countryData.mIsDownload) {
            holder.mSwitch.setEnabled(false);
        }
        // The group position stored as the tag is how onCheckedChanged finds the row behind the
        // switch.
        holder.mSwitch.setTag(groupPosition);
        holder.mSwitch.setOnCheckedChangeListener(this);
        holder.mSwitch.setContentDescription(holder.mNameText.getText());

        // Only the last group hides its divider line.
        if (groupPosition == mData.size() - 1) {
            holder.mDivision.setVisibility(View.GONE);
        } else {
            holder.mDivision.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void initViewHolder(View view) {
        // A holder is built only when the view does not already carry one, so recycled views reuse
        // their earlier findViewById lookups.
        if (!(view.getTag() instanceof GroupViewHolder)) {
            GroupViewHolder holder = new GroupViewHolder();
            holder.mCountryListItem = view.findViewById(R.id.country_list_item);
            holder.mListBottom = view.findViewById(R.id.speartor_area);
            holder.mNameText = (TextView) view.findViewById(R.id.country_name);
            holder.mSwitch =
                    (HwSwitch) view.findViewById(R.id.switch_download);
            holder.mDivision = view.findViewById(R.id.holiday_list_division);
            view.setTag(holder);
        }
    }

    private View newGroupView(int resId, ViewGroup parent) {
        return mInflater.inflate(resId, parent, false);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (mData == null || mData.isEmpty()) {
            return null;
        }

        View view = convertView;
        if (view == null) {
            view = newChildView(R.layout.country_expandablelist_child_item, parent);
        }

        if (!(view.getTag() instanceof ChildViewHolder)) {
            ChildViewHolder holder = new ChildViewHolder();
            holder.mNameText = (TextView) view.findViewById(R.id.language_name);
            holder.mRadioButton = (RadioButton) view.findViewById(R.id.radio_select);
            view.setTag(holder);
        }

        if (view.getTag() instanceof ChildViewHolder) {
            ChildViewHolder holder = (ChildViewHolder) view.getTag();
            // Position checks guard against stale positions after the data has shrunk; an
            // out-of-range child keeps whatever text the recycled view already held.
            if (groupPosition >= 0 && mData.size() > groupPosition) {
                if (mData.get(groupPosition).getLanguageResList().size() > childPosition) {
                    LanguageResInfo languageRes
                            = mData.get(groupPosition).getLanguageResList().get(childPosition);

                    // The raw language code is shown as the label, and the radio button reflects
                    // the row's primary flag.
                    holder.mNameText.setText(languageRes.languageCode);
                    holder.mRadioButton.setChecked(languageRes.primary);
                }
            }
        }
        return view;
    }

    private View newChildView(int resId, ViewGroup parent) {
        return mInflater.inflate(resId, parent, false);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A null list becomes an empty one; otherwise the caller's list is filtered and renamed in
     * place and then kept by reference.
     */
    public void setData(ArrayList<CountryRowInfo> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            getWhiteRegionsList(data);
            checkRegionsList(data);
            mData = data;
        }
    }

    private void getWhiteRegionsList(ArrayList<CountryRowInfo> data) {
        Locale locale = Locale.forLanguageTag(Locale.getDefault().toLanguageTag());
        ArrayList<String> blackRegions = TabooLocaleHelper.getBlackRegions(mContext, locale);
        if (blackRegions == null || blackRegions.isEmpty()) {
            Log.info(TAG, "blackRegions is null or empty.");
            return;
        }
        int size = blackRegions.size();
        // For each blocked region, only the first row with an equal country code is removed;
        // dataSize is re-read on every outer pass and the break leaves the inner loop before any
        // shifted index is used. For example, rows [US, DE, FR] with blocked [DE] end up as [US,
        // FR].
        for (int i = 0; i < size; i++) {
            int dataSize = data.size();
            for (int j = 0; j < dataSize; j++) {
                if (data.get(j) != null && data.get(j).getCountryCode().equals(blackRegions.get(i))) {
                    data.remove(j);
                    break;
                }
            }
        }
        Log.info(TAG, "country data list size " + data.size());
    }

    private void checkRegionsList(ArrayList<CountryRowInfo> data) {
        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (data.get(i) == null) {
                continue;
            }

            String countryName = data.get(i).getCountryName();
            String country = data.get(i).getCountryCode();
            // The display name is resolved for the row's country in the system language, and it
            // replaces the stored name only when the two differ and the lookup returned text.
            Locale locale = new Locale(Locale.getDefault().getLanguage(), country);
            String getCountryName = TabooLocaleHelper.getDisplayCountry(
                    locale, Locale.getDefault(), mContext);
            if (getCountryName == null || getCountryName.isEmpty()) {
                Log.info(TAG, "getCountryName is null or empty.");
                continue;
            }
            if (!getCountryName.equals(countryName)) {
                Log.info(TAG, "change countryName.");
                data.get(i).setCountryName(getCountryName);
            }
        }
    }

    /**
     * A null set is replaced by an empty one; the given set is kept by reference, so later adds
     * and removes here also change the caller's set.
     */
    public void setDisplayCountrySet(HashSet<String> displayCountrySet) {
        mDisplayCountrySet = displayCountrySet;
        if (mDisplayCountrySet == null) {
            mDisplayCountrySet = new HashSet<>();
        }
    }

    /**
     * Only the first row with the code is updated, and the list is refreshed only when a match is
     * found.
     */
    public void setSuccessPositionByCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }

        int count = getGroupCount();
        for (int i = 0; i < count; i++) {
            CountryRowInfo data = mData.get(i);
            if (countryCode.equals(data.mCountryCode)) {
                data.mIsDisplay = true;
                data.mIsDownload = true;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Only the display flag is set, so a row without a downloaded file shows a checked but
     * disabled switch until its download succeeds.
     */
    public void setDisplayForSimCountry(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }
        int count = getGroupCount();
        for (int i = 0; i < count; i++) {
            CountryRowInfo data = mData.get(i);
            if (countryCode.equals(data.mCountryCode)) {
                data.mIsDisplay = true;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Both flags are cleared on the first match, and the list is refreshed and the code removed
     * from the persisted set even when no row matches.
     */
    public void setFailedPositionByCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }

        int count = getGroupCount();
        for (int i = 0; i < count; i++) {
            CountryRowInfo data = mData.get(i);
            if (countryCode.equals(data.mCountryCode)) {
                data.mIsDownload = false;
                data.mIsDisplay = false;
                break;
            }
        }
        notifyDataSetChanged();
        mDisplayCountrySet.remove(countryCode);
        SubscriptionUtils.setStringSet(mContext, "subscription_holiday_display_country",
                mDisplayCountrySet);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView instanceof HwSwitch) {
            HwSwitch hwSwitch = (HwSwitch) buttonView;
            // Only an enabled switch re-applies its state, sends the broadcast and announces a
            // click for accessibility.
            if (hwSwitch.isEnabled()) {
                hwSwitch.setChecked(isChecked);
                HiCarCalendarUtils.sendBroadcast(mContext);
                hwSwitch.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
        }

        // A switch with no integer tag falls back to position 0.
        int position = 0;
        if (buttonView.getTag() instanceof Integer) {
            position = (Integer)buttonView.getTag();
        }

        if (position < 0 || position >= mData.size()) {
            return;
        }

        CountryRowInfo countryRowInfo = mData.get(position);
        // The local-festival bookkeeping runs before the display set changes, for both on and off.
        setChineseRowDefaultState(isChecked, countryRowInfo);

        CalendarReporter.reportSettingsGlobalHolidaySwitch(
                isChecked, countryRowInfo.mCountryCode);
        // When a download is needed the set is not written here; startDownloadService may instead
        // remove the code again if the device is offline.
        if (isChecked) {
            mDisplayCountrySet.add(countryRowInfo.mCountryCode);
            countryRowInfo.mIsDisplay = true;
            if (!countryRowInfo.mIsDownload) {
                startDownloadService(countryRowInfo);
            } else {
                SubscriptionUtils.setStringSet(mContext,
                        "subscription_holiday_display_country", mDisplayCountrySet);
            }
            // The refresh re-binds the row, so a row still waiting for its file shows as checked
            // and disabled, and a row reverted by an offline download shows as unchecked.
            notifyDataSetChanged();
            buttonView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } else {
            // Turning a switch off only hides the country and persists the smaller set; any
            // downloaded file stays and the list is not refreshed.
            countryRowInfo.mIsDisplay = false;
            mDisplayCountrySet.remove(countryRowInfo.mCountryCode);
            SubscriptionUtils.setStringSet(mContext,
                    "subscription_holiday_display_country", mDisplayCountrySet);
        }
    }

    /**
     * Queues one download job for the row's country, or, with no active network, reverts the row's
     * display state and shows a toast.
     */
    private void startDownloadService(CountryRowInfo countryRowInfo) {
        final ConnectivityManager connectivityManager = mContext
                .getSystemService(ConnectivityManager.class);

        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()) {
            Bundle extras = new Bundle();
            // The country code is sent as the POST parameter, and the file is saved in a
            // per-country folder under mSavePath.
            extras.putString("cc", countryRowInfo.mCountryCode);

            Intent intent = new Intent(mContext,
                    SubscriptionDownloadService.class);
            intent.putExtra("download_uri",
                    SubscriptionUtils.getActualUrl(mContext,
                            "/servicesupport/calendar/getiCal.do"));
            intent.putExtra("download_post_param", extras);
            intent.putExtra("download_save_path",
                    Utils.getFilePath(mSavePath,
                            countryRowInfo.mCountryCode));

            intent.putExtra("download_callback_broadcast_action",
                    "com.android.calendar.subscription.download.holiday.callback");
            // The callback carries the DOWNLOAD_DATA_FILE type as a string followed by the country
            // code, which the receiving broadcast handler uses to tell which row finished.
            Bundle callbackParams =
                    SubscriptionUtils.convertStrArrayToBundle(new String[] {
                        Integer.toString(SubscriptionDownloadService.DOWNLOAD_DATA_FILE),
                        countryRowInfo.mCountryCode });
            intent.putExtra("download_extra_callback_param", callbackParams);
            // Each country keeps its own stored version key, built by appending its code to a
            // common prefix.
            intent.putExtra("download_save_file_version",
                    "subscription_holiday_data_info_version_" + countryRowInfo.mCountryCode);
            intent.putExtra("download_done_not_toast", true);

            SubscriptionDownloadService.enqueueWork(mContext, intent);
        } else {
            // In onCheckedChanged this runs before notifyDataSetChanged, so the reverted flag
            // shows up as an unchecked switch on the next bind.
            countryRowInfo.mIsDisplay = false;
            mDisplayCountrySet.remove(countryRowInfo.mCountryCode);
            // One Toast instance is created lazily and reused, so repeated offline toggles re-show
            // the same message instead of stacking new ones.
            if (mToast == null) {
                mToast = Toast.makeText(mContext, R.string.connect_network_to_use,
                        Toast.LENGTH_SHORT);
            }
            mToast.show();
        }
    }

    /**
     * Handles the row that matches the system country when the local-festival option is on: it
     * broadcasts the new display state and, when turning on with no file present, starts a
     * download as well.
     */
    private void setChineseRowDefaultState(boolean isChecked, CountryRowInfo
            countryRowInfo) {
        setChineseFestivalUserChanged(countryRowInfo.getCountryCode());
        Locale defaultLocale = Locale.getDefault();
        String countryCode = defaultLocale.getCountry();
        if (HwUtils.isNeedShowLocalFestival()) {
            if (countryCode.equals(countryRowInfo.getCountryCode())) {
                notifyWidgetLocalHolidayDisplay(isChecked);
                if (isChecked && !isHasDownload(countryCode)) {
                    startDownloadService(countryRowInfo);
                }
            }
        }
    }

    /**
     * Looks for <inner storage>/Calendar/holidays/<code>/<code>.ics, joined with
     * Utils.getFilePath; when the first storage path is null the search starts from an empty base.
     */
    private boolean isHasDownload(String countryCode) {
        String[] paths = Utils.getInnerSdcardPath(mContext);
        String holidayPath = "";
        if (paths[0] != null) {
            holidayPath = paths[0] + "/Calendar/holidays";
        }
        String fileName = countryCode + ICS_FILE_NAME;
        String savePath = Utils.getFilePath(holidayPath, countryCode);
        String filePath = Utils.getFilePath(savePath, fileName);
        if (Utils.getFileExists(filePath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * These flags are read back by HolidayDataLoader.getSwitchState, so once the user has toggled
     * CN, TW, HK or MO, that local row no longer defaults to on.
     */
    private void setChineseFestivalUserChanged(String countryCode) {
        if ("CN".equals(countryCode)) {
            SubscriptionUtils.setBoolean(mContext,
                    "key_china_check_state_user_changed", true);
        } else if ("TW".equals(countryCode)) {
            SubscriptionUtils.setBoolean(mContext,
                    "key_tw_check_state_user_changed", true);
        } else if ("HK".equals(countryCode)) {
            SubscriptionUtils.setBoolean(mContext,
                    "key_hk_check_state_user_changed", true);
        } else if ("MO".equals(countryCode)) {
            SubscriptionUtils.setBoolean(mContext,
                    "key_mo_check_state_user_changed", true);
        } else {
            Log.debug(TAG, "this country no need set default");
        }
    }

    /**
     * The intent can be received only by holders of the calendar recess permission, and the same
     * intent is also passed to FaController as an event.
     */
    private void notifyWidgetLocalHolidayDisplay(boolean isDisplay) {
        if (mContext == null) {
            return;
        }
        Intent displayIntent =
                new Intent(ACTION_DISPLAY_LOCAL_HOLIDAY);
        displayIntent.putExtra(KEY_CHINA_HOLIDAY_DISPLAY, isDisplay);
        mContext.sendBroadcast(displayIntent, "com.android.calendar.huawei.permission.CALENDAR_RECESS");
        FaController faController = new FaController(mContext);
        faController.triggerFaEvent(KEY_CHINA_HOLIDAY_DISPLAY,
                displayIntent, "FROM_HOLIDAY_CHANGE");
    }

    /**
     * Caches the group row's sub-views so that getGroupView looks each one up only once per
     * inflated view.
     */
    private static class GroupViewHolder {
        private View mCountryListItem;
        private View mListBottom;
        private TextView mNameText;
        private HwSwitch mSwitch;
        private View mDivision;
    }

    private static class ChildViewHolder {
        private TextView mNameText;
        private RadioButton mRadioButton;
    }
}
