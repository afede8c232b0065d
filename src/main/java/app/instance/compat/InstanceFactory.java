/*
 * Caches one InstanceFactory per name in a static map, creating an InstanceFactoryImpl on first
 * request. getDefaultInstance keys by package name and prefers the application context.
 */
package app.instance.compat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.instance.Options;
import app.instance.compat.impl.InstanceFactoryImpl;

@Deprecated
public abstract class InstanceFactory implements Options {
    public static final Map<String, InstanceFactory> instances = new HashMap();
    public static final Object lock = new Object();

    public static InstanceFactory getInstance(Context context, String name) {
        InstanceFactory inst;
        // Lookup and insert share one lock, so two threads cannot create separate instances for a
        // name; later callers' contexts are ignored.
        synchronized (lock) {
            inst = instances.get(name);
            if (inst == null) {
                inst = new InstanceFactoryImpl(context, name);
                instances.put(name, inst);
            }
        }
        return inst;
    }

    public static InstanceFactory getDefaultInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when no application context exists.
        if (applicationContext != null) {
            context = applicationContext;
        }
        return getInstance(context, context.getPackageName());
    }
}
