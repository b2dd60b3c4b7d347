package com.huawei.calendarsubscription.model;

/**
 * One entry of the cloud app config: a name and its value.
 */
public class ConfigurationInfo {
    private String configName = "";

    private String configValue = "";

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
