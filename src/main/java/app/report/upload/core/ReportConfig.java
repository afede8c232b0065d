/*
 * Read-only accessors for a report's identifying strings, a list of file paths, and three keyed
 * maps holding extra values, headers and integer counts.
 */
package app.report.upload.core;

import java.util.List;
import java.util.Map;

public interface ReportConfig {
    String getAppKey();

    String getSecret();

    String getChannel();

    List<String> getFilePaths();

    Map<String, Object> getExtras();

    Map<String, Object> getHeaders();

    Map<String, Integer> getCounts();
}
