package com.huawei.calendar.animation;

/**
 * 今日按钮动画回调接口
 */
public interface CalendarLabelWidthAnimaListener {

    /**
     * 开始动画
     */
    void onAnimaStart();

    /**
     * 结束动画
     */
    void onAnimaEnd();

    /**
     * 更新动画
     *
     * @param isToday       是否点击今日
     * @param animationProgress 变化进度
     */
    void onAnimaUpdate(boolean isToday, float animationProgress);
}
