package app.instance;

import app.instance.core.impl.BootstrapImpl;

/**
 * Abstract holder whose only behavior is the class-loading side effect below.
 */
public abstract class Bootstrap {
    static {
        // Reading the field forces the implementation class to load.
        Object impl = BootstrapImpl.instance;
    }

    public interface FinishListener {
        void onFinish();
    }
}
