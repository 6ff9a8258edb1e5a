/*
 * Base class for loading data of type T from a content Uri through a ContentResolver. loadData
 * opens the resource with the subclass's openResource and passes it to the callback, or reports a
 * FileNotFoundException as a load failure. The opened data is held in a field until cleanup closes
 * it through closeResource.
 */
package app.fetcher;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class LocalUriFetcher<T> implements DataFetcher<T> {
    private static final String TAG = "LocalUriFetcher";
    private final Uri uri;
    private final ContentResolver contentResolver;
    /**
     * Set by loadData and read by cleanup; it stays null when the first open fails, so cleanup
     * then does nothing.
     */
    private T data;
    public LocalUriFetcher(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public final void loadData(Priority priority, DataCallback<? super T> callback) {
        // Only FileNotFoundException is caught; unchecked exceptions from openResource or the
        // callback propagate to the caller.
        try {
            data = openResource(uri, contentResolver);
            callback.onDataReady(data);
        } catch (FileNotFoundException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Failed to open Uri", e);
            }
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        // Close failures are swallowed, so cleanup never throws IOException.
        if (data != null) {
            try {
                closeResource(data);
            } catch (IOException e) {
                // Ignored.
            }
        }
    }

    /**
     * loadData opens the resource synchronously, so no pending work exists to stop.
     */
    @Override
    public void cancel() {
        // Do nothing.
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    /**
     * Opens the resource pointed to by the given Uri.
     */
    protected abstract T openResource(Uri uri, ContentResolver contentResolver)
            throws FileNotFoundException;

    /**
     * Closes the data opened by openResource.
     */
    protected abstract void closeResource(T data) throws IOException;
}
