/*
 * Static helpers for naming, creating, renaming, deleting and sizing files, plus debug logging.
 * They take path strings or File objects. Most report a problem through null, false, zero or a
 * status string instead of throwing. createFile writes its delete and create results through
 * logDebug.
 */
package app.core.ui.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class FileUtils {
    /**
     * Tag used for every message written by logDebug.
     */
    public static final String LOG_TAG = "X6pLLA\u0108X6pLLA\u0b3f\u0108";

    public static String generateName(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            // A null or empty pattern falls back to the date alone.
            pattern = "yyyyMMdd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        String curDate = sdf.format(Calendar.getInstance().getTime());
        // nextDouble lies in [0,1), so this lies in [10000,100000) after truncation and is always
        // five digits; for example, 0.5 gives 45000+10000 = 55000.
        int rand = (int) ((new Random().nextDouble() * 90000 + 10000));
        return curDate + "_" + rand;
    }

    public static String generateName() {
        // Yields the date, the time and the five-digit random suffix joined by underscores.
        return generateName("yyyyMMdd_HHmmss");
    }

    public static String createDir(String folderName) {
        File file = new File(folderName);
        String result = "";
        // A missing path is created with any missing parents, and the method returns a success or
        // failure message.
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            return mkdirs ? "创建文件夹成功" : "创建文件夹失败";
        }
        if (file.isFile()) {
            boolean mkdirs = file.mkdirs();
            result = mkdirs ? "创建文件夹成功" : "创建文件夹失败";
        } else {
            // The path is already a directory, so nothing is created.
            result = "文件夹已存在，无需创建";
        }
        return result;
    }

    public static File renameFile(String oldFullPath, String newFullPath) {
        // Both paths must be non-empty; renameTo reports failure as false, which becomes null
        // here.
        if (TextUtils.isEmpty(oldFullPath)) {
            return null;
        }
        if (TextUtils.isEmpty(newFullPath)) {
            return null;
        }
        File file = new File(oldFullPath);
        File newFile = new File(newFullPath);
        if (file.renameTo(newFile)) {
            return newFile;
        } else {
            return null;
        }
    }

    public static void logDebug(String... values) {
        StringBuilder msg = new StringBuilder();
        // Null or empty varargs log an empty message.
        if (values != null && values.length > 0) {
            for (String s : values) {
                msg.append(s);
            }
        }
        Log.d(LOG_TAG, msg.toString());
    }

    public static boolean deleteFile(String fullName) {
        if (TextUtils.isEmpty(fullName)) {
            // An empty path and a missing file both count as success; only a failed delete returns
            // false.
            return true;
        }
        File file = new File(fullName);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    public static String getFileExtension(String fullName) {
        if (TextUtils.isEmpty(fullName) || !fullName.contains(".")) {
            return "";
        }
        // Takes the text after the last dot, so "a.tar.gz" gives "gz" and "name." gives ""; a dot
        // in a directory part also counts, so "dir.v1/file" gives "v1/file".
        return fullName.substring(fullName.lastIndexOf(".") + 1);
    }

    public static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    // Uses available() on a freshly opened stream as the size; a missing file or
                    // any exception leaves the result at 0.
                    size = fis.available();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static File createFile(String fullName) {
        File file = new File(fullName);
        // An existing file is deleted first so the caller gets a new empty one; failures are only
        // logged, and the File is returned either way.
        if (file.exists()) {
            boolean delete = file.delete();
            FileUtils.logDebug("createFile(): ", "exists-delete=" + delete);
        }
        try {
            boolean newFile = file.createNewFile();
            FileUtils.logDebug("createFile(): ", "create=" + newFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

}
