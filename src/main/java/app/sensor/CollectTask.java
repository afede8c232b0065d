/*
 * Returns whatever the shared SensorSupplier's collect() produces for the hub's context, ignoring
 * the task id, action and message.
 */
package app.sensor;

public final class CollectTask extends TaskDispatcher.Task {

    @Override
    public final Object execute(long taskId, String action, Object msg) throws Throwable {
        return SensorSupplier.getInstance(SdkHub.getInstance().getContext()).collect();
    }
}
