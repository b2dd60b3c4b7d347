/*
 * Wraps a java.util.Properties table that starts empty or is loaded once from a stream, with
 * string get and set that refuse empty keys.
 */
package com.huawei.hvi.foundation.utils;

import com.huawei.hvi.foundation.utils.log.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * PropertiesUtil 资源管理类来存储和读取APP相关属性信息
 */
public class PropertiesUtil {
    private final Properties properties;

    private static final String TAG = "PropertiesUtil";

    /**
     * PropertiesUtil
     */
    public PropertiesUtil() {
        properties = new Properties();
    }

    /**
     * PropertiesUtil
     *
     * @param file InputStream
     */
    public PropertiesUtil(InputStream file) {
        properties = new Properties();
        try {
            // The stream is read but not closed here, so the caller still owns it; a read failure
            // is logged, not thrown.
            properties.load(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File invalid!", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException:", e);
        }
    }

    /**
     * 获取属性值
     *
     * @param name name
     * @return String
     */
    public String getValue(String name) {
        // Missing and empty keys both give "" rather than null.
        if (!containsKey(name)) {
            return "";
        }
        return properties.getProperty(name);
    }

    public boolean containsKey(String name) {
        // key值不允许为空
        if (StringUtils.isNotEmpty(name) && properties.containsKey(name)) {
            return true;
        }
        return false;
    }

    /**
     * 设置属性值
     *
     * @param name name
     * @param value value
     */
    public void setValue(String name, String value) {
        // An empty value is refused as well, so this method never stores "", though a loaded
        // stream can still supply empty values.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(value)) {
            Log.w(TAG, "setValue, params is empty, [key: " + name + " value: " + value + "]");
            return;
        }
        properties.setProperty(name, value);
    }

    /**
     * 清空属性
     */
    public void clear() {
        properties.clear();
    }
}
