/*
 * Defines the location (1) and weather (2) codes that getPrivacyType implementers return.
 */
package com.android.calendar.privacy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

interface PrivacyType {
    int PRIVACY_TYPE_LOCATION = 1;
    int PRIVACY_TYPE_WEATHER = 2;

    int getPrivacyType();

    @Retention(RetentionPolicy.SOURCE)
    @interface Limit {}
}
