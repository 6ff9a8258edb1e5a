/*
 * Buffers writes to a wrapped OutputStream in a byte array borrowed from a Glide ArrayPool, and
 * returns the array to the pool on close. Bytes collect in the buffer up to position. They are
 * written out when the buffer fills, or when flush or close is called. A write at least as long as
 * the buffer goes straight to out if nothing is pending.
 */
package app.fetcher;

import java.io.IOException;
import java.io.OutputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class PooledBufferOutputStream extends OutputStream {
  private final OutputStream out;
  private ArrayPool pool;
  private byte[] buffer;
  /**
   * Number of buffered bytes not yet written to out. It stays below buffer.length between calls
   * because a full buffer is flushed at once.
   */
  private int position;

  public PooledBufferOutputStream(OutputStream out, ArrayPool pool) {
    this(out, pool, 65536);
  }

  PooledBufferOutputStream(OutputStream out, ArrayPool pool,
      int bufferSize) {
    this.out = out;
    this.pool = pool;
    // The pool may return an array longer than bufferSize, so all bounds below use buffer.length.
    buffer = pool.get(bufferSize, byte[].class);
  }

  @Override
  public void close() throws IOException {
    try {
      flush();
    } finally {
      out.close();
    }
    // Reached only when flush and out.close both complete without throwing.
    releaseBuffer();
  }

  @Override
  public void flush() throws IOException {
    flushBuffer();
    out.flush();
  }

  @Override
  public void write(int oneByte) throws IOException {
    buffer[position++] = (byte) oneByte;
    flushIfFull();
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    write(buffer, 0, buffer.length);
  }

  @Override
  public void write(byte[] buffer, int offset, int length) throws IOException {
    int written = 0;
    do {
      int remaining = length - written;
      int fromOffset = offset + written;
      // Large writes bypass the buffer when it is empty.
      if (position == 0 && remaining >= this.buffer.length) {
        out.write(buffer, fromOffset, remaining);
        return;
      }

      // With 65000 of 65536 bytes filled and a 1000-byte write, the first pass copies 536 bytes
      // and flushes. The second pass copies the remaining 464.
      int numToWrite = Math.min(remaining, this.buffer.length - position);
      System.arraycopy(buffer, fromOffset, this.buffer, position, numToWrite);
      position += numToWrite;
      written += numToWrite;
      flushIfFull();
    } while (written < length);
  }

  private void flushIfFull() throws IOException {
    if (position == buffer.length) {
      flushBuffer();
    }
  }

  private void flushBuffer() throws IOException {
    if (position > 0) {
      out.write(buffer, 0, position);
      position = 0;
    }
  }

  private void releaseBuffer() {
    if (buffer != null) {
      pool.put(buffer);
      buffer = null;
    }
  }
}
