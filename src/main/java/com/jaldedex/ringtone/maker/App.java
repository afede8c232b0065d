/*
 * Keeps the running application in a static field once it is created and starts the HTTP client,
 * the LitePal database, UMeng pre-initialisation, the update helper and the YKF helper, in that
 * order. It also offers helpers that other code calls through getInstance: copying text to the
 * clipboard, building storage paths that are created on demand, debug logging, and default audio
 * picker settings.
 */
package com.jaldedex.ringtone.maker;

import app.databinding.ui.list.media.AppConfig;
import app.core.ui.common.util.FileUtils;
import app.core.ui.common.util.RxHttpInitializer;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.doris.media.picker.app.MediaPickerApp;
import com.doris.media.picker.model.MediaPickerParameter;
import com.moor.imkf.utils.YKFUtils;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

import update.UpdateAppUtils;

@SuppressLint("SdCardPath")
public class App extends MediaPickerApp {
  public static final String TAG = App.class.getSimpleName();
  /**
   * This is set in onCreate and is null until then, so getInstance and getCacheTempPath depend on
   * the application having been created first.
   */
  public static App sInstance;

  public void copyToClipboard(final String content) {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("text", content);
    clipboard.setPrimaryClip(clip);
  }

  /**
   * Builds a folder named after the app under the shared Music directory, has FileUtils create it,
   * and logs the path together with the result of that call.
   */
  public String getAudioPath() {
    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
        + "/" + getText(R.string.app_name);
    log("getAudioPath(): ", path, FileUtils.createDir(path));
    return path;
  }

  public String getCacheTempPath() {
    // The path is built from a fixed internal-data prefix plus the package name read through
    // sInstance, not this.
    String path = "/data/data/" + sInstance.getPackageName() + "/cache/temp";
    log("getCacheTempPath(): ", path, FileUtils.createDir(path));
    return path;
  }

  public static App getInstance() {
    return sInstance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // This is assigned straight after super.onCreate so that the initialisers below, and any later
    // getInstance call, see the instance.
    sInstance = this;

    RxHttpInitializer.initRxHttp(this);

    LitePal.initialize(this);

    UMConfigure.preInit(this, AppConfig.clientKey, getString(R.string.md_channel));
    UpdateAppUtils.init(sInstance);
    YKFUtils.init(this);

  }

  /**
   * Joins the parts with no separator, so log("a", "b") writes "ab" under TAG; a null or empty
   * array logs an empty message.
   */
  public final void log(final String... parts) {
    StringBuilder sb = new StringBuilder();
    if(null != parts && parts.length > 0) {
      for(String s : parts) {
        sb.append(s);
      }
    }
    Log.d(TAG, sb.toString());
  }

  public static MediaPickerParameter audioPickerParameter() {
    return new MediaPickerParameter().statusThemeDark().spanCount(1).audio();
  }
}
