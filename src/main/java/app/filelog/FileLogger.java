/*
 * Appends one-line records to a single log file whose directory, name and header are set through
 * init. Each record is the header followed by comma-separated entries. logThrowable and logMessage
 * each wrap their one entry in a list and hand it to writeLines. Every writer locks on the class,
 * so records from different threads do not interleave. Nothing is written while the file name or
 * header is empty.
 */
package app.filelog;

import app.sdk.core.deviceid.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class FileLogger {
    public static String logDir = "";
    public static String fileName = "";
    public static String header = "";

    public static synchronized void init(String path, String name, String headerString) {
        logDir = path;
        fileName = name;
        header = headerString;
    }

    public static synchronized void logThrowable(Throwable throwable) {
        List<String> list = new ArrayList<String>();
        list.add(stackTraceOf(throwable));
        writeLines(list);
    }

    /**
     * Returns the printed stack trace, with any causes, or an empty string for null, so
     * logThrowable(null) still writes a record holding only the header.
     */
    public static String stackTraceOf(Throwable throwable) {
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }

        return "";
    }

    public static synchronized void logMessage(String message) {
        List<String> list = new ArrayList<String>();
        list.add(message);
        writeLines(list);
    }

    public static synchronized void writeLines(List<String> lines) {
        if (!StringUtils.isEmpty(fileName) && !StringUtils.isEmpty(header)) {
            StringBuffer buffer = new StringBuffer();

            buffer.append(header);

            for (String line : lines) {
                // Each entry gets a ", " prefix, so header "H" with entries ["a", "b"] becomes "H,
                // a, b" followed by a newline.
                buffer.append(", " + line);
            }

            buffer.append("\n");

            // Failures while creating directories or writing the file are caught and ignored, so
            // they never reach the logging caller.
            try {
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File targetFile = new File(logDir, fileName);
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                }

                // This adds record characters to file bytes, so the 51200 limit is approximate for
                // non-ASCII text. For example, a 51000-byte file plus a 300-character record gives
                // 51300, which forces a rewrite.
                long totalSize = targetFile.length() + buffer.length();
                FileWriter fr = null;

                // Append while the file stays within 50 KB, otherwise start it over.
                if (totalSize <= 1024 * 50) {
                    fr = new FileWriter(targetFile, true);
                } else {
                    // Without the append flag the writer truncates the file, so afterwards it
                    // holds only this record.
                    fr = new FileWriter(targetFile);
                }


                try {
                    fr.write(buffer.toString());
                    fr.flush();
                } finally {
                    fr.close();
                }

            } catch (Exception e) {
            }

            return;
        }
    }

}
