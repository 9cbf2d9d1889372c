/*
 * Plain data holder for one media resource, carrying its id, path, display name, timestamp and
 * MIME type as public mutable fields.
 */
package app.resourceselector.model;

/**
 * 资源文件类
 */
public class ResourceInfo {

    public long id;
    public String path;
    public String name;
    public long timestamp;
    public String mimeType;

    public ResourceInfo(long id, String path, String name, long timestamp, String mimeType) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.timestamp = timestamp;
        this.mimeType = mimeType;
    }
}
