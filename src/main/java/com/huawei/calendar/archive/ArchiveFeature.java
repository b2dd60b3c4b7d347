/*
 * Holds shared archive constants, namely status codes, method-name strings and type strings. It
 * also declares two abstract checks that subclasses answer: whether archiving is supported and
 * whether archived metadata exists locally.
 */
package com.huawei.calendar.archive;

public abstract class ArchiveFeature {

    public static final int DEFAULT = 0;

    public static final int UPPER_LIMIT_WARNING = 1;

    public static final int UPPER_LIMIT_EXCEED = 2;

    public static final String START_ARCHIVING_METHOD = "start_arichiving";

    public static final String CLOUND_STAET_METHOD = "get_cloud_state";

    protected static final String TYPE_META = "calendareventarc";

    protected static final String TYPE_EVENT = "calendareventarc";

    public abstract boolean isSupportArchiveFeature();

    public abstract boolean isLocalHasArchivedMeta();
}
