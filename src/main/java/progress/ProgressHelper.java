/*
 * Decorates an okhttp request or response body with an okio forwarding layer that counts bytes as
 * they pass; after each chunk, report turns the running count, body length and elapsed time into a
 * fraction and a bytes-per-second speed.
 */
package progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps okhttp bodies so that the bytes they write or read are reported to a ProgressCallback.
 */
public class ProgressHelper {

    public static RequestBody addProgressRequestListener(final RequestBody body, final ProgressCallback callback) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Length and start time are taken anew on every writeTo, and the counter lives in
                // a new sink each time, so a body written twice restarts its count and speed.
                final long total = contentLength();
                final long start = System.currentTimeMillis();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        report(callback, written, total, start);
                    }
                });
                body.writeTo(counting);
                // Okio.buffer holds bytes until a segment fills; flushing pushes the tail through
                // the counting sink, so the last bytes and the last report happen before writeTo
                // returns.
                counting.flush();
            }
        };
    }

    public static ResponseBody addProgressResponseListener(final ResponseBody body, final ProgressCallback callback) {
        // The clock starts when the wrapper is built, not at the first read, so time spent before
        // reading begins lowers the reported speed.
        final long start = System.currentTimeMillis();
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            long read = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long n = super.read(sink, byteCount);
                if (n != -1) {
                    read += n;
                    report(callback, read, body.contentLength(), start);
                }
                return n;
            }
        });
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }

    static void report(ProgressCallback callback, long current, long total, long start) {
        // Elapsed is clamped to at least 1 ms so speed never divides by zero. Example: 500000 of
        // 2000000 bytes after 2000 ms gives progress 0.25 and speed 250000 bytes per second; a
        // total of -1 gives progress 0.
        long elapsed = Math.max(1, System.currentTimeMillis() - start);
        callback.onProgress(current, total, total > 0 ? (float) current / total : 0f, current * 1000f / elapsed);
    }
}
