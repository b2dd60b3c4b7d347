package com.huawei.calendar.compatible.interfaces;

/**
 * DataCompatible, for data-object with some restrict configs
 *
 */
public interface DataCompatible extends Compatible {

    /**
     * Each limit is its own bit so they can be OR-ed in compatFlags: show 1, edit 2, delete 4,
     * share 8. Flags 6 limit only edit and delete. A set bit blocks an operation only when
     * isVersionCompat fails.
     */
    int FLAG_LIMIT_SHOW = 0X1 << 0;

    int FLAG_LIMIT_EDIT = 0X1 << 1;

    int FLAG_LIMIT_DELETE = 0X1 << 2;

    int FLAG_LIMIT_SHARE = 0X1 << 3;

    /**
     * is data compatible to show or alert
     *
     * @param appVersion      the version of application who need to deal with
     * @param providerVersion the version of provider who need to deal with
     * @return true if the operation is valid, other wise false
     */
    boolean canShow(int appVersion, int providerVersion);

    /**
     * is data compatible to edit
     *
     * @param appVersion      the version of application who need to deal with
     * @param providerVersion the version of provider who need to deal with
     * @return true if the operation is valid, other wise false
     */
    boolean canEdit(int appVersion, int providerVersion);

    /**
     * is data compatible to delete
     *
     * @param appVersion      the version of application who need to deal with
     * @param providerVersion the version of provider who need to deal with
     * @return true if the operation is valid, other wise false
     */
    boolean canDelete(int appVersion, int providerVersion);

    /**
     * is data compatible to share, import or export
     *
     * @param appVersion      the version of application who need to deal with
     * @param providerVersion the version of provider who need to deal with
     * @return true if the operation is valid, other wise false
     */
    boolean canShare(int appVersion, int providerVersion);

}
