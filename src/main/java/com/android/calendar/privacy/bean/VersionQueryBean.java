/*
 * Request body for the privacy version query, filled by PrivacyVersionManager and serialised by
 * Gson. Gson takes its keys from the field names, so the list goes out as agrInfo even though its
 * setter is setAgreementInfo.
 */
package com.android.calendar.privacy.bean;

import java.util.List;

public class VersionQueryBean {
    /**
     * One agreement to look up, sent as agrType, country and branchId; the manager sends a list
     * with a single entry.
     */
    public static class AgreementInfo {
        private int agrType;
        private String country;
        private String branchId;

        public void setAgrType(int agrType) {
            this.agrType = agrType;
        }

        public int getAgrType() {
            return agrType;
        }

        public void setCountry(String contry) {
            this.country = contry;
        }

        public String getCountry() {
            return country;
        }

        public void setBranchId(String branchId) {
            this.branchId = branchId;
        }

        public String getBranchId() {
            return branchId;
        }
    }

    private List<AgreementInfo> agrInfo;

    private String clientVersion;

    public void setAgreementInfo(List<AgreementInfo> agrInfoList) {
        this.agrInfo = agrInfoList;
    }

    public List<AgreementInfo> getAgrInfo() {
        return agrInfo;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }
}
