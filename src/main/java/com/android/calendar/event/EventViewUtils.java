package com.android.calendar.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.R;
import com.android.calendar.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.IntConsumer;

/**
 * Helpers for the views that show events.
 */
public class EventViewUtils {
    private EventViewUtils() {
    }

    /**
     * On an e-ink screen the "no events" view shows its text in black and no picture; elsewhere
     * it is left as it is.
     *
     * @param context a context
     * @param textView the text of the empty view, may be null
     * @param imageView the picture of the empty view, may be null
     */
    public static void adaptEmptyForEink(Context context, TextView textView, ImageView imageView) {
        if (context == null || !Utils.isEinkScreen()) {
            return;
        }
        if (textView != null) {
            textView.setTextColor(Color.BLACK);
        }
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The words of a reminder, e.g. "10 minutes before": the label the settings give that time,
     * else the minutes counted out.
     *
     * @param context a context
     * @param minutes the minutes before the event
     * @return the label
     */
    public static String getReminderLabel(Context context, int minutes) {
        Resources res = context.getResources();
        String[] values = res.getStringArray(R.array.preferences_default_reminder_values_ics2);
        String[] labels = res.getStringArray(R.array.preferences_default_reminder_labels_ics2);
        String value = String.valueOf(minutes);
        for (int i = 0; i < values.length && i < labels.length; i++) {
            if (values[i].equals(value)) {
                return labels[i];
            }
        }
        return res.getQuantityString(R.plurals.event_info_reminder_minutes, minutes, minutes);
    }

    /**
     * Shows a reminder a row, each with a button that removes it.
     *
     * @param activity the editor
     * @param container the rows' parent, emptied first
     * @param reminders the reminders, changed by the remove buttons
     * @param onChanged run after a reminder was removed
     */
    static void showReminders(Activity activity, LinearLayout container,
            ArrayList<CalendarEventModel.ReminderEntry> reminders, Runnable onChanged) {
        container.removeAllViews();
        for (CalendarEventModel.ReminderEntry entry : reminders) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(activity);
            label.setText(getReminderLabel(activity, entry.getMinutes()));
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            ImageButton remove = new ImageButton(activity);
            remove.setImageResource(R.drawable.ic_chip_remove);
            remove.setContentDescription(activity.getString(R.string.delete_label));
            remove.setOnClickListener(view -> {
                reminders.remove(entry);
                onChanged.run();
            });
            row.addView(remove);
            container.addView(row);
        }
    }

    /**
     * Offers the calendars of the cursor by name, the one at the position checked, and passes on
     * the position picked.
     *
     * @return the dialog, shown; null when there is no calendar
     */
    static AlertDialog showCalendarsDialog(Activity activity, Cursor calendars, int position, IntConsumer onPicked) {
        if (calendars == null || calendars.getCount() == 0) {
            return null;
        }
        String[] names = new String[calendars.getCount()];
        for (int i = 0; i < names.length; i++) {
            calendars.moveToPosition(i);
            names[i] = calendars.getString(EditEventHelper.CALENDARS_INDEX_DISPLAY_NAME);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, position, (picked, which) -> {
                    onPicked.accept(which);
                    picked.dismiss();
                }).create();
        dialog.show();
        return dialog;
    }

    /**
     * Offers the reminder times of the settings, without "none", and adds the one picked.
     *
     * @return the dialog, shown
     */
    static AlertDialog showAddReminderDialog(Activity activity,
            ArrayList<CalendarEventModel.ReminderEntry> reminders, Runnable onChanged) {
        String[] labels = activity.getResources().getStringArray(R.array.preferences_default_reminder_labels_ics2);
        String[] values = activity.getResources().getStringArray(R.array.preferences_default_reminder_values_ics2);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.edit_event_add_reminder)
                .setItems(Arrays.copyOfRange(labels, 1, labels.length), (picked, which) -> {
                    CalendarEventModel.ReminderEntry entry = CalendarEventModel.ReminderEntry.valueOf(
                            Integer.parseInt(values[which + 1]), CalendarContract.Reminders.METHOD_ALERT);
                    if (!reminders.contains(entry)) {
                        reminders.add(entry);
                        Collections.sort(reminders);
                    }
                    onChanged.run();
                }).create();
        dialog.show();
        return dialog;
    }
}
