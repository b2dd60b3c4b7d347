/*
 * Shows archived quarters grouped under year headers, with an auto-archive switch as the list
 * header and an empty view carrying its own copy of that switch. initData reads the quarters and
 * the setting on a thread pool, shows a loading view, and applies the results on the UI thread.
 * Turning either switch off first asks for confirmation, and a confirmed change is saved in the
 * background. Tapping a quarter opens its detail screen, and the list reloads when that screen
 * reports a deletion.
 */
package com.huawei.calendar.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.CalendarReporter;
import com.android.calendar.event.EventViewUtils;
import com.huawei.calendarsubscription.utils.CalendarThreadPool;
import com.huawei.calendar.R;
import com.huawei.calendar.utils.FastClickUtil;
import com.huawei.calendar.utils.HwDialogUtils;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ArchiveHistoryFragment extends Fragment implements NavigatorImpl<ArchiveQuarter> {
    private static final String TAG = "ArchiveHistoryFragment";

    private static final int REQUEST_NAVIGATE_ITEM = 1;

    private static final int EVENT_INFO_COUNT_ONE = 1;

    private static final int EVENT_INFO_COUNT_TWO = 2;

    /**
     * Set in onAttach and used to build views, dialogs and intents and to post back to the UI
     * thread, so it must be set before onCreateView runs.
     */
    private Activity mActivity;

    private ArchiveHistoryAdapter mAdapter;

    private ListView mListView;

    /**
     * The list header switch. mEmptyViewArchiveSwitch shows the same setting in the empty view,
     * and setSwitch brings both in step after each load.
     */
    private ConfirmSwitch mArchiveSwitch;

    /**
     * Built once and reused. mCloseDialogSwitch records which switch opened it, so the confirm
     * button unchecks that one.
     */
    private AlertDialog mCloseDialog;

    private HwSwitch mCloseDialogSwitch;

    private ConfirmSwitch mEmptyViewArchiveSwitch;

    private View mEmptyView;

    // 归档历史卡片
    private View mArchiveHistoryCard;

    private View mLoading;

    private boolean mIsShowEmpty = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_archive_history, container, false);

        mLoading = rootView.findViewById(R.id.account_loading_parent);
        mListView = rootView.findViewById(R.id.listHolder);
        HwScrollbarView scrollbarView = rootView.findViewById(R.id.scrollbar);
        HwScrollbarHelper.bindListView(mListView, scrollbarView);
        mArchiveHistoryCard = rootView.findViewById(R.id.archive_history_card);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        rootView.findViewById(R.id.agenda_empty_view).setVisibility(View.VISIBLE);
        TextView emptyTextView = rootView.findViewById(R.id.agenda_empty_textview);
        ImageView emptyImageView = rootView.findViewById(R.id.agenda_empty_icon);
        EventViewUtils.adaptEmptyForEink(mActivity, emptyTextView, emptyImageView);
        emptyTextView.setText(R.string.archive_history_empty);
        mEmptyViewArchiveSwitch = rootView.findViewById(R.id.archive_auto);
        // Only the confirm listener is set here; setSwitch attaches this switch's checked-change
        // listener once data loads.
        mEmptyViewArchiveSwitch.setOnConfirmListener(
                (switchView, isChecked) -> ArchiveHistoryFragment.this
                        .onSwitchConfirm(switchView, isChecked));
        mAdapter = new ArchiveHistoryAdapter(mActivity, this);
        mListView.setAdapter(mAdapter);
        addHeaderSwitchView(inflater);

        initData();
        return rootView;
    }

    private void showEmpty() {
        if (mIsShowEmpty) {
            return;
        }
        if (mArchiveHistoryCard != null) {
            mArchiveHistoryCard.setVisibility(View.GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mIsShowEmpty = true;
    }

    private void hideEmpty() {
        if (mIsShowEmpty) {
            // Detaches the hidden switch's checked listener; setSwitch attaches it again on the
            // next load.
            if (mEmptyViewArchiveSwitch != null) {
                mEmptyViewArchiveSwitch.setOnCheckedChangeListener(null);
            }
            if (mArchiveHistoryCard != null) {
                mArchiveHistoryCard.setVisibility(View.VISIBLE);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            mIsShowEmpty = false;
        }
    }

    private void checkEmpty() {
        // Header rows count too, but a header is added only for a year that has quarters, so the
        // count is zero only when there are none.
        if (mAdapter.getCount() > 0) {
            hideEmpty();
        } else {
            showEmpty();
        }
    }

    private void addHeaderSwitchView(LayoutInflater inflater) {
        View headerSwitchView = inflater.inflate(R.layout.archive_history_auto, mListView, false);
        mArchiveSwitch = headerSwitchView.findViewById(R.id.archive_auto);
        mArchiveSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> ArchiveHistoryFragment.this
                .onSwitchStateChange(buttonView, isChecked));
        mArchiveSwitch.setOnConfirmListener((switchView, isChecked) -> ArchiveHistoryFragment.this
                .onSwitchConfirm(switchView, isChecked));
        mListView.addHeaderView(headerSwitchView);
    }

    private void onSwitchStateChange(CompoundButton compoundButton, boolean checked) {
        // The setting is written on the thread pool, off the UI thread, while the report is sent
        // at once.
        CalendarThreadPool.getInstance().execute(() -> ArchivedManager.getInstance().setAutoEnable(checked));
        CalendarReporter.reportSwitchArchive(checked);
    }

    /**
     * Turning a switch off opens the confirm dialog and returns true; turning it on returns false
     * with no dialog.
     */
    private boolean onSwitchConfirm(ConfirmSwitch confirmSwitch, boolean isChecked) {
        if (!isChecked) {
            showConfirmDialog(confirmSwitch);
            return true;
        }
        return false;
    }

    private void showConfirmDialog(HwSwitch switchView) {
        mCloseDialogSwitch = switchView;
        if (mCloseDialog == null) {
            // The positive button reads the field at click time, so the reused dialog acts on the
            // switch that opened it last. Unchecking that switch fires its checked listener, if
            // one is attached, which saves the disabled setting.
            mCloseDialog = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.archive_dialog_close_title)
                    .setMessage(R.string.archive_dialog_close_msg)
                    .setPositiveButton(R.string.archive_dialog_close_confirm,
                            (dialog, which) -> mCloseDialogSwitch.setChecked(false))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        HwDialogUtils.safeDialogShow(mActivity, mCloseDialog);
        // AlertDialog yields its buttons only after it has been shown, so the color is set only
        // when the dialog is actually showing.
        if (mCloseDialog != null && mCloseDialog.isShowing()) {
            mCloseDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(mActivity.getResources().getColor(R.color.multi_select_color));
        }
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    private void initData() {
        showLoading();
        CalendarThreadPool.getInstance().execute(() -> {
            List<QuarterlyData> dataList = ArchivedManager.getInstance().getArchivedQuarters();
            boolean autoEnable = ArchivedManager.getInstance().getAutoEnable();
            // Views and the adapter must be touched on the UI thread, so the results are posted
            // back there.
            mActivity.runOnUiThread(() -> {
                setQuarterAdapterData(dataList);
                setSwitch(mArchiveSwitch, autoEnable);
                setSwitch(mEmptyViewArchiveSwitch, autoEnable);
            });
        });
    }

    private void setSwitch(HwSwitch hwSwitch, boolean isChecked) {
        if (hwSwitch != null) {
            // The listener is removed around setChecked so syncing the loaded value does not save
            // it again or report a switch change.
            hwSwitch.setOnCheckedChangeListener(null);
            hwSwitch.setChecked(isChecked);
            hwSwitch.setOnCheckedChangeListener(
                    (buttonView, checked) -> ArchiveHistoryFragment.this.onSwitchStateChange(buttonView, checked));
        }
    }

    /**
     * Groups quarters by year, newest year first, keeping input order within a year and dropping
     * items equal to one already added. The first quarter of a year starts as CORNER_UP and later
     * ones as NO_CORNER, and correctionCorner then fixes the last one. Example: Q1, Q2 and Q3 of
     * 2023 plus Q4 of 2022 give header 2023, Q1 CORNER_UP, Q2 NO_CORNER, Q3 CORNER_DOWN, header
     * 2022, Q4 CORNER.
     */
    private void setQuarterAdapterData(List<QuarterlyData> dataList) {
        // years in descending order
        TreeMap<Integer, List<ArchiveQuarter>> treeMap = new TreeMap<>((year1, year2) -> year2 - year1);
        for (QuarterlyData data : dataList) {
            ArchiveQuarter bean = new ArchiveQuarter(data);
            List<ArchiveQuarter> quarterList = treeMap.get(bean.getYear());
            if (quarterList == null) {
                quarterList = new ArrayList<>();
                bean.setCornerType(ArchiveQuarter.CORNER_UP);
                treeMap.put(bean.getYear(), quarterList);
            } else {
                bean.setCornerType(ArchiveQuarter.NO_CORNER);
            }
            if (!quarterList.contains(bean)) {
                quarterList.add(bean);
            }
        }

        List<ArchiveQuarter> dataLsit = new ArrayList<>();
        for (Map.Entry<Integer, List<ArchiveQuarter>> entry : treeMap.entrySet()) {
            ArchiveQuarter bean = new ArchiveQuarter(entry.getKey());
            bean.setViewType(ArchiveQuarter.VIEW_HEADER);
            dataLsit.add(bean);
            List<ArchiveQuarter> quarterList = entry.getValue();
            correctionCorner(quarterList);
            dataLsit.addAll(quarterList);
        }
        mAdapter.setData(dataLsit);

        hideLoading();
        checkEmpty();
    }

    /**
     * A year with one quarter marks it CORNER, replacing CORNER_UP; with two or more quarters, the
     * last becomes CORNER_DOWN.
     */
    private void correctionCorner(List<ArchiveQuarter> quarterList) {
        if (quarterList != null && !quarterList.isEmpty()) {
            int size = quarterList.size();
            if (size == EVENT_INFO_COUNT_ONE) {
                quarterList.get(size - 1).setCornerType(ArchiveQuarter.CORNER);
            }
            if (size >= EVENT_INFO_COUNT_TWO) {
                quarterList.get(size - 1).setCornerType(ArchiveQuarter.CORNER_DOWN);
            }
        }
    }

    @Override
    public void navigate(final ArchiveQuarter model) {
        // Opens the detail screen only when FastClickUtil.isNotFastClick allows it for this tag;
        // the result comes back to onActivityResult.
        if (FastClickUtil.isNotFastClick(TAG)) {
            Intent intent = new Intent(mActivity, ArchiveHistoryItemActivity.class);
            intent.putExtra("key_model_archive", model);
            startActivityForResult(intent, REQUEST_NAVIGATE_ITEM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only after the detail screen reports that its deletion finished; other results
        // leave the list as it is.
        if (requestCode == REQUEST_NAVIGATE_ITEM && resultCode == ArchiveHistoryItemFragment.RESULT_DELETE_COMPLETE) {
            initData();
        }
    }
}
