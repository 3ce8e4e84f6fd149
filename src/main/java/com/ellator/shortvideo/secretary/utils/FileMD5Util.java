/*
 * Writes strings to files and computes a file's MD5 as hex text. The writeToFile overloads all
 * funnel into the four-argument form, which defaults to UTF-8 and to overwriting. modifyMd5 uses
 * that path to append a fixed string, so the file's bytes, and with them the digest getFileMD5
 * returns, change.
 */
package com.ellator.shortvideo.secretary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileMD5Util {


    /**
     * Appends instead of overwriting, so the existing content stays and only the tail grows.
     * FileOutputStream creates a missing file, and IO errors are printed by writeToFile rather
     * than thrown.
     */
    public static void modifyMd5(String paths) throws IOException {
        File f = new File(paths);
        writeToFile(f, "26c97947bec", true);
    }


    public static void writeToFile(File file, String str) {
        writeToFile(file, str, "UTF-8");
    }

    public static void writeToFile(File file, String str, boolean append) {
        writeToFile(file, str, "UTF-8", append);
    }

    public static void writeToFile(File file, String str, String charset) {
        writeToFile(file, str, charset, false);
    }


    /**
     * try-with-resources closes the stream even when writing fails. Errors are only printed, so
     * callers cannot tell whether the write succeeded.
     */
    public static void writeToFile(File file, String str, String charset, boolean append) {
        try (OutputStream o = new FileOutputStream(file, append)) {
            write(str, o, charset);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void write(String str, OutputStream out, String charset) throws IOException {
        // A null string writes no bytes, but when append is false the stream opened by writeToFile
        // has already emptied the file.
        if (str != null) {
            out.write(str.getBytes(charset));
        }
    }


    /**
     * 获取正式的MD5码s
     *
     * @param file2 文件
     * @return MD5码s
     * @throws IOException IO异常
     */
    public static String getFileMD5(File file2) throws IOException {
        // Directories and missing paths return null instead of throwing.
        if (!file2.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file2);
            // Reads in 1024-byte chunks and feeds only the len bytes actually read, so a short
            // final chunk adds no stale buffer bytes to the digest.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 keeps the digest positive, so the hex text never has a minus sign; %032x keeps
        // leading zeros.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }
}
