package com.huawei.hvi.framework.loki.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.hvi.foundation.utils.CloseUtils;
import com.huawei.hvi.foundation.utils.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压和拷贝so文件辅助类.
 */
final class SoLibUnzipHelper {
    private static final String TAG = "LOKI_SOUZ";

    /**
     * These substrings make isUnSafePath skip an entry while copying. Only DIR_UP_SLASH also fails
     * the whole archive in checkZipFile, so the other three just drop the entry.
     */
    private static final String DIR_DOT_BACKSLASH = ".\\";

    private static final String DIR_UP_BACKSLASH = "..\\";

    private static final String DIR_UP_SLASH = "../";

    private static final String PERCENT_ZERO_ZERO = "%00";

    /**
     * The instance is created when the class is initialized, so getInstance needs no locking.
     */
    private static final SoLibUnzipHelper INSTANCE_NATIVE_MANAGER = new SoLibUnzipHelper();

    private SoLibUnzipHelper() {
    }

    /**
     * 获取单例
     *
     * @return SoLibUnzipHelper
     */
    public static SoLibUnzipHelper getInstance() {
        return INSTANCE_NATIVE_MANAGER;
    }

    /**
     * 解压出lib文件并拷贝到指定的路径.
     *
     * @param context   context
     * @param filePath  filePath
     * @param outputDir outputDir
     * @return boolean
     */
    boolean unzipAndCopySo(Context context, String filePath, String outputDir) {
        Log.i(TAG, "copyLibToFilePath invoke " + filePath);

        if (context == null) {
            Log.e(TAG, "copyLibToFilePath failed because of context is null");
            return false;
        }

        if (filePath == null || outputDir == null) {
            Log.e(TAG, "copyLibToFilePath failed because of wrong path");
            return false;
        }

        return processWithNativeLib(filePath, outputDir, context);
    }

    /**
     * Returns true only when the archive opens, passes checkZipFile and copyNativeLib succeeds.
     * The handle opened here is closed whether or not the check and copy succeed. An archive that
     * cannot be opened is only logged.
     */
    private boolean processWithNativeLib(String filePath, String outputDir, Context context) {
        boolean result = false;
        ZipFile zipfile;
        try {
            zipfile = new ZipFile(filePath);
        } catch (IOException e) {
            zipfile = null;
            Log.e(TAG, "copyNativeLib IOException:", e);
        }

        if (zipfile != null) {
            // checkZipFile opens and closes its own ZipFile on the same path, so zipfile is left
            // open and still usable for the copy.
            if (checkZipFile(filePath)) {
                if (copyNativeLib(context, zipfile, outputDir)) {
                    result = true;
                }
            }
            closeZipFile(zipfile);
        } else {
            Log.e(TAG, "copyNativeLib zipfile == null.");
        }
        return result;
    }

    /**
     * Opens the file for overwrite (append is false) and creates missing parent directories first.
     * If a directory or a read-only file already sits at that path, it throws instead.
     */
    private OutputStream openOutputStream(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (!file.canWrite()) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            // mkdirs returns false when the directory already exists, so isDirectory is checked
            // next to tell that case apart from a real failure to create it.
            if ((parent != null) && (!parent.mkdirs()) && (!parent.isDirectory())) {
                throw new IOException("Directory '" + parent + "' could not be created");
            }
        }
        return new FileOutputStream(file, false);
    }

    private boolean copyNativeLib(Context context, ZipFile zipfile, String outputDir) {
        boolean result = true;
        String arch = null;
        Enumeration<? extends ZipEntry> entries = zipfile.entries();
        long startTime = System.currentTimeMillis();
        InputStream is = null;
        OutputStream fos = null;
        while (entries.hasMoreElements()) {
            Object obj = entries.nextElement();
            if (!(obj instanceof ZipEntry)) {
                continue;
            }
            ZipEntry entry = (ZipEntry) obj;
            String entryName = entry.getName();

            // Unsafe names are skipped quietly here rather than failing the archive.
            if (isUnSafePath(entryName)) {
                continue;
            }

            // Zip entry names use '/', which matches File.separator on Android, so
            // lib/arm64-v8a/libfoo.so passes and assets/libfoo.so does not.
            if (!entryName.startsWith("lib" + File.separator) || !entryName.endsWith(".so")) {
                continue;
            }

            // The ABI is fixed once, by the first .so entry that getArch matches, and from then on
            // entries for every other ABI are skipped. Until an ABI is fixed, each .so entry is
            // tried again with getArch.
            if (arch == null) {
                arch = getArch(context, entryName);
            }

            if (arch == null) {
                continue;
            }

            String libPrefix;
            // The trailing separator keeps an entry under lib/armeabi-v7a/ from passing with
            // arch "armeabi".
            if (!entryName.startsWith("lib" + File.separator + arch + File.separator)) {
                Log.i(TAG, "targetAbi is: " + entryName + ",current is:" + entryName + ",skip.");
                continue;
            }

            Log.i(TAG, "plugin so arch is " + arch);

            libPrefix = "lib" + File.separator + arch + File.separator;
            Log.i(TAG, "libPrefix: " + libPrefix);

            // Only the last path segment is kept, so nested entries flatten into outputDir. Two
            // entries with the same file name overwrite each other in archive order.
            String libName = entryName.substring(entryName.lastIndexOf(File.separator) + 1);
            File soFile = new File(outputDir, libName);
            try {
                is = zipfile.getInputStream(entry);
                fos = openOutputStream(soFile);

                copyInputStreamToFile(is, fos);
            } catch (IOException e) {
                Log.e(TAG, "copyNativeLib IOException:", e);
                result = false;
                break;
            } finally {
                // Closing in finally releases both streams for each entry, including the entry
                // whose copy threw before the break.
                CloseUtils.close(is);
                CloseUtils.close(fos);
            }
        }

        // An archive with no .so entry for a supported ABI arrives here with arch still null and
        // fails.
        if (arch == null) {
            result = false;
            Log.e(TAG, "wrong arch type of this plugin!");
        }

        if (result) {
            long endTime = System.currentTimeMillis();
            Log.i(TAG, "unzip and copy so lib success, last(ms):" + (endTime - startTime));
        }

        return result;
    }

    /**
     * Runs before copying and rejects the archive if any entry name contains '../', any declared
     * size is above 100 MiB, or there are too many entries. Each return path closes the ZipFile it
     * opened.
     */
    private boolean checkZipFile(String filePath) {
        ZipFile zipfile;
        try {
            zipfile = new ZipFile(new File(filePath));
        } catch (IOException e) {
            Log.e(TAG, "checkZipFile zipfile == null.");
            return false;
        }

        Enumeration<? extends ZipEntry> entries = zipfile.entries();
        int totalCount = 0;

        while (entries.hasMoreElements()) {
            // The limit is checked before the next entry is counted, so an archive of 1025 entries
            // passes and the check fires only when a 1026th entry exists.
            if (totalCount > 1024) {
                Log.e(TAG, "checkZipFile failed,total count > 1024");
                closeZipFile(zipfile);
                return false;
            }

            Object obj = entries.nextElement();
            if (!(obj instanceof ZipEntry)) {
                continue;
            }

            ZipEntry entry = (ZipEntry) obj;
            String entryName = entry.getName();
            if (entryName.contains(DIR_UP_SLASH)) {
                Log.e(TAG, entryName + " is invalid.");
                closeZipFile(zipfile);
                return false;
            }
            // getSize returns -1 when the archive does not record a size, which is not above the
            // limit, so such entries pass. 100 * 1024 * 1024 is 104857600 bytes.
            if (entry.getSize() > 100 * 1024 * 1024) {
                Log.e(TAG, entryName + " size is " + entry.getSize() + ",over than 100M");
                closeZipFile(zipfile);
                return false;
            }
            totalCount++;
        }
        closeZipFile(zipfile);
        Log.i(TAG, "checkZipFile pass.");
        return true;
    }

    /**
     * A failure to close is only logged, so callers go on with their own result.
     */
    private void closeZipFile(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                Log.i(TAG, "closeZipFile failed", e);
            }
        }
    }

    /**
     * Returns the first supported ABI, in the order the platform lists them, that prefixes the
     * entry name, or null when none does. The prefix has no trailing separator: with ABIs
     * [armeabi], the entry lib/armeabi-v7a/x.so yields armeabi, and copyNativeLib then skips that
     * entry with its stricter prefix.
     */
    private String getArch(Context context, String entryName) {
        String[] cpuAbis = getSupportedAbi(context);
        for (String arch : cpuAbis) {
            if (entryName.startsWith("lib" + File.separator + arch)) {
                return arch;
            }
        }
        return null;
    }

    /**
     * On API 21 and above, the bitness of the running process picks the 64-bit or the 32-bit ABI
     * list, so a 32-bit process on a 64-bit device extracts 32-bit libraries. Older releases use
     * the primary and secondary CPU ABI fields.
     */
    private String[] getSupportedAbi(Context context) {
        String[] cpuAbis;
        if (Build.VERSION.SDK_INT >= 21) {
            // 是否为64位
            boolean is64Bit = isHostApp64Bit(context);
            if (is64Bit) {
                cpuAbis = Build.SUPPORTED_64_BIT_ABIS;
            } else {
                cpuAbis = Build.SUPPORTED_32_BIT_ABIS;
            }
        } else {
            cpuAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        Log.i(TAG, "host app supported so arch " + Arrays.toString(cpuAbis));
        return cpuAbis;
    }

    private static final int BUFFER_SIZE = 4096; // 4 K

    /**
     * 将输入流的内容拷贝到输出流.
     *
     * @param input  input
     * @param output output
     * @throws IOException IOException
     */
    private void copyInputStreamToFile(InputStream input, OutputStream output) throws IOException {
        // Copies in 4 KiB chunks and writes only the n bytes that each read returned. Neither
        // stream is closed here; the caller does that.
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }

        Log.i(TAG, "copy lib done!");
    }

    /**
     * On API 23 and above the process reports its own bitness. On API 21 and 22 it is inferred
     * from whether the app's native library directory path contains "64", for example a path
     * ending in lib/arm64. Below API 21 the result stays false, and a missing package is logged
     * and also gives false.
     */
    private boolean isHostApp64Bit(Context context) {
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        boolean is64Bit = false;
        if (Build.VERSION.SDK_INT >= 23) {
            is64Bit = android.os.Process.is64Bit();
        } else if (Build.VERSION.SDK_INT >= 21) {
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                is64Bit = ai.nativeLibraryDir.contains("64");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "is64Bit PackageManager.NameNotFoundException:", e);
            }
        }
        Log.d(TAG, "is process running in 64 Bit? " + is64Bit);
        return is64Bit;
    }

    /**
     * True when the name contains an upward or dot-backslash segment in either slash style, or the
     * encoded NUL "%00".
     */
    private boolean isUnSafePath(String entryName) {
        return entryName.contains(DIR_UP_SLASH) || entryName.contains(DIR_UP_BACKSLASH)
                || entryName.contains(DIR_DOT_BACKSLASH)
                || entryName.contains(PERCENT_ZERO_ZERO);
    }
}
