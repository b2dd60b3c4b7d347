package com.android.calendar.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Packs files and folders into a zip file and unpacks it again.
 */
public class ZipUtils {
    private static final int BUFFER_SIZE = 8192;

    private ZipUtils() {
    }

    /**
     * Packs the files and folders (with all they hold) into one zip file. Entries are named from
     * each item's own name down, e.g. "shared_prefs/settings.xml"; missing items are left out.
     *
     * @param files the files and folders to pack
     * @param zipFile the zip file to write
     * @throws IOException if reading or writing fails
     */
    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (File file : files) {
                if (file.exists()) {
                    zipFile(file, file.getName(), out);
                }
            }
        }
    }

    private static void zipFile(File file, String entryName, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipFile(child, entryName + "/" + child.getName(), out);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * Unpacks a zip file into a folder.
     *
     * @param zipFile the zip file
     * @param folderPath the folder to unpack into
     * @throws ZipException if the file is no zip file or an entry would land outside the folder
     * @throws IOException if reading or writing fails
     */
    public static void unZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File folder = new File(folderPath);
        String folderCanonicalPath = folder.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(folderCanonicalPath)) {
                    throw new ZipException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = zip.getInputStream(entry);
                        OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    copy(in, out);
                }
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     *
     * @param dir the file or folder
     */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
