/*
 * Read-only accessors for an instance's context, name, source and properties.
 */
package app.instance;

import android.content.Context;

public interface Options {

    Context getContext();

    String getName();

    String getProperty(String key);

    ConfigSource getSource();
}
