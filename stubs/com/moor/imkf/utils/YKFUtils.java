// Stand-in for the 7moor customer service SDK's YKFUtils (com.moor.imkf, not served by any
// registry): init keeps the application for the SDK; nothing else of the SDK is in the build.
package com.moor.imkf.utils;

import android.app.Application;

public class YKFUtils {

    private static final YKFUtils INSTANCE = new YKFUtils();

    private Application application;

    public static YKFUtils getInstance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        INSTANCE.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
