/*
 * Immutable pair of a long id and an int progress, set once by the constructor and read through
 * the two getters.
 */
package event;

/**
 * 照片上传进度, progress 为 0..100
 */
public class UploadProgressEvent {
    private final long id;
    private final int progress;

    public UploadProgressEvent(long id, int progress) {
        this.id = id;
        this.progress = progress;
    }

    public long getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }
}
