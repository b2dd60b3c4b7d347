package com.android.calendar.agenda;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.view.MenuItem;

import com.android.calendar.R;
import com.huawei.calendar.CalendarActivity;
import com.huawei.calendar.customaccount.AgendaStrategy;
import com.huawei.calendar.customaccount.CustomUtils;
import com.huawei.calendar.utils.IntentUtils;

import huawei.android.widget.HwToolbar;

/**
 * The screen that selects several events to delete or share, opened by a long press on an agenda
 * row. It holds a DeleteMultipleFragment with the pressed event selected; the intent's search
 * text and calendar id limit the list as in the agenda it came from.
 */
public class DeleteMultipleActivity extends CalendarActivity implements AgendaStrategy {
    private long mCalendarId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_agenda_activity);
        HwToolbar toolbar = findViewById(R.id.hwtoolbar);
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        Intent intent = getIntent();
        mCalendarId = IntentUtils.getLongExtra(intent, "calendar_id", 0L);
        // A fragment restored with the activity gets its settings again; they are not saved.
        Fragment restored = getFragmentManager().findFragmentById(R.id.main_frame);
        DeleteMultipleFragment fragment = restored instanceof DeleteMultipleFragment
                ? (DeleteMultipleFragment) restored : new DeleteMultipleFragment();
        fragment.setSelectedId(IntentUtils.getLongExtra(intent, "EVENT_ID", -1L));
        fragment.setLocationY(IntentUtils.getIntExtra(intent, "LOCATION_Y", 0));
        fragment.setSearchText(IntentUtils.getStringExtra(intent, "SEARCH_TEXT"));
        fragment.setHasOptionsMenu(true);
        if (fragment != restored) {
            getFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a calendar id, only that calendar's events are listed, shown or hidden alike.
     */
    @Override
    public String getQuerySelection(String selection) {
        if (!CustomUtils.isValidCalendarId(mCalendarId)) {
            return selection;
        }
        return Events.CALENDAR_ID + "=" + mCalendarId + " AND (" + selection.replace("visible=1 AND ", "") + ")";
    }
}
