/*
 * Defines the column names, table names, paths and content URIs through which the archive code
 * reads and writes a calendar provider's archive tables under one authority. Small protected
 * column interfaces are mixed into three public table classes, so each table exposes the columns
 * it inherits plus its own NAME, PATH and CONTENT_URI. ArchivedManager builds its projections,
 * selections and sort orders from these constants.
 */
package com.huawei.calendar.archive;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The com.huawei.calendar.archive.ArchivedContract
 */
public class ArchivedContract {
    /**
     * The authority for the archived data
     */
    public static final String AUTHORITY = "com.android.providers.calendar.cloudArchived";

    /**
     * Sync bookkeeping columns shared by the quarter and meta tables; the event table does not
     * inherit them.
     */
    protected interface SyncColumns {
        String DIRTY = "dirty";
        String LAST_TIME = "last_time";
        String SYNC_DATA1 = "sync_data1";
        String SYNC_DATA2 = "sync_data2";
        String SYNC_DATA3 = "sync_data3";
        String SYNC_DATA4 = "sync_data4";
        String SYNC_DATA5 = "sync_data5";
        String SYNC_DATA6 = "sync_data6";
        String SYNC_DATA7 = "sync_data7";
        String SYNC_DATA8 = "sync_data8";
        String SYNC_DATA9 = "sync_data9";
        String SYNC_DATA10 = "sync_data10";
    }

    /**
     * Meta table column that ArchivedManager reads and writes as the auto-archive on/off flag,
     * where a stored 1 means on.
     */
    protected interface CalendarMetaDateColumns {
        String AUTO_ENBALE = "enable";
    }

    /**
     * Quarter table columns; QStart and QEnd are the bounds that are queried, sorted on and
     * matched exactly when a quarter is deleted.
     */
    protected interface CalendarQuarterArcColums {
        String QUARTER_START = "QStart";
        String QUARTER_END = "QEnd";
        String ATTACHMENTS = "attachments";
        String DELETED = "deleted";
    }

    /**
     * Event table columns; dtend is filtered by quarter range, and title, eventLocation and
     * description are the fields searched.
     */
    protected interface CalendarEventArcColumns {
        String INDEX = "_index";
        String ALL_DAY = "allDay";
        String TITLE = "title";
        String EVENT_LOCATION = "eventLocation";
        String DTSTART = "dtstart";
        String DTEND = "dtend";
        String DESCRIPTION = "description";
    }

    /**
     * archivedQuarter Table
     */
    public static final class CalendarQuarterArc implements CalendarQuarterArcColums, SyncColumns, BaseColumns {
        /**
         * table name
         */
        public static final String NAME = "CalendarQuarterArc";
        /**
         * path
         */
        public static final String PATH = "calendarquarterarc";
        /**
         * Database URI
         */
        public static final Uri CONTENT_URI = Uri.parse(
                "content://" + AUTHORITY + "/calendarquarterarc");
    }

    /**
     * Archived Data Table
     */
    public static final class CalendarEventArc implements BaseColumns, CalendarEventArcColumns {
        /**
         * table name
         */
        public static final String NAME = "CalendarEventArc";
        /**
         * path
         */
        public static final String PATH = "calendareventarc";
        /**
         * Database URI
         */
        public static final Uri CONTENT_URI = Uri.parse(
                "content://" + AUTHORITY + "/calendareventarc");
    }

    /**
     * calendarMetaArc Table
     */
    public static final class CalendarMetaArc implements CalendarMetaDateColumns, SyncColumns {
        /**
         * table name
         */
        public static final String NAME = "CalendarMetaArc";
        /**
         * path
         */
        public static final String PATH = "calendarmetaarc";
        /**
         * Database URI
         */
        public static final Uri CONTENT_URI = Uri.parse(
                "content://" + AUTHORITY + "/calendarmetaarc");
    }
}
