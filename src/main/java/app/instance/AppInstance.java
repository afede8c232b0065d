/*
 * Static entry points that pass all work to ImplFactory: initialize logs and hands over the
 * context, while getInstance and getDefault return whatever ImplFactory yields for given options
 * or by default.
 */
package app.instance;

import android.content.Context;
import android.util.Log;

import app.instance.core.impl.ImplFactory;

public abstract class AppInstance {
    public abstract Context getContext();

    public abstract Options getOptions();

    public static void initialize(Context context) {
        Log.i("AGConnectInstance", "AGConnectInstance#initialize");
        ImplFactory.initialize(context);
    }

    public static AppInstance getInstance(Options options) {
        return ImplFactory.create(options);
    }

    public static AppInstance getDefault() {
        return ImplFactory.getDefault();
    }
}
