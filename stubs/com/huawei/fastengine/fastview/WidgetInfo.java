// Stand-in for the fast view engine SDK's WidgetInfo: id and name of a card widget.
package com.huawei.fastengine.fastview;

/**
 * Identity of a card widget.
 */
public class WidgetInfo {
    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
