package app.fetcher;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

/**
 * Loads data of type {@code T} and reports the result to a {@link DataCallback}.
 *
 * @param <T> The type of data obtained.
 */
public interface DataFetcher<T> {

  /**
   * Receives the result of a load.
   */
  interface DataCallback<T> {

    /**
     * Called with the loaded data.
     */
    void onDataReady(T data);

    /**
     * Called when the load fails.
     *
     * @param e The exception indicating why the load failed.
     */
    void onLoadFailed(Exception e);
  }

  /**
   * Loads the data and reports it to the given callback.
   *
   * @param priority               The priority with which the request should be completed.
   * @param callback               The callback to use when the request is complete.
   */
  void loadData(Priority priority, DataCallback<? super T> callback);

  /**
   * Releases any resources held by this data fetcher.
   */
  void cleanup();

  /**
   * Returns a class representing the type of data that will be loaded by this fetcher.
   */
  Class<T> getDataClass();

  /**
   * Called when the load has been cancelled.
   */
  void cancel();

  /**
   * Returns the {@link DataSource} representing the source of the retrieved data.
   */
  DataSource getDataSource();
}
