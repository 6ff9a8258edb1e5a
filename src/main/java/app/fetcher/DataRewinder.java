package app.fetcher;

import java.io.IOException;

/**
 * Allows reading some data more than once.
 *
 * @param <T> The type of data that can rewind.
 */
public interface DataRewinder<T> {

  /**
   * Rewinds the current data being read and returns it.
   *
   * @throws IOException When the data cannot be rewound.
   */
  T rewindAndGet() throws IOException;

  /** Cleanup or recycle any resources used by this data rewinder. */
  void cleanup();

  /** A factory interface for creating {@link DataRewinder DataRewinders}. */
  interface RewinderFactory<T> {
    /** Returns a new {@link DataRewinder DataRewinder} for a type of data. */
    DataRewinder<T> build(T data);

    /**
     * Returns the class of data this factory produces rewinders for.
     */
    Class<T> getDataClass();
  }
}
