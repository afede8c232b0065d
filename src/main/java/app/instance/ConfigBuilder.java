/*
 * Collects an input stream, name, source (DEFAULT unless set), override map and component list,
 * then build passes them all to OptionsImpl with a trailing null argument.
 */
package app.instance;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.instance.compat.impl.OptionsImpl;
import app.instance.core.Component;

public final class ConfigBuilder {
    public InputStream inputStream;
    public String name;
    public ConfigSource source = ConfigSource.DEFAULT;
    public final Map<String, String> overrides = new HashMap();
    public final List<Component> components = new ArrayList();

    public ConfigBuilder setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    /**
     * Fields are read at call time, so set name, source and stream before building.
     */
    public Options build(Context context) {
        return new OptionsImpl(context, this.name, this.source, this.inputStream, this.overrides, this.components, null);
    }
}
