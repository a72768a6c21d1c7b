/*
 * Plain mutable record describing one file or directory entry: its name, its own and parent paths,
 * three timestamps, size, MIME type, and directory, hidden and read-only flags.
 */
package app.account;

public class DeviceInfo {

    public String name;
    public String path;
    public String parentPath;

    public long modifiedAt;
    public long accessedAt;
    public long createdAt;
    public boolean isDirectory;
    public long fileSize;
    public boolean isHidden;
    public String mimeType;
    public boolean isReadOnly;

    /**
     * The constructor does not touch this field, so it stays null until some other code assigns
     * it.
     */
    public CameraStream parent;

    public DeviceInfo(
        long modifiedAt,
        long accessedAt,
        long createdAt,
        long type,
        boolean isDirectory,
        String name,
        long fileSize,
        boolean isHidden,
        boolean isReadOnly,
        String path,
        String parentPath,
        String mimeType
    ) {

        // Each stored field takes the argument of the same name.
        this.modifiedAt = modifiedAt;
        this.accessedAt = accessedAt;
        this.createdAt = createdAt;
        this.isDirectory = isDirectory;
        this.name = name;
        this.fileSize = fileSize;
        this.isHidden = isHidden;
        this.path = path;
        this.parentPath = parentPath;
        this.mimeType = mimeType;
        this.isReadOnly  = isReadOnly;
    }
}
