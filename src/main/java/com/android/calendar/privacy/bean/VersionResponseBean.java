/*
 * Reply to the privacy version query, filled by Gson from the response JSON and read by
 * PrivacyVersionManager.handleResponseData. Keys match the field names, so the message arrives
 * under errMsg even though its accessors say ErrorMsg. An errorCode of 0 means success, after
 * which versionInfo entries whose agrType matches the requested agreement number supply the
 * version to use.
 */
package com.android.calendar.privacy.bean;

import java.util.ArrayList;

public class VersionResponseBean {

    /**
     * Version data for one agreement; the manager keeps the largest matchedVersion over the
     * matching entries and uses newestVersion only when that value is not positive.
     */
    public static class VersionInfo {
        private int agrType;
        private String country;
        private int branchId;
        private int latestVersion;
        private int matchedVersion;
        private int newestVersion;

        public void setAgrType(int agrType) {
            this.agrType = agrType;
        }

        public int getAgrType() {
            return agrType;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountry() {
            return country;
        }

        public void setBranchId(int branchId) {
            this.branchId = branchId;
        }

        public int getBranchId() {
            return branchId;
        }

        public void setLatestVersion(int latestVersion) {
            this.latestVersion = latestVersion;
        }

        public int getLatestVersion() {
            return latestVersion;
        }

        public void setMatchedVersion(int matchedVersion) {
            this.matchedVersion = matchedVersion;
        }

        public int getMatchedVersion() {
            return matchedVersion;
        }

        public void setNewestVersion(int newestVersion) {
            this.newestVersion = newestVersion;
        }

        public int getNewestVersion() {
            return newestVersion;
        }
    }

    private ArrayList<VersionInfo> versionInfo;

    /**
     * Keys missing from the JSON leave the int fields at 0, so a reply without errorCode is read
     * as success and missing version numbers count as no version.
     */
    private int errorCode;

    private String errMsg;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrorMsg() {
        return errMsg;
    }

    public void setVersionInfo(ArrayList<VersionInfo> versionInfo) {
        this.versionInfo = versionInfo;
    }

    public ArrayList<VersionInfo> getVersionInfo() {
        return versionInfo;
    }
}
