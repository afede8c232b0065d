/*
 * Base class for Runnables posted to a Handler. start posts the task after its initial delay, and
 * a subclass can call postWithDelay from run to schedule itself again.
 */
package app.task;

import android.os.Handler;

public abstract class HandlerTask implements Runnable {
    public final long delayMillis;
    public final long intervalMillis;
    public Handler handler;

    public HandlerTask(Handler handler, long delayMillis, long intervalMillis) {
        this.handler = handler;
        this.delayMillis = delayMillis;
        this.intervalMillis = intervalMillis;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public void start() {
        // A delay of zero or less posts the task immediately instead of using postDelayed.
        if (getDelayMillis() > 0) {
            handler.postDelayed(this, getDelayMillis());
        } else {
            handler.post(this);
        }
    }

    public void postWithDelay(long delayMillis) {
        if (delayMillis > 0) {
            handler.postDelayed(this, delayMillis);
        } else {
            handler.post(this);
        }
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }
}
