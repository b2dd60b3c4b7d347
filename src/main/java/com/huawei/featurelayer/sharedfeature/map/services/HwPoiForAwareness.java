package com.huawei.featurelayer.sharedfeature.map.services;

/**
 * The specific POI point of interest used in awareness.
 *
 */
public class HwPoiForAwareness extends HwPoiItem {
    /**
     * distance to search center point
     */
    private int distance;

    /**
     * typeCode
     */
    private String typeCode;

    /**
     * Gets the distance to the search center point.
     *
     */
    public int getDistance() {
        // Stays 0 until setDistance is called. No unit or sign is enforced.
        return distance;
    }

    /**
     * Sets the distance to the search center point.
     *
     * @param distance
     *            distance to search center point
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Gets the typeCode for this POI.
     *
     */
    public String getTypeCode() {
        // Null until setTypeCode is called. The value is stored as given.
        return typeCode;
    }

    /**
     * Sets the typeCode for this POI.
     *
     */
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

}
