package com.huawei.hvi.foundation.utils;

import com.huawei.hvi.foundation.utils.log.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet close of streams.
 */
public final class CloseUtils {
    private static final String TAG = "CloseUtils";

    private CloseUtils() {
    }

    /**
     * Close, ignoring null and logging failures
     *
     * @param closeable stream
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed");
        }
    }
}
