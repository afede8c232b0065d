/*
 * Mutable holder for one upload request, made through the nested Builder. build() creates a fresh
 * instance and copies each builder field onto it through the static setters. Each setter assigns
 * its field and returns the value it was given. The Builder has no with-method for action or
 * cached, so built requests carry null and false there unless those public fields are set on the
 * builder directly.
 */
package app.report.upload.core;

public class UploadRequest {

    public String path;
    public String action;
    public boolean cached;
    public byte[] payload;
    public boolean compressed;

    public boolean isCompressed() {
        return compressed;
    }

    public String getPath() {
        return this.path;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * Each with-method stores its argument and returns this, so calls can be chained before
     * build().
     */
    public static class Builder {

        public String path;
        public String action;
        public boolean cached;
        public byte[] payload;
        public boolean compressed;

        public UploadRequest.Builder withPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * The array is stored by reference, so later changes by the caller show up in the built
         * request.
         */
        public UploadRequest.Builder withPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public UploadRequest.Builder withCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }

        /**
         * Each call returns a new request holding the builder's current values, so one builder can
         * produce several requests.
         */
        public UploadRequest build() {
            UploadRequest request = new UploadRequest();
            setPath(request, path);
            setAction(request, action);
            setCached(request, cached);
            setCompressed(request, compressed);
            setPayload(request, payload);
            return request;
        }
    }

    /**
     * Like the setters below, it returns its argument, so it can set a field inside an expression.
     */
    public static boolean setCached(UploadRequest request, boolean cached) {
        request.cached = cached;
        return cached;
    }

    public static String setPath(UploadRequest request, String path) {
        request.path = path;
        return path;
    }

    public static String setAction(UploadRequest request, String action) {
        request.action = action;
        return action;
    }

    public static boolean setCompressed(UploadRequest request, boolean compressed) {
        request.compressed = compressed;
        return compressed;
    }

    public static byte[] setPayload(UploadRequest request, byte[] payload) {
        request.payload = payload;
        return payload;
    }
}
