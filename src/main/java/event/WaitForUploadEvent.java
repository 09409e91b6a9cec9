/*
 * Carries a single long id, fixed at construction; getId is the only accessor.
 */
package event;

/**
 * 等待上传的照片
 */
public class WaitForUploadEvent {
    private final long id;

    public WaitForUploadEvent(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
