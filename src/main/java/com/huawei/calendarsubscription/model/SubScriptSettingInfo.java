/*
 * Holder for one setting item: an item id plus a list of type strings, with toString for logging.
 */
package com.huawei.calendarsubscription.model;

import java.util.List;

/**
 * desc: Json data structure
 */

public class SubScriptSettingInfo {
    // Formatted data
    private String itemID;
    private List<String> type;

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // For itemID a1 and types x, y, this builds "{ itemID='a1, type=[x, y]}". A null list
        // prints as null.
        StringBuffer tempString = new StringBuffer(16);
        tempString.append("{ ").append("itemID='").append(itemID);
        tempString.append(", type=").append(type);
        return tempString.append("}").toString();
    }
}
