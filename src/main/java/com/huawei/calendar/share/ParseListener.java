/*
 * Callbacks for a parse starting, reading its header, finishing with a total, or failing.
 */
package com.huawei.calendar.share;

public interface ParseListener {
    void onParseStarted();

    void onParseHeader(ImportHelper.ImportData data);

    void onParseFinish(int total);

    void onParseFailed(String msg);

}
