/*
 * Exercises three screens under Robolectric: the repeat-rule picker, the attendee list and the
 * recipient chips field. The picker is started with a rule, a start time and a time zone. Its
 * tests either build a rule through the picker's controls and parse the returned string with
 * EventRecurrence, or feed a rule in and read the controls back. Both use the MONDAY instant in
 * ZONE, so the start weekday is known. The attendee test counts list rows before and after a
 * search, and the chips test records which typed entries the field refuses.
 */
package com.android.calendar.recurrencepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract.Attendees;
import android.text.util.Rfc822Tokenizer;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.R;
import com.android.calendar.chips.ChipsUtil;
import com.android.calendar.chips.RecipientEditTextView;
import com.android.calendar.chips.recipientchip.DrawableRecipientChip;
import com.android.calendar.event.AttendeesActivity;
import com.android.calendarcommon2.EventRecurrence;
import com.android.common.Rfc822Validator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * The repeat-rule picker as the event editor starts it for a result, the attendee list as event
 * details open it, and the address check of the attendee chips field.
 */
@RunWith(RobolectricTestRunner.class)
public class RecurrencePickerTest {
    /**
     * Used both for the start instant and for the picker's time zone extra, so the start falls on
     * Monday in the picker's own zone.
     */
    private static final String ZONE = "Asia/Shanghai";

    /** Monday 1 January 2024, 10:00 in Shanghai. */
    private static final long MONDAY = LocalDateTime.of(2024, 1, 1, 10, 0)
            .atZone(ZoneId.of(ZONE)).toInstant().toEpochMilli();

    /**
     * Builds and fully sets up the picker with the given rule (or null for none), the MONDAY start
     * and ZONE, and returns the controller.
     */
    private static ActivityController<RecurrencePickerActivity> startPicker(String rrule) {
        Intent intent = new Intent()
                .putExtra(RecurrencePickerActivity.BUNDLE_RRULE, rrule)
                .putExtra(RecurrencePickerActivity.BUNDLE_START_TIME_MILLIS, MONDAY)
                .putExtra(RecurrencePickerActivity.BUNDLE_TIME_ZONE, ZONE);
        return Robolectric.buildActivity(RecurrencePickerActivity.class, intent).setup();
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs every task due in that time,
        // including delayed ones that a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void everyTwoWeeksOnMondayAndWednesdayFiveTimesBecomesTheRule() {
        // With a null rule the picker starts from its defaults, with the start day already ticked.
        RecurrencePickerActivity picker = startPicker(null).get();
        // Every 2 weeks; the start day, Monday, is already ticked.
        picker.onValueChange(picker.findViewById(R.id.repeat_interval_number_selector), 1, 2);
        ListView weekdays = picker.findViewById(R.id.listholder);
        // The weekday list starts with Sunday at position 0, as the read-back test shows, so
        // position 3 is Wednesday.
        weekdays.performItemClick(null, 3, 3);
        // End after a number of times; the count starts at 5.
        picker.findViewById(R.id.end_group_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Runs whatever the dialog choice queued on the main looper before the confirm control is
        // pressed.
        idle();
        // The control with id android.R.id.icon2 confirms the rule and sets the picker's result.
        picker.findViewById(android.R.id.icon2).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        EventRecurrence rule = new EventRecurrence();
        // Parses the returned rule string so its fields are compared, not its exact text or the
        // order of its parts.
        rule.parse(shadowOf(picker).getResultIntent().getStringExtra(RecurrencePickerActivity.RECURRENCE_RESULT));
        assertEquals(EventRecurrence.WEEKLY, rule.freq);
        assertEquals(2, rule.interval);
        assertEquals(5, rule.count);
        // bydayCount is how many byday entries are in use; the two days come out in week order,
        // Monday and then Wednesday.
        assertEquals(2, rule.bydayCount);
        assertEquals(EventRecurrence.MO, rule.byday[0]);
        assertEquals(EventRecurrence.WE, rule.byday[1]);
    }

    @Test
    public void aRuleIsReadBackIntoThePicker() {
        // This is the rule the first test builds, so the two tests cover both directions.
        RecurrencePickerActivity picker = startPicker("FREQ=WEEKLY;INTERVAL=2;COUNT=5;BYDAY=MO,WE").get();
        idle();

        // For this weekly rule the interval selector must show 2 and the type selector 1.
        assertEquals(2, ((NumberPicker) picker.findViewById(R.id.repeat_interval_number_selector)).getValue());
        assertEquals(1, ((NumberPicker) picker.findViewById(R.id.repeat_type_selector)).getValue());
        // Both summaries are compared with the app's own plural strings for 2 and 5, so the test
        // follows whatever text the resources supply.
        assertEquals(picker.getResources().getQuantityString(R.plurals.recurrence_interval_weekly, 2, 2),
                ((TextView) picker.findViewById(R.id.repeat_type_content)).getText().toString());
        assertEquals(picker.getResources().getQuantityString(R.plurals.recurrence_end_count, 5, 5),
                ((TextView) picker.findViewById(R.id.effective_date_content)).getText().toString());
        ListView weekdays = picker.findViewById(R.id.listholder);
        List<Object> ticked = new ArrayList<>();
        // Reads the seven adapter items, each a Boolean tick state, starting from Sunday at
        // position 0.
        for (int day = 0; day < 7; day++) {
            ticked.add(weekdays.getAdapter().getItem(day));
        }
        // The ticks at positions 1 and 3 are Monday and Wednesday, the BYDAY=MO,WE part of the
        // rule.
        assertEquals(List.of(false, true, false, true, false, false, false), ticked);
    }

    @Test
    public void attendeesAreListedByAnswerAndSearched() {
        // Olga keeps the default status; Bob and Carol are set to accepted and declined.
        ArrayList<CalendarEventModel.Attendee> attendees = new ArrayList<>();
        attendees.add(new CalendarEventModel.Attendee("Olga", "olga@example.com"));
        CalendarEventModel.Attendee bob = new CalendarEventModel.Attendee("Bob", "bob@example.com");
        bob.mStatus = Attendees.ATTENDEE_STATUS_ACCEPTED;
        attendees.add(bob);
        CalendarEventModel.Attendee carol = new CalendarEventModel.Attendee("Carol", "carol@example.com");
        carol.mStatus = Attendees.ATTENDEE_STATUS_DECLINED;
        attendees.add(carol);
        // The ArrayList goes in through putExtra's Serializable overload, so Attendee must be
        // serializable.
        AttendeesActivity activity = Robolectric.buildActivity(AttendeesActivity.class,
                new Intent().putExtra("attendees", attendees)).setup().get();
        RecyclerView list = activity.findViewById(R.id.attendees_activity_list);
        // Organizer header and row, then accepted and declined, each with a header.
        assertEquals(6, list.getAdapter().getItemCount());

        // Opens search through the menu item, so the search view is set up before the query is
        // typed.
        shadowOf(activity).clickMenuItem(R.id.search_btn);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("Carol", false);
        // The match count header and Carol.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void anInvalidAddressIsRefusedAndAValidOneBecomesAChip() {
        // A bare host activity gives the field a window and a context it can take focus in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecipientEditTextView field = new RecipientEditTextView(host, null);
        host.setContentView(field);
        // The tokenizer splits entries at commas, and the validator decides which finished tokens
        // are addresses.
        field.setTokenizer(new Rfc822Tokenizer());
        field.setValidator(new Rfc822Validator(null));
        List<CharSequence> refused = new ArrayList<>();
        // invalidRecipient records the refused text and returns the result of ArrayList.add, which
        // is always true.
        field.setRemoveDuplicateChip(new ChipsUtil.DuplicateChipWatcher() {
            @Override
            public boolean invalidRecipient(CharSequence sequence, boolean isExsitingChip) {
                return refused.add(sequence);
            }

            @Override
            public boolean compareRecipient(CharSequence sequence, CharSequence address, boolean isRemove) {
                // Treats a typed entry and an address as duplicates when they match ignoring case.
                return sequence.toString().equalsIgnoreCase(address.toString());
            }

            // Nothing needs to happen here, because no duplicate is typed in this test.
            @Override
            public void onRemovedDuplicateChip() {
            }
        });
        // Fails early if the field cannot take focus, rather than later in the chip checks.
        assertTrue(field.requestFocus());

        // Appending text that ends in a comma completes a token, just as typing the comma would.
        field.getText().append("not an address,");
        assertEquals(List.of("not an address"), refused);
        // The refused token is also removed from the text, which leaves the field empty.
        assertEquals("", field.getText().toString());

        field.getText().append("carol@example.com,");
        // Chips are spans on the field's text, so they are found by span type over the whole
        // length.
        DrawableRecipientChip[] chips = field.getSpannable().getSpans(0, field.length(),
                DrawableRecipientChip.class);
        assertEquals(1, chips.length);
        assertEquals("carol@example.com", chips[0].getValue().toString());
        // Still 1: the valid address added nothing to the refused list.
        assertEquals(1, refused.size());
    }
}
