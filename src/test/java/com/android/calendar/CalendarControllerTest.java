/*
 * Checks how CalendarController hands events to its registered handlers, using RecordingHandler,
 * which keeps every EventInfo it receives and reports its supported types as a bit mask. setUp
 * takes the controller for the application with getInstance and tearDown removes that instance, so
 * registrations do not carry over between tests. VIEW_EVENT tests build their EventInfo with
 * handleInfo, send it with sendEventRelatedEvent, and read whatever activity was started from
 * CalendarSeed.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.CalendarContract;

import com.android.calendar.month.eventtype.SimpleEvent;
import com.android.calendar.testing.CalendarSeed;
import com.android.calendar.util.CustTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller delivers events by type to its registered handlers and opens the details of an
 * event that no handler shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarControllerTest {
    private Application mApp;

    private CalendarController mController;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mController = CalendarController.getInstance(mApp);
    }

    @After
    public void tearDown() {
        CalendarController.removeInstance(mApp);
    }

    @Test
    public void deliversEventsOfSupportedTypesUntilDeregistered() {
        // The mask holds GO_TO and EVENTS_CHANGED only, so the UPDATE_TITLE sent below must not
        // reach the handler.
        RecordingHandler handler = new RecordingHandler(
                CalendarController.EventType.GO_TO | CalendarController.EventType.EVENTS_CHANGED);
        mController.registerEventHandler(1, handler);
        // A UTC CustTime set to a fixed instant, so the expected millis need no zone conversion.
        CustTime day = new CustTime("UTC");
        day.set(1700000000000L);

        mController.sendEvent(this, CalendarController.EventType.GO_TO, day, null, -1L,
                CalendarController.ViewType.MONTH);
        mController.sendEvent(this, CalendarController.EventType.UPDATE_TITLE, day, day, -1L, 0);

        // One record: the GO_TO; UPDATE_TITLE is outside the mask.
        assertEquals(1, handler.mEvents.size());
        CalendarController.EventInfo event = handler.mEvents.get(0);
        assertTrue(event.eventTypeEquals(CalendarController.EventType.GO_TO));
        // A go-to without a selected time selects its start and moves the controller there.
        assertEquals(1700000000000L, event.getSelectedTime().toMillis(false));
        // The controller's own time and view type follow the GO_TO.
        assertEquals(1700000000000L, mController.getTime());
        assertEquals(CalendarController.ViewType.MONTH, mController.getViewType());

        mController.deregisterEventHandler(1);
        // EVENTS_CHANGED is in the mask, so the count staying at one shows the handler under id 1
        // is gone.
        mController.sendEvent(this, CalendarController.EventType.EVENTS_CHANGED, null, null, -1L, 0);
        assertEquals(1, handler.mEvents.size());
    }

    @Test
    public void handlerRegisteredTwiceGetsEachEventOnce() {
        RecordingHandler handler = new RecordingHandler(CalendarController.EventType.EVENTS_CHANGED);
        // The same handler under id 0 as first handler and under id 2; one EVENTS_CHANGED must
        // still be recorded once.
        mController.registerFirstEventHandler(0, handler);
        mController.registerEventHandler(2, handler);

        mController.sendEvent(this, CalendarController.EventType.EVENTS_CHANGED, null, null, -1L, 0);

        assertEquals(1, handler.mEvents.size());
    }

    @Test
    public void viewEventNoHandlerShowsOpensEventDetails() {
        SimpleEvent event = new SimpleEvent();
        // Id 42 must come back as the last path segment of the started intent's data.
        event.setId(42L);
        CalendarController.EventInfo info = mController.handleInfo(
                CalendarController.EventType.VIEW_EVENT, event, 1700000000000L, 1700003600000L);

        mController.sendEventRelatedEvent(this, info, 0, 0);

        Intent intent = CalendarSeed.nextStartedActivity();
        assertEquals("com.android.calendar.EventInfoActivity", intent.getComponent().getClassName());
        assertEquals(CalendarContract.Events.CONTENT_URI.buildUpon().appendPath("42").build(),
                intent.getData());
        // beginTime carries the start given to handleInfo.
        assertEquals(1700000000000L, intent.getLongExtra("beginTime", 0L));
    }

    @Test
    public void viewEventTakenByHandlerOpensNothing() {
        RecordingHandler handler = new RecordingHandler(CalendarController.EventType.VIEW_EVENT);
        mController.registerEventHandler(3, handler);
        SimpleEvent event = new SimpleEvent();
        event.setId(42L);

        mController.sendEventRelatedEvent(this, mController.handleInfo(
                CalendarController.EventType.VIEW_EVENT, event, 1700000000000L, 0L), 0, 0);

        assertEquals(1, handler.mEvents.size());
        assertNull(CalendarSeed.nextStartedActivity());
    }

    private static class RecordingHandler implements CalendarController.EventHandler {
        /**
         * Bit mask of EventType values returned by getSupportedEventTypes.
         */
        private final long mTypes;

        private final List<CalendarController.EventInfo> mEvents = new ArrayList<>();

        RecordingHandler(long types) {
            mTypes = types;
        }

        @Override
        public long getSupportedEventTypes() {
            return mTypes;
        }

        @Override
        public void handleEvent(CalendarController.EventInfo event) {
            mEvents.add(event);
        }

        @Override
        public void eventsChanged() {
        }
    }
}
