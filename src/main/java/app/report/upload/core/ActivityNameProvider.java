/*
 * Contract for turning an Activity into a String that describes it.
 */
package app.report.upload.core;

import android.app.Activity;

public interface ActivityNameProvider {

    String describeActivity(Activity activity);
}
