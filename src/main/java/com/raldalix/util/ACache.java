/*
 * A small file cache: each cache name is a directory under the app's cache dir, and each key maps
 * to a file named after the key's hash code. Every file starts with an expiry time in milliseconds
 * followed by a newline. Reads delete expired files and return null for them, so a stale entry
 * looks the same as a missing one.
 */
package com.raldalix.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件缓存：每个名称一个目录，每个 key 一个文件。
 * 文件首行是过期时间（毫秒，0 为不过期），其后是内容。
 */
public class ACache {
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        // The default cache directory name.
        return get(context, "ACache");
    }

    public static ACache get(Context context, String cacheName) {
        // Builds a new instance on each call; instances with the same name share the directory.
        return new ACache(new File(context.getCacheDir(), cacheName));
    }

    public void put(String key, String value) {
        // Deadline 0 means the entry never expires.
        write(key, 0, value);
    }

    /** 保存 saveTime 秒 */
    public void put(String key, JSONObject value, int saveTime) {
        // Example: saveTime 60 at time T gives a deadline of T plus 60000. The long literal keeps
        // large saveTime values from overflowing int arithmetic.
        write(key, System.currentTimeMillis() + saveTime * 1000L, value.toString());
    }

    /** 不存在或已过期时返回 null */
    public String getAsString(String key) {
        return read(newFile(key));
    }

    public boolean remove(String key) {
        // Returns false when there was no file to delete.
        return newFile(key).delete();
    }

    /** 缓存中的全部文件 */
    public File[] getRomObjectList() {
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the directory does not exist yet, and this turns it into an
        // empty array.
        return files == null ? new File[0] : files;
    }

    /** 文件中的内容，不存在或已过期时返回 "" */
    public String getAsStringFomrFile(File file) {
        String value = read(file);
        // Unlike getAsString, callers get an empty string rather than null for missing or expired
        // files.
        return value == null ? "" : value;
    }

    private File newFile(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private void write(String key, long deadline, String value) {
        // Creates the directory on the first write; reads before that find no file.
        cacheDir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(newFile(key));
            // Header and body are written as UTF-8 in a single write, for example "0\nhello" for a
            // non-expiring entry.
            out.write((deadline + "\n" + value).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            // Write failures are only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    private String read(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            // The whole file is read into memory at once.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            in.close();
            String text = new String(data, "UTF-8");
            // A file with no newline makes substring fail, and a non-numeric header makes
            // parseLong fail; either way the catch below returns null.
            int n = text.indexOf('\n');
            long deadline = Long.parseLong(text.substring(0, n));
            // Expired entries are deleted on read, so the next read stops at the exists check.
            if (deadline != 0 && deadline < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return text.substring(n + 1);
        } catch (Exception e) {
            return null;
        }
    }
}
