/*
 * Adjusts the attendee row's children after every layout pass, based on the row's own measured
 * height. If the row is taller than preference_item_height, the add-attendees view is pinned near
 * the top with a margin and the attendees text gets fixed top and bottom padding. Otherwise the
 * add view is centered vertically and the text is padded so it sits centered in the row. The
 * layout expects children with the ids event_add_attendees, chips_add and attendees.
 */
package com.android.calendar.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.calendar.R;

public class EditEventAttendCustomRelativeLayout extends RelativeLayout {
    private static final int HALF_VALUE = 2;

    public EditEventAttendCustomRelativeLayout(Context context) {
        this(context, null);
    }

    public EditEventAttendCustomRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditEventAttendCustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EditEventAttendCustomRelativeLayout(Context context, AttributeSet attrs,
                                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int divisionHeight = getMeasuredHeight();
        // The add view's rules and margins are changed only when the bounds changed, but the
        // attendees padding below is set on every pass.
        if (changed) {
            View eventAddAttendees = findViewById(R.id.event_add_attendees);
            View chipsAdd = findViewById(R.id.chips_add);
            ViewGroup.LayoutParams params = eventAddAttendees.getLayoutParams();
            if (params instanceof LayoutParams) {
                LayoutParams rParams = (LayoutParams) params;
                int minDivisionHeight = getResources().getDimensionPixelSize(R.dimen.preference_item_height);
                int padding = getResources().getDimensionPixelSize(R.dimen.padding_12dp);
                if (divisionHeight > minDivisionHeight) {
                    rParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    rParams.setMargins(0, getResources().getDimensionPixelSize(
                            R.dimen.location_list_margin), 0, 0);
                    // The chips_add padding is the same in both branches, so it does not depend on
                    // the row height.
                    chipsAdd.setPadding(padding, padding, padding, padding);
                } else {
                    rParams.setMargins(0, 0, 0, 0);
                    rParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    chipsAdd.setPadding(padding, padding, padding, padding);
                }
                eventAddAttendees.setLayoutParams(rParams);
            }
        }

        View attendees = findViewById(R.id.attendees);
        if (divisionHeight > getResources().getDimensionPixelSize(R.dimen.preference_item_height)) {
            int attendeesTextTopPadding =
                    getResources().getDimensionPixelSize(R.dimen.create_event_attendees_top_bottom);
            attendees.setPadding(0, attendeesTextTopPadding, 0, attendeesTextTopPadding);
        } else {
            // The current padding is subtracted so a new value does not pile onto the old one. For
            // example, a 56 px row with a 40 px text view that has 8 px padding top and bottom
            // gives a 24 px text, so each padding becomes (56 - 24) / 2 = 16.
            int attendeesTextHeight = attendees.getMeasuredHeight() - attendees.getPaddingTop() - attendees.getPaddingBottom();
            int attendeesTextTopPadding = (divisionHeight - attendeesTextHeight) / HALF_VALUE;
            attendees.setPadding(0, attendeesTextTopPadding, 0, attendeesTextTopPadding);
        }
        // Another layout is requested so the new margins and padding take effect.
        requestLayout();
    }
}
