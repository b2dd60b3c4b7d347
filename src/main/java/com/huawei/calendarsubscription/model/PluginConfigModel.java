/*
 * Holder for supported app versions, device models, OS versions and EMUI versions. Every getter
 * returns a new empty list instead of null when its field is unset, so callers can iterate without
 * null checks.
 */
package com.huawei.calendarsubscription.model;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: configuration information
 */

public class PluginConfigModel {
    private List<String> appVersions; // app Version
    private List<String> modelList; // app Device model support
    private List<String> osVersions; // OS versions
    private List<String> emuiVersions; // EMUI version number

    public List<String> getAppVersions() {
        // The fresh empty list is not stored, so items added to it are lost. A list that was set
        // is returned itself, so changes to it change this model.
        return appVersions == null ? new ArrayList<>() : appVersions;
    }

    public void setAppVersions(List<String> appVersions) {
        this.appVersions = appVersions;
    }

    public List<String> getModelList() {
        return modelList == null ? new ArrayList<>() : modelList;
    }

    public void setModelList(List<String> modelList) {
        this.modelList = modelList;
    }

    public List<String> getOsVersions() {
        return osVersions == null ? new ArrayList<>() : osVersions;
    }

    public void setOsVersions(List<String> osVersions) {
        this.osVersions = osVersions;
    }

    public List<String> getEmuiVersions() {
        return emuiVersions == null ? new ArrayList<>() : emuiVersions;
    }

    public void setEmuiVersions(List<String> emuiVersions) {
        this.emuiVersions = emuiVersions;
    }

}
