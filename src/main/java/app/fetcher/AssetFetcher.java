/*
 * Base class for fetchers that open one asset through an AssetManager and pass it to a
 * DataCallback, with subclasses supplying only openResource and closeResource. loadData keeps the
 * opened value in a field so that cleanup can close it afterwards. An open that throws IOException
 * is reported through onLoadFailed instead of being thrown.
 */
package app.fetcher;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.IOException;

public abstract class AssetFetcher<T> implements DataFetcher<T> {
  private final AssetManager assetManager;
  private final String assetPath;
  /**
   * Set only by a successful openResource call. It stays null if loading failed or never ran, and
   * cleanup checks for that.
   */
  private T data;

  public AssetFetcher(AssetManager assetManager, String assetPath) {
    this.assetManager = assetManager;
    this.assetPath = assetPath;
  }

  @Override
  public void loadData(Priority priority, DataCallback<? super T> callback) {
    try {
      data = openResource(assetManager, assetPath);
      callback.onDataReady(data);
    } catch (IOException e) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "Failed to load data from asset manager", e);
      }
      callback.onLoadFailed(e);
    }
  }

  @Override
  public void cleanup() {
    if (data == null) {
      return;
    }
    try {
      // A close failure is swallowed because cleanup returns nothing and declares no exception.
      closeResource(data);
    } catch (IOException e) {
      // Ignored.
    }
  }

  @Override
  public void cancel() {
    // Do nothing.
  }

  @Override
  public DataSource getDataSource() {
    return DataSource.LOCAL;
  }

  protected abstract void closeResource(T data) throws IOException;

  protected abstract T openResource(AssetManager assetManager, String assetPath)
      throws IOException;

  private static final String TAG = "AssetPathFetcher";
}
