/*
 * Static helpers for the local file system and the app's assets: existence and emptiness checks,
 * deletion that recurses into directories, extension and MIME lookup, renaming, copying, reading
 * asset text, and writing streams, byte arrays, strings and bitmaps to files. Most failures
 * surface as return values plus a log line rather than exceptions: checks return false, asset
 * readers return an empty string, writers return false. Writers that replace content first remove
 * the old target through deleteFile or resetFile before opening an output stream. Streams are
 * closed in finally blocks through close, which hands off to CloseUtils.
 */
package com.huawei.hvi.foundation.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.huawei.hvi.foundation.utils.log.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 文件操作类
 *
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * 检查文件是否存在
     *
     * @param filePathName 文件全路径+名称
     * @return 存在返回true, 不存在返回false
     */
    public static boolean isFileExists(String filePathName) {
        if (TextUtils.isEmpty(filePathName)) {
            return false;
        }
        try {
            File file = new File(filePathName);
            // A zero-length file counts as absent, so an existing empty file returns false.
            return file.exists() && file.isFile() && (file.length() > 0);
        } catch (Exception e) {
            Log.e(TAG, "isFileExists:", e);
        }
        return false;
    }

    /**
     * 检查文件是否存在 且文件夹不为空,如果只判断文件是否存在可以用[FileUtils#isDirectoryExists(String)]
     *
     * @param filePathName 文件夹
     * @return 存在返回[true], 不存在返回[false]
     */
    @Deprecated
    public static boolean isFolderExists(String filePathName) {
        if (TextUtils.isEmpty(filePathName)) {
            return false;
        }
        try {
            File file = new File(filePathName);
            if (!(file.exists() && file.isDirectory())) {
                return false;
            }
            // Besides existing, the directory must hold at least one entry; list() returns null
            // when the directory can't be read, which also yields false.
            String[] fileList = file.list();
            return fileList != null && fileList.length > 0;
        } catch (SecurityException se) {
            Log.e(TAG, "isFolderExists", se);
        } catch (Exception e) {
            Log.e(TAG, "isFolderExists:", e);
        }
        return false;
    }

    /**
     * 文件夹是否为空,包含文件夹不存在的场景
     *
     * @param directoryPath directoryPath
     * @return true:文件夹不存在或者为空 false:文件夹存在且包含东西
     */
    public static boolean isFolderEmpty(String directoryPath) {
        // A missing path or a path that is not a directory counts as empty, so the result can't
        // tell those apart from a real empty folder.
        if (!isDirectoryExists(directoryPath)) {
            return true;
        }
        try {
            File file = new File(directoryPath);
            return ArrayUtils.isEmpty(file.list());
        } catch (SecurityException se) {
            Log.e(TAG, "isFolderEmpty", se);
        } catch (Exception e) {
            Log.e(TAG, "isFolderEmpty:", e);
        }
        // An exception while listing also reports the folder as empty.
        return true;
    }

    /**
     * 检查文件夹是否存在
     *
     * @param directoryPath directoryPath
     * @return 存在返回[true], 不存在返回[false]
     */
    public static boolean isDirectoryExists(String directoryPath) {
        if (TextUtils.isEmpty(directoryPath)) {
            return false;
        }
        try {
            File file = new File(directoryPath);
            return (file.exists() && file.isDirectory());
        } catch (SecurityException se) {
            Log.e(TAG, "isDirectoryExists", se);
        } catch (Exception e) {
            Log.e(TAG, "isDirectoryExists:", e);
        }
        return false;
    }

    /**
     * 删除文件
     *
     * @param fileFullPath 文件全路径+名称
     * @return 删除成功返回[true], 删除失败返回[false]
     */
    public static boolean deleteFile(String fileFullPath) {
        // A missing file or empty path returns false, unlike deleteFileOrDir, which returns true
        // for a missing file; File.delete also fails on a non-empty directory.
        if (!TextUtils.isEmpty(fileFullPath)) {
            File file = new File(fileFullPath);
            if (file.exists()) {
                boolean delFile = file.delete();
                if (!delFile) {
                    Log.w(TAG, "delete file failed, file path=" + fileFullPath);
                }
                return delFile;
            }
        }
        return false;
    }

    /**
     * 删除指定文件
     *
     * @param file 文件
     * @return 是否删除
     */
    @Deprecated
    public static boolean deleteFile(File file) {
        return deleteFileOrDir(file);
    }

    /**
     * 删除文件或文件夹
     *
     * @param file 文件或文件夹
     * @return 是否删除，空文件（文件夹）也返回true
     */
    public static boolean deleteFileOrDir(File file) {
        // A null or missing file counts as already deleted and returns true.
        if (file == null || !file.exists()) {
            return true;
        }
        // 单个文件删除
        if (file.isFile()) {
            boolean delFile = file.delete();
            if (!delFile) {
                Log.w(TAG, "delete file failed, file path=" + getCanonicalPath(file));
            }
            return delFile;
        }

        // 删除文件夹
        File[] subFiles = file.listFiles();
        if (subFiles != null && subFiles.length > 0) {
            for (File subFile : subFiles) {
                // Children are removed depth-first and their results ignored; if any child
                // survives, the final delete of this directory fails and returns false.
                deleteFileOrDir(subFile);
            }
        }
        return file.delete();
    }

    /**
     * 获取文件的扩展名
     *
     * @param fileFullPath 文件全路径+名称
     * @return 文件的扩展名
     */
    public static String extension(String fileFullPath) {
        if (TextUtils.isEmpty(fileFullPath)) {
            return "";
        }

        int dot = fileFullPath.lastIndexOf(".");
        int sep = fileFullPath.lastIndexOf("/");
        // Only '/' counts as a separator. For /a/b.c/file.tar.gz the last dot follows the last
        // slash, giving gz. For /a/b.c/file the last dot precedes the last slash, giving an empty
        // string. A trailing dot also gives an empty string.
        return dot > sep && dot < fileFullPath.length() - 1
                ? StringUtils.cutString(fileFullPath, dot + 1, fileFullPath.length()) : "";
    }

    /**
     * 获取MimeType
     *
     * @param fileFullPath 文件全路径+名称
     * @return MimeType
     */
    public static String mimeType(String fileFullPath) {
        String extension = extension(fileFullPath);
        // MimeTypeMap gets the bare extension without the dot; when it knows no type, the literal
        // *.* is returned instead of null.
        String result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (null == result) {
            result = "*.*";
        }
        return result;
    }

    /**
     * 重命名文件，本接口不会处理文件是否存在等问题，比如指定的新文件名已经存在，本接口会执行替换操作
     *
     * @param newFileFullPath 新文件全路径(文件路径+名称)
     * @param oldFileFullPath 原文件全路径(文件路径+名称)
     * @return 返回true为修改成功，否则修改失败
     */
    public static boolean renameFile(String newFileFullPath, String oldFileFullPath) {
        if (TextUtils.isEmpty(newFileFullPath) || TextUtils.isEmpty(oldFileFullPath)) {
            return false;
        }
        File oldFile = new File(oldFileFullPath);
        Log.d(TAG, "renameFile:" + oldFileFullPath + " to " + newFileFullPath);
        // The result is File.renameTo's, with nothing checked beforehand apart from the two paths
        // being non-empty.
        return oldFile.renameTo(new File(newFileFullPath));
    }

    /**
     * 文件拷贝
     *
     * @param fromFileFullPath 被拷贝文件(文件路径+名称)
     * @param toFileFullPath 目标文件(文件路径+名称)
     * @return 源文件不存在、目标文件不存在、目标文件不是文件等场景返回false,文件复制成功返回true
     */
    public static boolean copyFile(String fromFileFullPath, String toFileFullPath) {
        if (TextUtils.isEmpty(fromFileFullPath) || TextUtils.isEmpty(toFileFullPath)) {
            // With either path empty nothing is copied; the result then only says whether the
            // target already exists as a non-empty file.
            return isFileExists(toFileFullPath);
        }
        File fromFile = new File(fromFileFullPath);
        File toFile = new File(toFileFullPath);
        Log.d(TAG, "copyFile:" + fromFileFullPath + " to " + toFileFullPath);
        if (!fromFile.exists()) {
            Log.w(TAG, "copyFile from File isnot exists!");
            return false;
        }

        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(fromFile).getChannel();
            // FileOutputStream creates or truncates the target, and transferFrom copies in.size()
            // bytes starting at position 0.
            out = new FileOutputStream(toFile).getChannel();
            out.transferFrom(in, 0, in.size());
        } catch (FileNotFoundException e) {
            Log.e(TAG, e);
        } catch (IOException e) {
            Log.e(TAG, e);
        } finally {
            close(in);
            close(out);
        }
        // Success is judged by isFileExists, so copying an empty source returns false even when
        // the copy itself completed.
        return isFileExists(toFileFullPath);
    }

    /**
     * close closeable
     *
     * @param closeable closeable
     */
    public static void close(Closeable closeable) {
        CloseUtils.close(closeable);
    }

    /**
     * 获取文件的CanonicalPath,如无法获取文件的CanonicalPath,返回AbsolutePath
     * @param file 文件
     * @return path
     */
    public static String getCanonicalPath(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            Log.w(TAG, "CanonicalPath is not avaliable.");
            // Canonicalisation resolves symlinks and . or .. segments; if that I/O fails, the
            // absolute path is returned instead.
            return file.getAbsolutePath();
        }
    }

    /**
     * 从assets获取json文件
     *
     * @param context  context
     * @param filePath filePath
     * @return json文件内容
     * @see #getAssetsFileContent(Context, String)
     */
    @Deprecated
    public static String getJsonFromFile(Context context, String filePath) {
        return getAssetsFileContent(context, filePath);
    }

    /**
     * 从assets获取json文件
     *
     * @param context  context
     * @param filePath 文件路径
     * @return json文件内容
     * @see #getAssetsFileRawContent(Context, String)
     */
    public static String getAssetsFileContent(Context context, String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "getAssetsFileContent failed, file empty");
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        // context must not be null here; only filePath is checked.
        AssetManager manager = context.getAssets();
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(manager.open(filePath), StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            String tmp;
            // readLine strips line terminators and lines are appended without separators, so
            // multi-line content comes back joined on one line, then trimmed.
            while ((tmp = bufferedReader.readLine()) != null) {
                buffer.append(tmp);
            }
        } catch (IOException e) {
            Log.e(TAG, "assets read exception", e);
            // A read error discards partial content, so the caller gets an empty string rather
            // than a truncated one.
            buffer.delete(0, buffer.length());
        } finally {
            close(bufferedReader);
            close(inputStreamReader);
        }

        return buffer.toString().trim();
    }

    /**
     * 读取assets里面的文件内容
     *
     * @param ac       context
     * @param filePath 文件路径
     * @return json文件内容, 读取失败返回空串
     * @see #getAssetsFileContent(Context, String)
     */
    public static String getAssetsFileRawContent(Context ac, String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "getAssetsFileRawContent failed, file empty");
            return "";
        }

        if (ac == null) {
            Log.w(TAG, "getAssetsFileRawContent failed, context null");
            return "";
        }

        // 先收集全部字节再解码，避免多字节字符被缓冲区边界截断
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        AssetManager manager = ac.getAssets();
        byte[] tmp = new byte[1024];
        int count;

        InputStream inputStream = null;
        try {
            inputStream = manager.open(filePath);
            while ((count = inputStream.read(tmp)) != -1) {
                buffer.write(tmp, 0, count);
            }
        } catch (IOException e) {
            Log.e(TAG, "getAssetsFileRawContent exception", e);
            // Partial data is dropped on error, so the result is empty.
            buffer.reset();
        } finally {
            close(inputStream);
        }

        // Decoded once as UTF-8 after all bytes are read; unlike getAssetsFileContent, line breaks
        // and surrounding whitespace are kept.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 拷贝assets目录中的文件到本地文件
     *
     * @param context      上下文
     * @param assetSrcFile 拷贝文件源
     * @param destFile     目的文件
     * @return 拷贝结果: [true: 成功], [false: 失败]
     */
    public static boolean copyAssetsFile(Context context, String assetSrcFile, String destFile) {
        if (StringUtils.isEmpty(assetSrcFile) || StringUtils.isEmpty(destFile)) {
            Log.w(TAG, "copyAssetsFile failed, file empty");
            return false;
        }

        InputStream inputStream = null;
        // context must not be null here; only the two paths are checked.
        AssetManager manger = context.getAssets();
        try {
            inputStream = manger.open(assetSrcFile);
            // writeToFile deletes any old target first and removes a partial file on its own
            // failure; the catch below covers open failing, where the destination is deleted as
            // well.
            return writeToFile(inputStream, destFile);
        } catch (IOException e) {
            Log.e(TAG, "copyAssetsFile exception", e);
            deleteFile(destFile);
            return false;
        } finally {
            close(inputStream);
        }
    }

    /**
     * 将输入流中的内容写入到指定的目标文件
     *
     * @param inputStream 输入流
     * @param targetFile  目标文件
     * @return 返回写入是否成功, [true: 成功, false: 失败]
     */
    public static boolean writeToFile(InputStream inputStream, String targetFile) {
        if (inputStream == null) {
            Log.w(TAG, "writeToFile failed, inputStream null");
            return false;
        }
        if (StringUtils.isEmpty(targetFile)) {
            Log.w(TAG, "writeToFile failed, targetFile empty");
            return false;
        }

        // Any existing target is removed first so the new content never mixes with old bytes.
        deleteFile(targetFile);
        FileOutputStream fileOutputStream = null;
        try {
            byte[] buffer = new byte[4096];
            fileOutputStream = new FileOutputStream(targetFile);
            int bufferLength;
            // read returns -1 only at end of stream; a zero-byte read just loops again.
            while ((bufferLength = inputStream.read(buffer)) > -1) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            // The input stream is left open; closing it stays with the caller, as copyAssetsFile
            // does in its finally block.
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyAssetsFile exception", e);
            deleteFile(targetFile);
            return false;
        } finally {
            close(fileOutputStream);
        }
    }

    /**
     * 删除上下文目录下的文件
     *
     * @param fileFullPath 文件全路径+名称
     * @return 删除成功返回true, 否则返回false
     */
    public static boolean deleteFileInDataFileDir(String fileFullPath) {
        // Context.deleteFile resolves the name inside the app's private files directory, where
        // path separators are not accepted.
        return AppContext.getContext().deleteFile(fileFullPath);
    }

    /**
     * 对文件路径进行方向校正,在RTL语言环境下于replace前插入从右到左标记
     *
     * @param filePath filePath
     * @param replace  replace
     * @return 返回处理后的direction
     */
    public static String mirrorDirection(String filePath, String replace) {
        String locationPath = filePath;
        Locale localeDefault = Locale.getDefault();
        int layoutDirDefault = TextUtils.getLayoutDirectionFromLocale(localeDefault);
        if (layoutDirDefault == View.LAYOUT_DIRECTION_RTL) {
            String rtlCfgPath = "\u200f" + replace;
            // String.replace changes every occurrence: in a right-to-left locale, a/b/c with
            // replace '/' becomes a, mark, /b, mark, /c; in left-to-right locales the path is
            // returned unchanged.
            locationPath = filePath.replace(replace, rtlCfgPath);
        }
        return locationPath;
    }

    /**
     * makeSureFullDirExist
     *
     * @param dir dir
     */
    public static void makeSureFullDirExist(File dir) {
        if (!dir.exists()) {
            // mkdirs also creates missing parents; failure is only logged, so callers that need
            // the directory must check it themselves.
            boolean isMakeDir = dir.mkdirs();
            if (!isMakeDir) {
                Log.i(TAG, "Create dir failed: " + getCanonicalPath(dir));
            }
        }
    }

    /**
     * 追加内容至文件
     *
     * @param file    file
     * @param content content
     */
    public static void appendToFile(File file, String content) {
        BufferedWriter bufferedWriter = null;
        try {
            // append=true keeps existing content and creates the file if missing; the text is
            // encoded as UTF-8.
            bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file, true),
                            StandardCharsets.UTF_8));
            bufferedWriter.write(content);
        } catch (IOException e) {
            Log.e(TAG, e);
        } finally {
            close(bufferedWriter);
        }
    }

    /**
     * bitmap写入文件
     *
     * @param bitmap     bitmap
     * @param filePath   filePath
     * @param format     Bitmap.CompressFormat
     * @param quality    quality
     * @return true if success
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath,
                                           Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            Log.w(TAG, "saveBitmapToFile failed, bitmap null");
            return false;
        }
        File file = new File(filePath);
        // resetFile leaves an empty file in place; if it fails, nothing is written and false is
        // returned.
        if (!resetFile(file)) {
            return false;
        }
        BufferedOutputStream bufferedOutputStream = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bitmap.compress(format, quality, bufferedOutputStream);
            bufferedOutputStream.flush();
            // true means no IOException occurred; the boolean returned by compress is not
            // consulted.
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapToFile FileOutputStream failed", e);
            return false;
        } finally {
            close(bufferedOutputStream);
        }
    }

    /**
     * 写byte数组至文件
     *
     * @param data      data
     * @param filePath  filePath
     * @return true if success
     */
    public static boolean writeToFile(byte[] data, File filePath) {
        // Replaces any existing file with an empty one first; if that fails, nothing is written.
        if (!resetFile(filePath)) {
            return false;
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(filePath);
            output.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "output.write failed", e);
            return false;
        } finally {
            close(output);
        }
    }

    /**
     * 重置文件，保证该文件存在，且为空文件
     *
     * @param filePath filePath
     * @return true if reset file success
     */
    public static boolean resetFile(File filePath) {
        try {
            if (!filePath.exists()) {
                // A missing file is simply created; createNewFile throws IOException when the
                // parent directory is missing, which the catch turns into false.
                return filePath.createNewFile();
            }

            // An existing file is deleted and recreated rather than truncated, so a failed delete,
            // such as on a non-empty directory, returns false.
            boolean result = filePath.delete();
            if (!result) {
                Log.w(TAG, "resetFile delete original failed");
                return false;
            }

            return filePath.createNewFile();

        } catch (IOException e) {
            Log.e(TAG, "resetFile failed", e);
            return false;
        }
    }
}
