/*
 * Wraps an InputStream in Glide's RecyclableBufferedInputStream, marked at its start, so the data
 * can be read again from the beginning. rewindAndGet resets to that mark and returns the same
 * wrapper each time. cleanup returns the buffer to the ArrayPool. The nested Factory builds one
 * per stream from a shared pool.
 */
package app.fetcher;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * 实现可以重用的 InputStream
 */

public final class RewindableStreamFetcher implements DataRewinder<InputStream> {

    private final RecyclableBufferedInputStream bufferedStream;

    RewindableStreamFetcher(InputStream is, ArrayPool byteArrayPool) {
        this.bufferedStream = new RecyclableBufferedInputStream(is, byteArrayPool);
        // Marks position 0 with a read limit of 5 * 1024 * 1024 = 5,242,880 bytes. Reading past
        // that can invalidate the mark, and reset then throws an IOException.
        this.bufferedStream.mark(5 * 1024 * 1024);
    }

    @Override
    public InputStream rewindAndGet() throws IOException {
        // Hands back the shared wrapper, so reads by any caller move the position until the next
        // rewind.
        bufferedStream.reset();
        return bufferedStream;
    }

    @Override
    public void cleanup() {
        // Gives the buffer back to the pool; the wrapper should not be read after this.
        bufferedStream.release();
    }

    /**
     * Factory for producing RewindableStreamFetchers from InputStreams.
     */
    public static final class Factory implements DataRewinder.RewinderFactory<InputStream> {
        private final ArrayPool byteArrayPool;

        public Factory(ArrayPool byteArrayPool) {
            this.byteArrayPool = byteArrayPool;
        }

        @Override
        public DataRewinder<InputStream> build(InputStream data) {
            return new RewindableStreamFetcher(data, byteArrayPool);
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }
    }
}
