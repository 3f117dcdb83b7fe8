package com.cyviren.travelbrochures.utils;

import android.util.Base64;
import android.util.Pair;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.model.vo.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * File helpers for the content on disk: creating, moving, copying, deleting and measuring files,
 * and md5 checks.
 */
@Singleton
public class FileUtils {

    private static final int BUFFER_SIZE = 16 * 1024;
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    @Inject
    public FileUtils() {
    }

    public File createFile(String path) {
        return new File(path);
    }

    /**
     * For every resource of dstResources whose md5 is a key of srcResourcesByMd5, copies the source
     * resource's file from src's root to the resource's place in dst's root, unless that file is
     * already there. A resource's place is its href cut at the trim index when the href continues
     * with '/' there (an href below the manifest's folder), else its href as it is (an href
     * already relative to the root). Returns whether any file was copied.
     */
    public boolean copyMatchingResourcesBetweenPurgeables(Purgeable src, HashMap<String, Resource> srcResourcesByMd5,
                                                          int srcHrefFrontTrim, Purgeable dst,
                                                          Collection<Resource> dstResources, int dstHrefFrontTrim) {
        boolean wasFileCopied = false;
        File srcRoot = src.getRoot();
        File dstRoot = dst.getRoot();
        for (Resource dstResource : dstResources) {
            if (dstResource.md5 == null) {
                continue;
            }
            Resource srcResource = srcResourcesByMd5.get(dstResource.md5);
            if (srcResource == null) {
                continue;
            }
            File srcFile = new File(srcRoot, getRelativePath(srcResource.href, srcHrefFrontTrim));
            File dstFile = new File(dstRoot, getRelativePath(dstResource.href, dstHrefFrontTrim));
            if (!srcFile.isFile() || dstFile.exists()) {
                continue;
            }
            try {
                copyFile(srcFile, dstFile);
                wasFileCopied = true;
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, e, "Could not copy %s to %s", srcFile, dstFile);
                dstFile.delete();
            }
        }
        return wasFileCopied;
    }

    private static String getRelativePath(String href, int frontTrim) {
        if (frontTrim >= 0 && frontTrim < href.length() && href.charAt(frontTrim) == '/') {
            return href.substring(frontTrim);
        }
        return href;
    }

    /**
     * A size for people to read, as number and unit, e.g. 1536 gives ("1.5", "KB").
     */
    public Pair<String, String> getReadableFileSize(long bytes) {
        if (bytes < 1024) {
            return new Pair<>(String.valueOf(Math.max(bytes, 0)), SIZE_UNITS[0]);
        }
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new Pair<>(String.format(Locale.getDefault(), "%.1f", size), SIZE_UNITS[unit]);
    }

    /**
     * The md5 digest of a file's content.
     */
    public byte[] getMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        InputStream input = new FileInputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            input.close();
        }
        return digest.digest();
    }

    /**
     * Whether a digest equals an md5 as manifests give it: hex (any case) or Base64.
     */
    public boolean isMd5Match(byte[] digest, String md5) {
        if (md5 == null) {
            return false;
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        String trimmed = md5.trim();
        return hex.toString().equalsIgnoreCase(trimmed)
                || Base64.encodeToString(digest, Base64.NO_WRAP).equals(trimmed);
    }

    /**
     * Copies a file, replacing what is at the destination and creating its directory.
     */
    public void copyFile(File src, File dst) throws IOException {
        createParentDirectory(dst);
        InputStream input = new FileInputStream(src);
        try {
            OutputStream output = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns false if something could not
     * be deleted; a missing file counts as deleted.
     */
    public boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        boolean deleted = true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleted &= delete(child);
            }
        }
        return file.delete() && deleted;
    }

    /**
     * The bytes of a file, or of all files below a directory.
     */
    public long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Creates the directory of a file, when needed.
     */
    public static void createParentDirectory(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Could not create the directory " + parent);
        }
    }
}
