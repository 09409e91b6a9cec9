/*
 * Immutable holder of one long id, set once and read through getId.
 */
package event;

/**
 * 上传失败的照片
 */
public class UploadFailedEvent {
    private final long id;

    public UploadFailedEvent(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
