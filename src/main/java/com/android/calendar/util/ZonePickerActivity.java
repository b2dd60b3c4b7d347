/*
 * Builds the list once in onCreate. It takes the canonical location zone ids, sorts them by their
 * offset at the requested moment, and keeps that sorted array in mZoneIds. The adapter labels
 * follow the same order, so a tapped row's position maps straight back to its id in
 * onListItemClick, which returns that id as the result and closes.
 */
package com.android.calendar.util;

import android.app.ListActivity;
import android.content.Intent;
import android.icu.text.TimeZoneNames;
import android.icu.util.TimeZone;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.calendar.ZoneGetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the time zones by their offset at a given moment, each with its city, offset and name,
 * and returns the picked zone's id.
 */
public class ZonePickerActivity extends ListActivity {
    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_TIME = "time";

    public static final String EXTRA_ZONE_ID = "id";

    private String[] mZoneIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA_TITLE));
        // Without a time extra, the offsets and names shown are those of the current moment.
        final long time = intent.getLongExtra(EXTRA_TIME, System.currentTimeMillis());
        mZoneIds = TimeZone.getAvailableIDs(TimeZone.SystemTimeZoneType.CANONICAL_LOCATION, null, null)
                .toArray(new String[0]);
        // Zones with equal offsets are ordered by their id string, so two zones at the same offset
        // always appear in the same order.
        Arrays.sort(mZoneIds, Comparator.comparingInt(
                (String id) -> TimeZone.getTimeZone(id).getOffset(time)).thenComparing(id -> id));
        TimeZoneNames names = TimeZoneNames.getInstance(Locale.getDefault());
        List<String> labels = new ArrayList<>(mZoneIds.length);
        for (String id : mZoneIds) {
            String city = names.getExemplarLocationName(id);
            // Where ICU has no city name for a zone, the raw id is used as the first part of the
            // label.
            labels.add((city != null ? city : id) + ZoneGetter.getTimeZoneOffsetAndName(id, time));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ZONE_ID, mZoneIds[position]));
        finish();
    }
}
