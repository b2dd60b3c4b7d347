// Stand-in for the form library's log message builder: a plain StringBuilder.
package com.huawei.ohos.localability.base.form;

/**
 * Builds form log lines.
 */
public final class FormLogMessage {
    private FormLogMessage() {
    }

    /**
     * @param text first part of the line
     * @return a builder holding the text
     */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /**
     * @param text first part of the line
     * @return a builder holding the text
     */
    public static StringBuilder createBuilder(String text) {
        return new StringBuilder(text);
    }
}
