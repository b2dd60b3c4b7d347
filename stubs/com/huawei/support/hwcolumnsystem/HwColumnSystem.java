// Stand-in for the vendor support library's HwColumnSystem: on a plain phone a column spans the whole width.
package com.huawei.support.hwcolumnsystem;

import android.content.Context;

/**
 * Column widths that the support widgets limit themselves to. On a phone the column of every
 * type spans the whole width: no maximum and no minimum.
 */
public class HwColumnSystem {
    private static final int NO_LIMIT = -1;

    public HwColumnSystem(Context context) {
    }

    /**
     * Picks the kind of content (for example buttons); on a phone every kind spans the width.
     */
    public void setColumnType(int columnType) {
    }

    /**
     * The widest the content may be in pixels; negative for no limit.
     */
    public int getMaxColumnWidth() {
        return NO_LIMIT;
    }

    /**
     * The narrowest the content may be in pixels.
     */
    public int getMinColumnWidth() {
        return 0;
    }
}
