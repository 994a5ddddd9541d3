/*
 * Read-only holder for a resource's tag, file, raw bytes, MIME type and cache key. The class never
 * assigns these fields, so every getter on a new instance returns null.
 */
package app.resource;

import java.io.File;

public class ResourceEntry {
    private String tag;
    private File file;
    private byte[] data;
    private String mimeType;

    private String cacheKey;

    public String getTag() {
        return this.tag;
    }

    public File getFile() {
        return file;
    }

    public byte[] getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getCacheKey() {
        return cacheKey;
    }

}
