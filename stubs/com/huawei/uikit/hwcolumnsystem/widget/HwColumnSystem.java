// Stand-in for the vendor UI kit's HwColumnSystem: the layout grid of the window (4, 8 or 12 columns).
package com.huawei.uikit.hwcolumnsystem.widget;

import android.content.Context;

/**
 * The column grid that layouts are aligned to: 4 columns below 600 dp of window width, 8 below
 * 840 dp and 12 above.
 */
public class HwColumnSystem {
    private static final int COMPACT_WIDTH_DP = 600;

    private static final int MEDIUM_WIDTH_DP = 840;

    private static final int COMPACT_COLUMNS = 4;

    private static final int MEDIUM_COLUMNS = 8;

    private static final int EXPANDED_COLUMNS = 12;

    private final Context context;

    public HwColumnSystem(Context context) {
        this.context = context;
    }

    /**
     * Picks the kind of content to lay out; the total column count does not depend on it.
     */
    public void setColumnType(int columnType) {
    }

    public int getTotalColumnCount() {
        int widthDp = context.getResources().getConfiguration().screenWidthDp;
        if (widthDp < COMPACT_WIDTH_DP) {
            return COMPACT_COLUMNS;
        }
        return widthDp < MEDIUM_WIDTH_DP ? MEDIUM_COLUMNS : EXPANDED_COLUMNS;
    }
}
