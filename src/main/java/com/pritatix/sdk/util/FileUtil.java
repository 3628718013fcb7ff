package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写：任意目录，或外部存储下的 "pritatix" 目录
 */
public class FileUtil {
    private static final String PRITATIX_DIR = "pritatix";

    /**
     * 写入（覆盖）dir/name，目录不存在时创建
     */
    public static void saveData(String data, String dir, String name) throws IOException {
        if (dir == null) {
            throw new IOException("no directory for " + name);
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        write(new File(folder, name), data, false);
    }

    /**
     * 读取 dir/name，文件不存在或读取失败返回 null
     */
    public static String loadData(String dir, String name) {
        if (dir == null) {
            return null;
        }
        return read(new File(dir, name));
    }

    public static void deleteFile(String dir, String name) {
        if (dir == null) {
            return;
        }
        File file = new File(dir, name);
        if (file.exists() && !file.delete()) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot delete " + file);
        }
    }

    /**
     * 写入外部存储 pritatix 目录（无存储权限或无外部存储时抛出 IOException）
     */
    public static void savePritatixData(String data, String name) throws IOException {
        saveData(data, getPritatixDir().getAbsolutePath(), name);
    }

    public static String loadPritatixData(String name) {
        return loadData(getPritatixDir().getAbsolutePath(), name);
    }

    public static void deletePritatixFile(String name) {
        deleteFile(getPritatixDir().getAbsolutePath(), name);
    }

    /**
     * 追加一行到文件末尾（文件和上级目录不存在时创建），失败只记日志
     */
    public static void addData(String path, String line) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            write(file, line.endsWith("\n") ? line : line + "\n", true);
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot append to " + path + ": " + e);
        }
    }

    private static File getPritatixDir() {
        return new File(Environment.getExternalStorageDirectory(), PRITATIX_DIR);
    }

    private static void write(File file, String data, boolean append) throws IOException {
        OutputStream os = new FileOutputStream(file, append);
        try {
            os.write(data.getBytes("UTF-8"));
        } finally {
            os.close();
        }
    }

    private static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return readText(new FileInputStream(file));
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot read " + file + ": " + e);
            return null;
        }
    }

    /**
     * 读出流中的全部 UTF-8 文本并关闭流
     */
    static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
