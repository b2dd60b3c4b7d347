/*
 * Formats a time zone as its offset string from Utils.getStrName followed by its localized long
 * name at a given instant. The daylight or standard name is chosen by whether that instant falls
 * in daylight time.
 */
package com.android.calendar;

import android.icu.text.TimeZoneNames;

import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ZoneGetter {
    private static final TimeZone GMT = new SimpleTimeZone(0, "GMT");

    private static final String TAG = "ZoneGetter";

    /**
     * An unknown ID makes TimeZone.getTimeZone return GMT; this is only logged and GMT is
     * formatted. Without a long name, only the offset string is returned; otherwise two leading
     * spaces precede the result.
     */
    public static String getTimeZoneOffsetAndName (String timezone, long time) {
            TimeZone zone = TimeZone.getTimeZone(timezone);
            Date d = new Date(time);
            if (zone.getID().equals(GMT.getID()) && !timezone.equals(GMT.getID())) {
                Log.error(TAG, "getTimeZoneOffsetAndName-unknown timeZoneId!");
            }
            TimeZoneNames tzNames = TimeZoneNames.getInstance(Locale.getDefault());
            String gmtString = Utils.getStrName(zone,time);
            String zoneNameString = getZoneLongName(tzNames, zone, d);

            if (zoneNameString == null) {
                return gmtString;
            }
            return "  " + gmtString + " " + zoneNameString;
            }

    private static String getZoneLongName(TimeZoneNames timeZoneNames, TimeZone zone, Date d) {
            boolean daylight = zone.inDaylightTime(d);
            TimeZoneNames.NameType nameType =
            daylight ? TimeZoneNames.NameType.LONG_DAYLIGHT : TimeZoneNames.NameType.LONG_STANDARD;
            // May return null when the locale has no long name of that type, which the caller
            // handles.
            return timeZoneNames.getDisplayName(zone.getID(), nameType, d.getTime());
    }
}
