/*
 * Holds one mutable integer status; isWaiting treats 0 as waiting, isState compares with any given
 * value, and setStatus accepts any value.
 */
package com.huawei.calendar.share;

/**
 * 上传和解析流程封装类
 */
public class Request {
    private int mStatus;

    public Request(int status) {
        mStatus = status;
    }

    /**
     * 设置流程状态
     * @param state state
     */
    public void setStatus(int state) {
        mStatus = state;
    }

    /**
     * 获取请求流程状态
     * @return 流程状态
     */
    public int getStatus() {
        return mStatus;
    }

    public boolean isWaiting() {
        return mStatus == 0;
    }

    public boolean isState(int state) {
        return mStatus == state;
    }
}
