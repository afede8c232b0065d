/*
 * Static name-to-Resolver map; registering a name again replaces its resolver, and getInstances
 * hands out the live map itself.
 */
package app.instance;

import java.util.HashMap;
import java.util.Map;

public final class InstanceRegistry {
    public static final Map<String, Resolver> instances = new HashMap();

    public interface Resolver {
        String getProperty(Options options);
    }

    public static void register(String name, Resolver resolver) {
        instances.put(name, resolver);
    }

    public static Map<String, Resolver> getInstances() {
        return instances;
    }
}
