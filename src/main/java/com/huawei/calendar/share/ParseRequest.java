/*
 * Request that adds the URI string of the vcs file, which ParseProcessor reads through
 * getFilePath.
 */
package com.huawei.calendar.share;

/**
 * ParseRequest
 */
public class ParseRequest extends Request {
    private String mFilePath;

    public ParseRequest(String filePath, int status) {
        super(status);
        mFilePath = filePath;
    }

    String getFilePath() {
        return mFilePath;
    }
}
