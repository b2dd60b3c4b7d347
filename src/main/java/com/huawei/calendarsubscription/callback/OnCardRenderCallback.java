package com.huawei.calendarsubscription.callback;

/**
 * 日历卡片渲染回调
 *
 */
public interface OnCardRenderCallback {

    /**
     * 日历卡片渲染完毕
     */
    void onCardRenderFinish();
}
