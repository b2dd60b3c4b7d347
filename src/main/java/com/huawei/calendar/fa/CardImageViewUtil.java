/*
 * Static helpers that write a bitmap as a PNG into a subfolder of the app's private files
 * directory and delete a file by path. saveAndGetImagePath creates the folder, removes any old
 * file of the same name, marks the new file with a security level and then compresses the bitmap
 * into it.
 */
package com.huawei.calendar.fa;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.calendar.Log;
import com.huawei.calendar.utils.setlabel.SfpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;

/**
 * 卡片图片util
 */
public class CardImageViewUtil {
    private static final String TAG = "CardImageViewUtil";

    // 图片质量
    private static final int QUALITY = 90;

    private CardImageViewUtil() {
    }

    /**
     * 保存图片，Bitmap
     *
     * @param context 上下文
     * @param bitmap bitmap
     * @param fileName 文件名
     * @param filePath 文件路径
     */
    public static void saveAndGetImagePath(Context context, Bitmap bitmap, String fileName, String filePath) {
        // Null or empty names, or a null context, end the call without writing anything.
        if (isEmpty(fileName) || isEmpty(filePath) || context == null) {
            return;
        }
        String dirPath = context.getFilesDir() + File.separator + filePath;
        // mkdir creates only the last folder level and returns false when the folder already
        // exists, so a false result is not treated as an error.
        if (new File(dirPath).mkdir()) {
            Log.info(TAG, "create dir success");
        }
        String path = dirPath + "/" + fileName;
        deleteFile(path);
        File file = new File(dirPath, fileName);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            SfpUtils.setSecurityLevel(file);
            // With a null bitmap the file is still created, empty.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, QUALITY, outputStream);
            }
            Optional.of(path);
        } catch (FileNotFoundException e) {
            Log.error(TAG, "saveAndGetImagePath -> not found");
        } catch (IOException e) {
            Log.error(TAG, "saveAndGetImagePath -> error");
        }
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // Only existing regular files are deleted; directories and missing paths are ignored
        // without logging.
        if (file.isFile() && file.exists() && !file.delete()) {
            Log.error(TAG, "delete file error");
        }
    }

    private static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
