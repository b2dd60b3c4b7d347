/*
 * Stores, reads and locates card template files on local storage. downloadCardFile copies an
 * OkHttp response body into a newly created file and, in the same loop, into a memory buffer, then
 * returns the body as UTF-8 text. readCardDataFromFile opens the file twice. The first pass only
 * counts bytes against the size cap. The second pass opens it with the canonical-path check and
 * decodes it as UTF-8. getCardFilePath builds the ".js" path under a templates folder of the first
 * inner sdcard path. Errors are logged and returned as null, empty string or false instead of
 * being thrown.
 */
package com.huawei.calendarsubscription.cardtemplate;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.calendarsubscription.utils.HwLog;
import com.huawei.calendarsubscription.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class CardFileUtils {
    private static final String TAG = "CardFileUtils";

    /**
     * 卡片模板文件大小上限（字节）
     */
    private static final int MAX_CARD_FILE_SIZE = 2097152;

    /**
     * Each entry is matched as a plain substring of the canonical path. Any path containing one of
     * them is refused, including a file name with two dots in a row such as "a..js".
     */
    private static final String[] illegalPathSegments = new String[] { "./", "../", ".\\.\\", "%00", "..\\", ".." };

    /**
     * 删除文件
     *
     * @param path 文件路径
     * @return 删除结果
     */
    public static boolean deleteFileIfExists(String path) {
        // An empty path means there is nothing to delete, so it counts as success.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (file.exists()) {
            HwLog.info(TAG, "file is exits, delete.");
            // The caller gets File.delete's own result, so false means the file still exists.
            return file.delete();
        }
        return true;
    }

    /**
     * Makes sure an empty file exists at fileName, creating missing parent directories first. If
     * any step fails it returns null, and the download then gives up without writing.
     */
    private static File createFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            HwLog.error(TAG, "create file fail, path name is null.");
            return null;
        }
        File file = new File(fileName);
        File parentFile = file.getParentFile();
        // The parent is null when the name has no directory part, for example a bare "a.js".
        if (parentFile == null) {
            HwLog.error(TAG, "create file fail, parentFile is null.");
            return null;
        }
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            HwLog.error(TAG, "create file fail, path fail.");
            return null;
        }
        // An old file is removed first because createNewFile returns false when the file already
        // exists, so a re-download would otherwise fail here.
        if (file.exists() && !file.delete()) {
            HwLog.error(TAG, "create file fail, delete fail.");
            return null;
        }
        try {
            if (!file.createNewFile()) {
                HwLog.error(TAG, "create file fail.");
                return null;
            }
            return file;
        } catch (IOException e) {
            HwLog.error(TAG, "create file fail, IOException. " + HwLog.printException(e));
        }
        return null;
    }

    public static String readCardDataFromFile(String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            HwLog.error(TAG, "card data is null.");
            return "";
        }
        // This runs before any path check. It also fails when the file is missing or cannot be
        // opened, because the size check returns false whenever it gets no stream.
        if (!checkTemplateFileSize(pathName)) {
            HwLog.info(TAG, "getCardDataFromFile card template file too big.");
            return "";
        }

        // Passing true enables the illegal-path check. The size check above passed false, so it
        // can still open a file that this read refuses.
        InputStream inputStream = openFileInputStream(pathName, true);
        if (inputStream == null) {
            HwLog.error(TAG, "inputStream is null.");
            return "";
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];

        try {
            int length = inputStream.read(buffer);
            while (length != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
                length = inputStream.read(buffer);
            }
            // The whole content is buffered in memory before decoding. The size check above
            // normally keeps that buffer under 2 MiB.
            return byteArrayOutputStream.toString("UTF-8");
        } catch (IOException e) {
            HwLog.error(TAG, "getContentFromData IOException " + HwLog.printException(e));
        } finally {
            closeInputStream(inputStream);
            closeByteArrayStream(byteArrayOutputStream);
        }
        return "";
    }

    private static void closeByteArrayStream(ByteArrayOutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                HwLog.error(TAG, "close ByteArrayOutputStream fail. " + HwLog.printException(e));
            }
        }
    }

    private static void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                HwLog.error(TAG, "close input stream fail. " + HwLog.printException(e));
            }
        }
    }

    /**
     * 打开流
     *
     * @param pathName 文件路径
     * @param checkPathFile 路径检查
     * @return 文件流
     */
    private static InputStream openFileInputStream(String pathName, boolean checkPathFile) {
        FileInputStream inputStream = null;
        try {
            File file = new File(pathName);
            // Only existing regular files are opened. A missing path or a directory leaves the
            // stream null.
            if (file.exists() && file.isFile()) {
                if (checkPathFile && isIllegalPath(file)) {
                    HwLog.info(TAG, "current is IllegalPath path");
                    return null;
                }
                inputStream = new FileInputStream(file);
            }
        } catch (IOException e) {
            HwLog.error(TAG, "getInputStreamOfFile IOException " + HwLog.printException(e));
        }
        return inputStream;
    }

    /**
     * 检查是否存在非法路径
     *
     * @param file 文件
     * @return TRUE 存在非法路径
     */
    private static boolean isIllegalPath(File file) {
        if (file == null) {
            return true;
        }
        try {
            // The canonical path resolves "." and ".." segments and symbolic links, so the segment
            // list is matched against the resolved name.
            String path = file.getCanonicalPath();
            if (TextUtils.isEmpty(path)) {
                HwLog.error(TAG, "isIllegalPath path is empty");
                return true;
            }
            for (String illegalPathSegment : illegalPathSegments) {
                if (path.contains(illegalPathSegment)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // When the canonical path cannot be obtained, the loop is skipped and the method
            // returns false.
            HwLog.error(TAG, "checkPathIllegalFilePath IOException: " + HwLog.printException(e));
        }
        return false;
    }

    /**
     * Reads the stream to its end in 4096-byte chunks, adding up the bytes and stopping early at
     * the cap. A 2097152-byte file reaches the cap after 512 full reads (512 * 4096) and returns
     * false. The stream is closed in every case.
     */
    private static boolean checkTemplateFileSize(String pathName) {
        InputStream inputStream = openFileInputStream(pathName, false);
        if (inputStream == null) {
            HwLog.info(TAG, "checkCardTemplateFileSize inputStream is null");
            return false;
        }
        int totalBytesCount = 0;
        try {
            byte[] buffer = new byte[4096];
            int readBytesCount = inputStream.read(buffer);
            while (readBytesCount >= 0) {
                totalBytesCount += readBytesCount;
                if (totalBytesCount >= MAX_CARD_FILE_SIZE) {
                    return false;
                }
                readBytesCount = inputStream.read(buffer);
            }
            // True is returned only after end of stream has been reached with the total still
            // below the cap.
            return true;
        } catch (IOException e) {
            HwLog.error(TAG, "checkCardTemplateFileSize IOException: " + HwLog.printException(e));
        } finally {
            closeInputStream(inputStream);
        }
        return false;
    }

    /**
     * The response bytes are written to disk and kept in memory at the same time, so the caller
     * gets the saved text without reading the file back. It returns null when the body is null or
     * an IOException occurs. It returns an empty string when the target file cannot be created.
     */
    public static String downloadCardFile(ResponseBody responseBody, String pathName) {
        if (responseBody == null) {
            return null;
        }

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            inputStream = responseBody.byteStream();
            File file = createFile(pathName);
            if (file != null && file.exists() && file.isFile()) {
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int length = inputStream.read(buffer);
                while (length != -1) {
                    fileOutputStream.write(buffer, 0, length);
                    byteArrayOutputStream.write(buffer, 0, length);
                    length = inputStream.read(buffer);
                }
                // The file stream is flushed here. Closing happens in finally, so the streams are
                // released on every path after the null-body check.
                fileOutputStream.flush();
                return byteArrayOutputStream.toString("UTF-8");
            }
            HwLog.error(TAG, "create file failed.");
        } catch (IOException e) {
            HwLog.error(TAG, "download card file fail, IOException. " + HwLog.printException(e));
            return null;
        } finally {
            closeInputStream(inputStream);
            closeOutputStream(fileOutputStream);
            closeByteArrayStream(byteArrayOutputStream);
            // The response body is closed even when file creation failed and nothing was read from
            // it.
            responseBody.close();
        }
        return "";
    }

    private static void closeOutputStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                HwLog.error(TAG, "close output stream fail. " + HwLog.printException(e));
            }
        }
    }

    /**
     * Builds the path as root + "/Calendar/subscription/templates/" + fileName + ".js". For root R
     * and name "abc" the result is R/Calendar/subscription/templates/abc.js. Only the first entry
     * of the returned array is used.
     */
    public static String getCardFilePath(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            HwLog.error(TAG, "get file path fail, context or file name is null.");
            return "";
        }

        String[] internalSdcards = Utils.getInnerSdcardPath(context);
        if (internalSdcards[0] == null) {
            HwLog.error(TAG, "get file path fail, sdcard path is null.");
            return "";
        }
        String filePath = internalSdcards[0] + "/Calendar/subscription/templates";
        return filePath + File.separator + fileName + ".js";
    }
}
