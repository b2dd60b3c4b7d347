// Stand-in for the vendor framework's DisplaySideRegionEx: the curved side areas of a screen.
package com.huawei.android.view;

/**
 * The curved areas along the sides of the screen.
 */
public class DisplaySideRegionEx {
    private DisplaySideRegionEx() {
    }

    /**
     * Returns the width of the curved area on the given side (0 left, 1 top, 2 right, 3 bottom).
     * The side regions of a plain phone are flat.
     */
    public int getSideWidth(int side) {
        return 0;
    }
}
