package com.android.calendar.map;

/**
 *  自定义文本超链接类
 *
 */
public class TextSpan {
    /**
     * URL链接
     */
    public static final int URL = 0;

    /**
     * 电话号码
     */
    public static final int NUMBER = 1;

    /**
     * 电子邮箱
     */
    public static final int EMAIL = 2;

    /**
     * 地址信息
     */
    public static final int ADDRESS = 3;

    /**
     * welink链接
     */
    public static final int WELINK = 4;

    //自定义链接开始结束位置
    private int mStart;
    private int mEnd;
    private final int mSpanType;
    private final  String mUrl;

    /**
     * TextSpan自定义Span
     * @param url 链接串
     * @param start 链接起始位置
     * @param end 链接结束位置
     * @param spanType span类型
     */
    public TextSpan(String url, int start, int end, int spanType) {
        // Start and end are character offsets passed to setSpan, so end is exclusive. URL and type
        // never change.
        mStart = start;
        mEnd = end;
        mUrl = url;
        mSpanType = spanType;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public int getSpanType() {
        return mSpanType;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 设置TextSpan位置
     * @param start TextSpan开始位置
     * @param end TextSpan结束位置
     */
    public void setPosition(int start, int end) {
        // removeWeLink calls this to shift a span left after deleting text before it.
        mStart = start;
        mEnd = end;
    }
}
