/*
 * Marker annotation for fields, kept at runtime so it can be read through reflection.
 */
package com.huawei.calendar.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TimeStamp {
}
