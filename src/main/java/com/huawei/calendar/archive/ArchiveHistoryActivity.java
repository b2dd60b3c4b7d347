/*
 * Hosts the archive history screen by giving the CalendarCurvedActivity base, through its
 * overrides, the toolbar title, content layout, container id and a new ArchiveHistoryFragment.
 */
package com.huawei.calendar.archive;

import android.app.Fragment;

import com.huawei.calendar.R;

public class ArchiveHistoryActivity extends CalendarCurvedActivity {
    @Override
    public String getToolbarTitle() {
        return getString(R.string.archive_setting_title);
    }

    @Override
    public Fragment getFragment() {
        return new ArchiveHistoryFragment();
    }

    @Override
    public int getContentViewId() {
        return R.layout.account_agenda_activity;
    }

    @Override
    public int getFragmentContainId() {
        return R.id.main_frame;
    }
}
