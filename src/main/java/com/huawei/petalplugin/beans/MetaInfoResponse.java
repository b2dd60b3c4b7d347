/*
 * Read-only holder for a plugin query response: return code, description, request id and a
 * MetaInfoResult. It has no setters, so this class never assigns the fields.
 */
package com.huawei.petalplugin.beans;

public class MetaInfoResponse {
    private String rtnCode;
    private String rtnDesc;
    private String reqId;
    private MetaInfoResult result;

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnDesc() {
        return rtnDesc;
    }

    public String getReqId() {
        return reqId;
    }

    public MetaInfoResult getMetaInfoResult() {
        return result;
    }
}
