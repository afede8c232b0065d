/*
 * Contract pairing an on/off switch with a per-crash check that takes the Throwable and the Thread
 * it was thrown on.
 */
package app.report.upload.core;

public interface CrashFilter {

    boolean isEnabled();

    boolean shouldHandle(Throwable crash, Thread thread);

}
