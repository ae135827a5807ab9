/*
 * Deletes file trees recursively and computes a file's MD5 by streaming its bytes through
 * MessageDigest.
 */
package com.melredor.zhuanba.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File deletion and hashing.
 */
public class FileUtils {

    /** Deletes path and, for a directory, everything under it. */
    public static void deleteDir(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File file) {
        // Children are deleted first because a directory can only be deleted once it is empty; a
        // plain file gives null here.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is ignored, so a file that cannot be deleted stays without any error.
        file.delete();
    }

    /** The MD5 of the file's bytes as 32 lower-case hex characters. */
    public static String getFileMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            // The checked exception is wrapped, so callers only handle IOException.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            // Reads in 8 KiB chunks, so large files are never held in memory whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // b & 0xff turns the signed byte into 0 to 255, so each byte gives exactly two hex
            // digits, for example -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
