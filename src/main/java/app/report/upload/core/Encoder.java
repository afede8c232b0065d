/*
 * Contract that turns a key and raw bytes into an encoded String.
 */
package app.report.upload.core;

public interface Encoder {
    
    String encode(String key, byte[] data);
}
