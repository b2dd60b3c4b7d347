// Stand-in for the fast view engine SDK's WidgetInfo: id and name of a card widget.
package com.huawei.fastengine.fastview;

/**
 * Identity of a card widget; the stand-in engine reads none of it.
 */
public class WidgetInfo {
    public void setId(String id) {
    }

    public void setName(String name) {
    }
}
