/*
 * Immutable record of three int counts and a speed String, set once by the constructor; it stores
 * whatever it is given, so any sentinel check falls to whoever reads the event.
 */
package event;

/**
 * 上传统计; a negative count or an empty speed means "unchanged".
 */
public class UploadStatusEvent {
    private final int uploadedCount;
    private final int pendingCount;
    private final int failedCount;
    private final String speed;

    public UploadStatusEvent(int uploadedCount, int pendingCount, int failedCount, String speed) {
        this.uploadedCount = uploadedCount;
        this.pendingCount = pendingCount;
        this.failedCount = failedCount;
        this.speed = speed;
    }

    public int getUploadedCount() {
        return uploadedCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public String getSpeed() {
        return speed;
    }
}
