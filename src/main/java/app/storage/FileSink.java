/*
 * Defines a positioned, truncatable byte sink that can force its buffered data to storage.
 */
package app.storage;

import java.io.IOException;

public interface FileSink {
    void seek(long pos) throws IOException, IllegalAccessException;
    void flushAndSync() throws IOException;
    void close() throws IOException;
    void setLength(long length) throws IOException, IllegalAccessException;

    // 基础写出操作
    void write(byte[] b, int offset, int length) throws IOException;
}
