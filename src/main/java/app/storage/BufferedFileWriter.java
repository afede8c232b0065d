/*
 * Implements FileSink over a RandomAccessFile, with writes passing through a BufferedOutputStream
 * on the same descriptor, so writes and seeks share one file offset. flushAndSync empties the Java
 * buffer first and then forces the descriptor to storage. The nested factory opens one writer per
 * file and always reports itself available.
 */
package app.storage;

import app.registry.WriterRegistry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedFileWriter implements FileSink {
    public final RandomAccessFile randomAccessFile;
    public final FileDescriptor fileDescriptor;       // 真实落盘保证
    public final BufferedOutputStream bufferedStream;   // 最少系统调用, 加速存储

    public BufferedFileWriter(File file) throws IOException {
        this.randomAccessFile = new RandomAccessFile(file, "rw");
        this.fileDescriptor = randomAccessFile.getFD();
        this.bufferedStream = new BufferedOutputStream(new FileOutputStream(randomAccessFile.getFD()));
    }

    @Override
    public void seek(long pos) throws IOException {
        // Bytes still in the buffer are written at whatever offset is current when they are
        // flushed, so flush before seeking to keep earlier writes at the old position.
        randomAccessFile.seek(pos);
    }

    @Override
    public void flushAndSync() throws IOException {
        bufferedStream.flush();                    // 内存 → 系统缓存
        fileDescriptor.sync();  // 系统缓存 → 磁盘（强制持久化）
    }

    @Override
    public void close() throws IOException {
        // Closing the buffered stream first pushes any remaining bytes out before the file closes.
        bufferedStream.close();
        randomAccessFile.close();
    }

    @Override
    public void setLength(long length) throws IOException {
        randomAccessFile.setLength(length);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        bufferedStream.write(data, offset, length);
    }

    // 创建 BufferedFileWriter 的工厂类
    public static class BufferedFileWriterFactory implements WriterRegistry.WriterFactory {
        @Override
        public FileSink open(File file) throws IOException {
            return new BufferedFileWriter(file);
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }
}
