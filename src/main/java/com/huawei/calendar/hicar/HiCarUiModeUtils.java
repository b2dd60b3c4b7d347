/*
 * Keeps one process-wide dark-mode flag for the HiCar UI in a lazily created singleton. The nested
 * holder class delays creating the instance until getInstance is first called. Both accessors
 * synchronize on the instance, so a read sees the latest write from any thread.
 */
package com.huawei.calendar.hicar;

/**
 * HiCar UI颜色模式工具类
 */
public class HiCarUiModeUtils {

    /**
     * Defaults to false until setDarkMode is called.
     */
    private boolean isDarkMode;

    private HiCarUiModeUtils() {
    }

    private static class SingletonHolder {
        private static final HiCarUiModeUtils INSTANCE = new HiCarUiModeUtils();
    }

    public static HiCarUiModeUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 是否为暗黑模式
     *
     * @return 结果
     */
    public synchronized boolean isDarkMode() {
        return isDarkMode;
    }

    /**
     * 设置为暗黑模式
     *
     * @param isDarkMode 是否为暗黑模式
     */
    public synchronized void setDarkMode(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
    }
}
