/*
 * Carries one calendar's settings as a mutable bean: a numeric id, account and owner strings,
 * display and colour values, int flags, comma-separated lists of allowed codes and ten free string
 * slots. Every field is read and written through a plain getter and setter pair with no
 * validation, conversion or cross-field checks, so the object holds exactly what the last setter
 * stored. A new instance starts from the field defaults below, which differ between fields: some
 * strings begin empty and others null.
 */
package com.huawei.calendar.hiwearsync.bean;

public class SyncCalendar {
    /**
     * Starts at -1 until setId stores a real id; no other field is tied to it.
     */
    private long id = -1;
    /**
     * accountName, name and displayName start as empty strings, while accountType, mutators and
     * the other String fields without an initializer start as null, so readers of a fresh instance
     * must handle both.
     */
    private String accountName = "";
    private String accountType;
    /**
     * dirty and deleted start at 0 and visible at 1; the setters accept any int, so nothing here
     * limits these flags to 0 and 1.
     */
    private int dirty = 0;

    private String mutators;
    private String name = "";
    private String displayName = "";
    private int calendarColor = 0;
    private String calendarColorKey;
    /**
     * Starts at 500 rather than the int default of 0; setAccessLevel overwrites it with whatever
     * value it is given.
     */
    private int accessLevel = 500;
    private int visible = 1;
    /**
     * syncEvents, isPrimary, canOrganizerRespond, canModifyTimeZone, canPartiallyUpdate and
     * maxReminders have no initializer and read 0 until set.
     */
    private int syncEvents;
    private String calendarLocation;
    private String calendarTimezone;
    private String ownerAccount;
    private int isPrimary;
    private int canOrganizerRespond;
    private int canModifyTimeZone;
    private int canPartiallyUpdate;
    private int maxReminders;
    /**
     * These three lists are kept as single comma-separated strings and are not parsed here; a
     * setter replaces the whole string and does not check its format or that the codes are known.
     */
    private String allowedReminders = "0,1";
    private String allowedAvailability = "0,1";
    private String allowedAttendeeTypes = "0,1,2";
    private int deleted = 0;
    /**
     * syncData1 to syncData10 are ten independent String slots that start null and are never read
     * or interpreted inside this class.
     */
    private String syncData1;
    private String syncData2;
    private String syncData3;
    private String syncData4;
    private String syncData5;
    private String syncData6;
    private String syncData7;
    private String syncData8;
    private String syncData9;
    private String syncData10;

    public long getId() {
        return id;
    }

    /**
     * Accepts any long, including -1, which leaves the instance looking as it did before any id
     * was set.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * Passing null replaces the empty-string default with null, so getAccountName can then return
     * null.
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public int getDirty() {
        return dirty;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public String getMutators() {
        return mutators;
    }

    public void setMutators(String mutators) {
        this.mutators = mutators;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getCalendarColor() {
        return calendarColor;
    }

    /**
     * Stores the colour int exactly as given; nothing links it to calendarColorKey, so the two can
     * disagree unless the caller sets both.
     */
    public void setCalendarColor(int calendarColor) {
        this.calendarColor = calendarColor;
    }

    public String getCalendarColorKey() {
        return calendarColorKey;
    }

    public void setCalendarColorKey(String calendarColorKey) {
        this.calendarColorKey = calendarColorKey;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getSyncEvents() {
        return syncEvents;
    }

    public void setSyncEvents(int syncEvents) {
        this.syncEvents = syncEvents;
    }

    public String getCalendarLocation() {
        return calendarLocation;
    }

    public void setCalendarLocation(String calendarLocation) {
        this.calendarLocation = calendarLocation;
    }

    public String getCalendarTimezone() {
        return calendarTimezone;
    }

    public void setCalendarTimezone(String calendarTimezone) {
        this.calendarTimezone = calendarTimezone;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public int getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(int isPrimary) {
        this.isPrimary = isPrimary;
    }

    public int getCanOrganizerRespond() {
        return canOrganizerRespond;
    }

    public void setCanOrganizerRespond(int canOrganizerRespond) {
        this.canOrganizerRespond = canOrganizerRespond;
    }

    public int getCanModifyTimeZone() {
        return canModifyTimeZone;
    }

    public void setCanModifyTimeZone(int canModifyTimeZone) {
        this.canModifyTimeZone = canModifyTimeZone;
    }

    public int getCanPartiallyUpdate() {
        return canPartiallyUpdate;
    }

    public void setCanPartiallyUpdate(int canPartiallyUpdate) {
        this.canPartiallyUpdate = canPartiallyUpdate;
    }

    public int getMaxReminders() {
        return maxReminders;
    }

    public void setMaxReminders(int maxReminders) {
        this.maxReminders = maxReminders;
    }

    public String getAllowedReminders() {
        return allowedReminders;
    }

    public void setAllowedReminders(String allowedReminders) {
        this.allowedReminders = allowedReminders;
    }

    public String getAllowedAvailability() {
        return allowedAvailability;
    }

    public void setAllowedAvailability(String allowedAvailability) {
        this.allowedAvailability = allowedAvailability;
    }

    public String getAllowedAttendeeTypes() {
        return allowedAttendeeTypes;
    }

    public void setAllowedAttendeeTypes(String allowedAttendeeTypes) {
        this.allowedAttendeeTypes = allowedAttendeeTypes;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getSyncData1() {
        return syncData1;
    }

    public void setSyncData1(String syncData1) {
        this.syncData1 = syncData1;
    }

    public String getSyncData2() {
        return syncData2;
    }

    public void setSyncData2(String syncData2) {
        this.syncData2 = syncData2;
    }

    public String getSyncData3() {
        return syncData3;
    }

    public void setSyncData3(String syncData3) {
        this.syncData3 = syncData3;
    }

    public String getSyncData4() {
        return syncData4;
    }

    public void setSyncData4(String syncData4) {
        this.syncData4 = syncData4;
    }

    public String getSyncData5() {
        return syncData5;
    }

    public void setSyncData5(String syncData5) {
        this.syncData5 = syncData5;
    }

    public String getSyncData6() {
        return syncData6;
    }

    public void setSyncData6(String syncData6) {
        this.syncData6 = syncData6;
    }

    public String getSyncData7() {
        return syncData7;
    }

    public void setSyncData7(String syncData7) {
        this.syncData7 = syncData7;
    }

    public String getSyncData8() {
        return syncData8;
    }

    public void setSyncData8(String syncData8) {
        this.syncData8 = syncData8;
    }

    public String getSyncData9() {
        return syncData9;
    }

    public void setSyncData9(String syncData9) {
        this.syncData9 = syncData9;
    }

    public String getSyncData10() {
        return syncData10;
    }

    /**
     * Like the other setters this stores the value as given, so passing null clears the slot.
     */
    public void setSyncData10(String syncData10) {
        this.syncData10 = syncData10;
    }
}
