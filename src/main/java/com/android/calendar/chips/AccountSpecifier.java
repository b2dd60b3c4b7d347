package com.android.calendar.chips;

/**
 * The address suggestions of a guest field: the adapters that a guest field can be given.
 */
public interface AccountSpecifier {
}
