/*
 * Forwards token results and upload requests to the native pgla.a entry point, each tagged with
 * its own send-type code and the session id. Success and error are forwarded only when the session
 * id is not -1, while send forwards regardless of it. The error text is also stored on the shared
 * TokenState. Upload replies come back as a flat string array, which send turns into a header map.
 */
package app.sensor;

import android.content.Context;
import android.text.TextUtils;

import com.volcengine.mobsecBiz.matrix.pgla;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class NativeReporter implements TokenManager.TokenListener {
  private static final int SEND_TYPE_UPLOAD = 0x02000006;
  private static final int SEND_TYPE_ON_SUCC = 0x02000001;
  private static final int SEND_TYPE_ON_ERROR = 0x02000002;
  public final TokenState reporter;
  public final Context appContext;
  public final long sessionId;

  public NativeReporter(TokenState r, Context ac, long sid) {
    this.reporter = r;
    // A null context throws NullPointerException with the given message before any field is set;
    // only the application context is kept.
    this.appContext = Objects.requireNonNull(ac, "context could not be null")
      .getApplicationContext();
    this.sessionId = sid;
  }

  @Override public void onSuccess(String token) {
    // Nothing is forwarded for session id -1 or for a null or empty token.
    if (sessionId != -1 && !TextUtils.isEmpty(token)) {
      int state = TaskDispatcher.state;
      pgla.a(SEND_TYPE_ON_SUCC, 0, sessionId, token, appContext);
    }
  }

  @Override public void onError(String error) {
    // The error is recorded on the TokenState even when the session id is -1 and nothing is
    // forwarded.
    reporter.errorMessage = error;
    if (sessionId != -1) {
      int state = TaskDispatcher.state;
      pgla.a(SEND_TYPE_ON_ERROR, 0, sessionId, error, appContext);
    }
  }

  @Override public Map<String, String> send(String url, byte[] body) {
    Map<String, String> respMap = new HashMap<>();
    // A null or empty URL returns an empty map without calling the native side.
    if (url == null || url.length() == 0) return respMap;
    int state = TaskDispatcher.state;
    String[] respHeaders = (String[]) pgla.a(SEND_TYPE_UPLOAD, 0, sessionId, url, body);
    // the native side returns alternating key/value entries
    if (respHeaders == null || respHeaders.length % 2 != 0) return respMap;
    // Pairs are read two at a time, so {"k","v","x",null} yields only k=v, and a repeated key
    // keeps its last value.
    for (int i = 0; i < respHeaders.length; i += 2) {
      String key = respHeaders[i];
      String value = respHeaders[i + 1];
      if (key != null && value != null) respMap.put(key, value);
    }
    return respMap;
  }
}
