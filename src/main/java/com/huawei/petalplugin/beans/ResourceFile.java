package com.huawei.petalplugin.beans;

/**
 * ResourceFile info, such as Version,File
 */
public class ResourceFile {
    /**
     * Int counterpart of FrameType.value(). It defaults to 0, the value FrameType gives to ALL.
     */
    private int frameType;
    /**
     * All string fields stay null until their setters run. Nothing here validates or trims them.
     */
    private String pluginName;
    private String url;
    private String fileCheck;
    private String signInfo;
    /**
     * Kept as text, so comparing versions as strings orders them character by character, not
     * numerically.
     */
    private String version;

    /**
     * get Frame type
     *
     * @return
     */
    public int getFrameType() {
        // Returns 0 when never set, because an int field starts at zero.
        return frameType;
    }

    /**
     * set Frame type info
     *
     * @param frameType
     */
    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    /**
     * get pluginName
     *
     * @return
     */
    public String getPluginName() {
        return pluginName;
    }

    /**
     * setPluginName
     *
     * @param pluginName
     */
    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    /**
     * getUrl
     *
     * @return
     */
    public String getUrl() {
        return url;
    }

    /**
     * set file Url
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * get fileCheck
     *
     * @return
     */
    public String getFileCheck() {
        return fileCheck;
    }

    /**
     * set fileCheck
     *
     * @param fileCheck
     */
    public void setFileCheck(String fileCheck) {
        this.fileCheck = fileCheck;
    }

    /**
     * get signInfo
     *
     * @return
     */
    public String getSignInfo() {
        return signInfo;
    }

    /**
     * set signInfo
     *
     * @param signInfo
     */
    public void setSignInfo(String signInfo) {
        this.signInfo = signInfo;
    }

    /**
     * get version
     *
     * @return
     */
    public String getVersion() {
        return version;
    }

    /**
     * set version
     *
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
