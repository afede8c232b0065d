// Stand-in for RxHttp's CookieStore (com.github.liujingxing.rxhttp, not served by any registry): an
// OkHttp CookieJar that keeps the cookies of each host in a file in the given directory, so they
// last across restarts.
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class CookieStore implements CookieJar {
    private final File directory;
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public CookieStore(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        List<Cookie> stored = load(url.host());
        for (Cookie cookie : received) {
            Iterator<Cookie> it = stored.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            stored.add(cookie);
        }
        removeExpired(stored);
        write(url.host(), stored);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> stored = load(url.host());
        removeExpired(stored);
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : stored) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    private List<Cookie> load(String host) {
        List<Cookie> stored = cookies.get(host);
        if (stored != null) {
            return stored;
        }
        stored = new ArrayList<>();
        File file = fileFor(host);
        if (file.isFile()) {
            HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).build();
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                String line;
                while ((line = source.readUtf8Line()) != null) {
                    Cookie cookie = Cookie.parse(url, line);
                    if (cookie != null) {
                        stored.add(cookie);
                    }
                }
            } catch (IOException e) {
                // An unreadable file counts as no stored cookies.
            }
        }
        cookies.put(host, stored);
        return stored;
    }

    private void write(String host, List<Cookie> stored) {
        directory.mkdirs();
        try (BufferedSink sink = Okio.buffer(Okio.sink(fileFor(host)))) {
            for (Cookie cookie : stored) {
                sink.writeUtf8(cookie.toString()).writeUtf8("\n");
            }
        } catch (IOException e) {
            // The cookies stay in memory for this run.
        }
    }

    private static void removeExpired(List<Cookie> stored) {
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = stored.iterator();
        while (it.hasNext()) {
            if (it.next().expiresAt() < now) {
                it.remove();
            }
        }
    }

    private File fileFor(String host) {
        return new File(directory, ByteString.encodeUtf8(host).md5().hex());
    }
}
