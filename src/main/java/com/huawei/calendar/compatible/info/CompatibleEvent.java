/*
 * Binds the compatibility model to event rows: the JSON is stored in column sync_data7 and parsed
 * back into CompatibleEvent instances.
 */
package com.huawei.calendar.compatible.info;

public class CompatibleEvent extends CompatibleData {

    public static final String COMPATIBLE_COLUMN_NAME = "sync_data7";

    @Override
    protected Class<? extends CompatibleData> getCompatibleEntityClass() {
        return CompatibleEvent.class;
    }

    @Override
    public String getDbColumnName() {
        return COMPATIBLE_COLUMN_NAME;
    }

}
