/*
 * Holds one process-wide fast-boot configuration and turns its flag string into three feature
 * switches: lazy load, async and HTTP. setConfig stores the Config, splits its pipe-separated flag
 * and turns each switch on only when its position holds exactly "1". Each public getter also needs
 * a non-null config with both the area and the process flags set, so all switches read false until
 * setConfig gets such a config. Config has no setters and is built only through its Builder.
 */
package com.huawei.hvi.foundation.utils.boot;

import com.huawei.hvi.foundation.utils.ArrayUtils;
import com.huawei.hvi.foundation.utils.StringUtils;
import com.huawei.hvi.foundation.utils.log.Log;

/**
 * FastBooter profile
 */
public class FastBootFactory {
    private static final String TAG = "FastBootFactory";

    /**
     * split takes a regular expression, so the pipe must be escaped; "1|0|1" splits into ["1",
     * "0", "1"].
     */
    private static final String SEPARATOR = "\\|";
    private static final String FAST_BOOT_ENABLE = "1";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final FastBootFactory INSTANCE = new FastBootFactory();

    private Config config;

    private boolean lazyLoadEnable;
    private boolean asyncEnable;
    private boolean httpInterEnable;

    private FastBootFactory() {
    }

    /**
     * FastBootFactory instance
     *
     * @return FastBootFactory
     */
    public static FastBootFactory getInstance() {
        return INSTANCE;
    }

    /**
     * set Config
     *
     * @param config Config
     */
    public void setConfig(Config config) {
        // The config is stored before the blank check, so a null or blank flag still replaces it
        // and leaves the three switches at their earlier values. With a null config, isEnable
        // makes every getter return false anyway.
        this.config = config;
        if (config == null || StringUtils.isBlank(config.fastBootFlag)) {
            return;
        }
        Log.i(TAG, "set config, fast boot flag = " + config.fastBootFlag);
        String[] array = config.fastBootFlag.split(SEPARATOR);
        if (!ArrayUtils.isEmpty(array)) {
            // Positions 0, 1 and 2 map to lazy load, async and HTTP; for example "1|0|1" turns on
            // lazy load and HTTP but not async.
            lazyLoadEnable = StringUtils.isEqual(FAST_BOOT_ENABLE, ArrayUtils.getArrayElement(array, 0));
            asyncEnable = StringUtils.isEqual(FAST_BOOT_ENABLE, ArrayUtils.getArrayElement(array, 1));
            httpInterEnable = StringUtils.isEqual(FAST_BOOT_ENABLE, ArrayUtils.getArrayElement(array, 2));
        }
    }

    /**
     * isFastBootAvailable
     *
     * @return true is available false otherwise
     */
    @Deprecated
    public boolean isFastBootAvailable() {
        // This compares the whole flag to "1", so a multi-part flag such as "1|1|1" returns false
        // here, even though the per-feature getters would return true.
        return this.config != null
                && StringUtils.isEqual(FAST_BOOT_ENABLE, this.config.fastBootFlag)
                && this.config.isChinaHuawei
                && this.config.isHiMovieProcess;
    }

    /**
     * is lazy load enable
     *
     * @return true : enable; false : disable
     */
    public boolean isLazyLoadEnable() {
        return isEnable() && lazyLoadEnable;
    }

    /**
     * is async enable
     *
     * @return true : enable; false : disable
     */
    public boolean isAsyncEnable() {
        return isEnable() && asyncEnable;
    }

    /**
     * is http inter enable
     *
     * @return true : enable; false : disable
     */
    public boolean isHttpInterEnable() {
        return isEnable() && httpInterEnable;
    }

    /**
     * Shared gate for the three feature getters; a switch parsed as on still reads false if either
     * the area or the process flag is false.
     */
    private boolean isEnable() {
        return this.config != null
                && this.config.isChinaHuawei
                && this.config.isHiMovieProcess;
    }

    /**
     * Config
     */
    public static class Config {
        private String fastBootFlag;
        private boolean isChinaHuawei;
        private boolean isHiMovieProcess;

        /**
         * Values are copied, so changing the builder after builder() does not change a Config
         * already built.
         */
        private Config(Builder builder) {
            this.fastBootFlag = builder.fastBootFlag;
            this.isChinaHuawei = builder.isChinaHuawei;
            this.isHiMovieProcess = builder.isHiMovieProcess;
        }

        /**
         * Builder
         */
        public static class Builder {
            private String fastBootFlag;
            private boolean isChinaHuawei;
            private boolean isHiMovieProcess;

            /**
             * setFastBootFlag
             *
             * @param flag fastbootflags
             * @return Builder
             */
            public Builder setFastBootFlag(String flag) {
                this.fastBootFlag = flag;
                return this;
            }

            /**
             * setAreaFlavor
             *
             * @param isChinaHuawei isChinaHuawei
             * @return Builder
             */
            public Builder setAreaFlavor(boolean isChinaHuawei) {
                this.isChinaHuawei = isChinaHuawei;
                return this;
            }

            /**
             * setProcess
             *
             * @param isHiMovieProcess isHiMovieProcess
             * @return Builder
             */
            public Builder setProcess(boolean isHiMovieProcess) {
                this.isHiMovieProcess = isHiMovieProcess;
                return this;
            }

            /**
             * builder
             *
             * @return config
             */
            public Config builder() {
                // Each call returns a new Config. Values never set stay null and false, so a
                // Config built without setAreaFlavor(true) and setProcess(true) turns every switch
                // off.
                return new Config(this);
            }
        }
    }
}
