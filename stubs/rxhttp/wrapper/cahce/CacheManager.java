// Stand-in for RxHttp's CacheManager (com.github.liujingxing.rxhttp, not served by any registry):
// keeps response bodies in files of one directory, one file per cache key, and drops the oldest
// files once they take more than maxSize bytes.
package rxhttp.wrapper.cahce;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;

public class CacheManager {
    private final File directory;
    private final long maxSize;

    public CacheManager(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /** Stores the body of a response under the key and gives back a response that can still be read. */
    public synchronized Response put(Response response, String key) throws IOException {
        ResponseBody body = response.body();
        byte[] bytes = body.bytes();
        directory.mkdirs();
        try (BufferedSink sink = Okio.buffer(Okio.sink(fileFor(key)))) {
            sink.write(bytes);
        }
        trim();
        return response.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build();
    }

    /** The stored answer for the key, or null when there is none. */
    public synchronized Response get(Request request, String key) throws IOException {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = Okio.buffer(Okio.source(file)).readByteArray();
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(null, bytes))
                .build();
    }

    private File fileFor(String key) {
        return new File(directory, ByteString.encodeUtf8(key).md5().hex());
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
