package com.huawei.calendarsubscription.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * 文件操作的简单的封装
 *
 */
public final class PVersionSDUtils {

    /**
     * TAG.
     */
    private static final String TAG = "PVersionSDUtils";

    /**
     * 异常文件访问路径
     */
    private static final String[] ILLEGAL_PATH_CHARS = {"./", "../", ".\\.\\", "%00", "..\\", ".."};

    private PVersionSDUtils() {

    }

    /**
     * 获取随机文件操作类
     *
     * @param path 文件路径
     * @param mode 权限
     * @return 返回随机文件操作类
     * @throws FileNotFoundException 异常
     */
    public static RandomAccessFile getRandomAccessFile(final String path, final String mode)
        throws FileNotFoundException {

        // A rejected path is never opened; the call is redirected to an empty path instead of
        // returning null.
        if (!checkPathIsSafeCheck(path)) {
            return new RandomAccessFile("", mode);
        }

        return new RandomAccessFile(path, mode);
    }

    /**
     * 获取随机文件操作类
     *
     * @param file 文件
     * @param mode 权限
     * @return 返回随机文件操作类
     * @throws FileNotFoundException 异常
     */
    public static RandomAccessFile getRandomAccessFile(File file, String mode)
        throws FileNotFoundException {

        // A null file skips the check and goes straight to the constructor.
        if ((file != null) && !checkPathIsSafeCheck(file.getPath())) {
            return new RandomAccessFile(new File(""), mode);
        }

        return new RandomAccessFile(file, mode);
    }

    /**
     * 获取文件的输出流
     *
     * @param path 文件路径
     * @return 文件输出流
     * @throws FileNotFoundException 异常
     */
    public static FileOutputStream getFileOutputStream(String path) throws FileNotFoundException {

        if (!checkPathIsSafeCheck(path)) {
            return new FileOutputStream("");
        }

        return new FileOutputStream(path);
    }

    /**
     * 获取文件的输出流
     *
     * @param file 文件
     * @return 文件输出流
     * @throws FileNotFoundException 异常
     */
    public static FileOutputStream getFileOutputStream(File file) throws FileNotFoundException {

        if ((file != null) && !checkPathIsSafeCheck(file.getPath())) {
            return new FileOutputStream(new File(""));
        }

        return new FileOutputStream(file);
    }

    /**
     * 获取文件的输出流
     *
     * @param file 文件
     * @param isAppend 是否是Append模式
     * @return 文件输出流
     * @throws FileNotFoundException 异常
     */
    public static FileOutputStream getFileOutputStream(File file, boolean isAppend)
        throws FileNotFoundException {

        if ((file != null) && !checkPathIsSafeCheck(file.getPath())) {
            return new FileOutputStream(new File(""), isAppend);
        }

        return new FileOutputStream(file, isAppend);
    }

    /**
     * 获取文件的输出流
     *
     * @param path 文件的路径
     * @param isAppendMode 是否是Append模式
     * @return 文件输出流
     * @throws FileNotFoundException 异常
     */
    public static FileOutputStream getFileOutputStream(String path, boolean isAppendMode)
        throws FileNotFoundException {

        if (!checkPathIsSafeCheck(path)) {
            return new FileOutputStream("", isAppendMode);
        }

        return new FileOutputStream(path, isAppendMode);
    }


    /**
     * 获取文件的输入流
     *
     * @param path 文件的路径
     * @return 返回文件的输入流
     * @throws FileNotFoundException 异常
     */
    public static FileInputStream getFileInputStream(String path) throws FileNotFoundException {

        if (!checkPathIsSafeCheck(path)) {
            return new FileInputStream("");
        }

        return new FileInputStream(path);
    }

    /**
     * 获取文件
     *
     * @param path 文件路径
     * @return 返回文件
     */
    public static File getFile(String path) {

        if (!checkPathIsSafeCheck(path)) {
            // A rejected path does not throw; the caller gets a different File from the one asked
            // for.
            return new File("");
        }

        return new File(path);
    }

    /**
     * 获取文件，该文件是目录+文件名
     *
     * @param path 文件或者路径
     * @param fileName 文件名
     * @return 返回文件，该文件是目录+文件名
     */
    public static File getFile(String path, String fileName) {
        if (!checkPathIsSafeCheck(path, fileName)) {
            return new File("", "");
        }

        return new File(path, fileName);
    }

    /**
     * 获取文件，该文件是目录+文件名
     *
     * @param parent 目录
     * @param file 文件名
     * @return 返回文件，该文件是目录+文件名
     */
    public static File getFile(File parent, String file) {
        // A null parent skips the check, so the file name is then not checked either.
        if ((parent != null) && !checkPathIsSafeCheck(parent.getPath(), file)) {
            return new File(new File(""), "");
        }

        return new File(parent, file);
    }

    /**
     * 检查路经是否安全
     *
     * @param path 路径
     * @return true 代表路径安全
     */
    public static boolean checkPathIsSafeCheck(String path) {
        return !isIllegalPath(path);
    }

    /**
     * 检查路经是否安全（目录+文件名模式）
     *
     * @param path 文件或者路径
     * @param fileName 文件名
     * @return true 代表路径安全
     */
    public static boolean checkPathIsSafeCheck(String path, String fileName) {
        // Either part being empty is treated as unsafe.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return false;
        }

        String name;

        // Joined with exactly one separator either way: "/data" or "/data/" with "a.txt" both give
        // "/data/a.txt" for the check.
        if (path.endsWith(File.separator)) {
            name = path + fileName;
        } else {
            name = path + File.separator + fileName;
        }

        return !isIllegalPath(name);
    }

    /**
     * 指定的文件是否存在
     *
     * @param name 文件名或者路径
     * @return true 代表指定的文件存在
     */
    public static boolean fileExists(String name) {
        // An empty name returns false before getFile is called; a rejected path is never itself
        // checked for existence.
        return !TextUtils.isEmpty(name) && getFile(name).exists();
    }

    /**
     * 是否是异常操作
     *
     * @param pathChars 路径
     * @return true 代表异常文件路径
     */
    public static boolean isIllegalPath(String pathChars) {
        // Null or empty counts as illegal, so every check in this class rejects it.
        if (TextUtils.isEmpty(pathChars)) {
            HwLog.error(TAG, "isIllegalPath path is empty");
            return true;
        }
        // Plain substring tests: ".." alone already rejects "../" and "..\\", and also names such
        // as "a..b.txt"; "./" also rejects "dir./x"; "%00" is matched only literally, not decoded.
        for (String path : ILLEGAL_PATH_CHARS) {
            if (pathChars.contains(path)) {
                return true;
            }
        }
        return false;
    }
}
