/*
 * Holds one reminder as a minutes value and a method code, with equality, hashing and ordering
 * over that pair; equals and hashCode treat methods 0 and 1 as one.
 */
package com.huawei.calendar.hiwearsync.bean;

public class ReminderEntry implements Comparable<ReminderEntry> {
    private static final int MINUTES_COUNT = 10;

    private int minutes;

    private int method;

    public ReminderEntry() {

    }

    public ReminderEntry(int min, int meth) {
        minutes = min;
        method = meth;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int min) {
        minutes = min;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int meth) {
        method = meth;
    }

    @Override
    public int hashCode() {
        // Multiplies minutes by 10 and adds the method, but maps method 1 to 0 so entries that
        // equals accepts share a hash: 15 minutes gives 150 for method 0 or 1, and 152 for method
        // 2.
        return minutes * MINUTES_COUNT + (method == 1 ? 0 : method);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReminderEntry)) {
            return false;
        }
        ReminderEntry entry = (ReminderEntry) obj;
        if (entry.minutes != minutes) {
            return false;
        }
        // Methods 0 and 1 are treated as the same reminder method
        return (entry.method == method) || (entry.method == 0 && method == 1)
                || (entry.method == 1 && method == 0);
    }

    @Override
    public String toString() {
        return "ReminderEntry min = " + minutes + " method = " + method;
    }

    @Override
    public int compareTo(ReminderEntry other) {
        // Orders larger minutes first, then smaller method codes: with this at 10 and other at 30
        // the result is 20, so the 30-minute entry sorts ahead.
        if (other.minutes != minutes) {
            return other.minutes - minutes;
        } else if (other.method != method) {
            return method - other.method;
        }
        return 0;
    }
}
