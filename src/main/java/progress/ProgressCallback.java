package progress;

/**
 * Told of each chunk a counted request or response body moves.
 */
public abstract class ProgressCallback {
    /**
     * @param current  bytes so far
     * @param total    all bytes, -1 when unknown
     * @param progress current / total, 0..1
     * @param speed    bytes per second since the body started
     */
    public abstract void onProgress(long current, long total, float progress, float speed);
}
