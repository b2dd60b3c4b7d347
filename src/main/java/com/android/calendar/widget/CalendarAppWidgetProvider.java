package com.android.calendar.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.RemoteViews;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.R;
import com.android.calendar.Utils;

/**
 * The agenda (list) widget: a title and the list of upcoming events that
 * {@link CalendarAppWidgetService} fills. A row opens the event; the title opens the app.
 */
public class CalendarAppWidgetProvider extends AppWidgetProvider {
    private static final String APPWIDGET_DATA_TYPE = "vnd.android.data/update";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The app's own update action comes without widget ids, which the base class ignores.
        if (intent != null && Utils.getWidgetUpdateAction(context).equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            performUpdate(context, manager, manager.getAppWidgetIds(getComponentName(context)), null);
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        performUpdate(context, appWidgetManager, appWidgetIds, null);
    }

    @Override
    public void onDisabled(Context context) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        if (alarmManager != null) {
            alarmManager.cancel(getUpdateIntent(context));
        }
    }

    /**
     * The component of this widget.
     */
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, CalendarAppWidgetProvider.class);
    }

    /**
     * Binds each widget to its list service and sets the taps of title and rows.
     *
     * @param context a context
     * @param appWidgetManager the widget manager
     * @param appWidgetIds the widgets
     * @param changedEventIds the events that changed, or null; each update reloads every event
     */
    public static void performUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
            long[] changedEventIds) {
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, CalendarAppWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data makes the intent of each widget distinct, so each gets its own factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            views.setRemoteAdapter(R.id.events_list, serviceIntent);
            Intent launchCalendar = new Intent(Intent.ACTION_VIEW);
            launchCalendar.setClass(context, AllInOneActivity.class);
            views.setOnClickPendingIntent(R.id.agenda_title, PendingIntent.getActivity(context, 0, launchCalendar,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Intent launchEvent = new Intent(Intent.ACTION_VIEW);
            launchEvent.setClass(context, EventInfoActivity.class);
            // The rows fill in the event, so the template must stay mutable.
            views.setPendingIntentTemplate(R.id.events_list, PendingIntent.getActivity(context, 0, launchEvent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.events_list);
        }
    }

    /**
     * The broadcast that makes the widgets reload their events (the scheduled update).
     */
    public static PendingIntent getUpdateIntent(Context context) {
        Intent intent = new Intent(Utils.getWidgetScheduledUpdateAction(context));
        intent.setDataAndType(CalendarContract.CONTENT_URI, APPWIDGET_DATA_TYPE);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * What a row adds to the row template: the event to open, or with id -3 the app itself.
     *
     * @param context a context
     * @param eventId the event
     * @param start the start of the instance
     * @param end the end of the instance
     * @param allDay whether the event lasts all day
     * @param isBirthday whether it is a birthday, which opens the contact
     * @param contactId the contact of a birthday, or -1
     * @return the fill-in intent
     */
    public static Intent getLaunchFillInIntent(Context context, long eventId, long start, long end,
            boolean allDay, boolean isBirthday, long contactId) {
        Intent fillInIntent = new Intent();
        fillInIntent.setData(Uri.parse("content://com.android.calendar/events/" + eventId));
        fillInIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        fillInIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        fillInIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
        fillInIntent.putExtra("widget_launch_2*3_event", true);
        fillInIntent.putExtra("widget_item_birthday", isBirthday);
        fillInIntent.putExtra("contactid", contactId);
        return fillInIntent;
    }
}
