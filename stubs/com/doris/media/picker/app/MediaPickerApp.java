// Stand-in for the doris media picker's MediaPickerApp (library not served by any registry):
// the Application base class the app's App extends. The picker needs no set-up of its own.
package com.doris.media.picker.app;

import android.app.Application;

public class MediaPickerApp extends Application {
}
