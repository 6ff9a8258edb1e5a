/*
 * Implements the open and close hooks of LocalUriFetcher for AssetFileDescriptor. A content URI is
 * opened read-only through the ContentResolver and is later closed directly.
 */
package app.fetcher;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A {@link DataFetcher} for fetching local URIs using a {@link android.content.ContentResolver}
 * and returning {@link android.content.res.AssetFileDescriptor}.
 */
public final class AssetFileDescriptorFetcher extends LocalUriFetcher<AssetFileDescriptor> {

  public AssetFileDescriptorFetcher(ContentResolver contentResolver,
      Uri uri) {
    super(contentResolver, uri);
  }

  @Override
  protected void closeResource(AssetFileDescriptor data) throws IOException {
    data.close();
  }

  @Override
  protected AssetFileDescriptor openResource(Uri uri, ContentResolver contentResolver)
      throws FileNotFoundException {
    AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
    // openAssetFileDescriptor can return null instead of throwing. Turning null into
    // FileNotFoundException keeps the result non-null and gives callers a single failure path.
    if (assetFileDescriptor == null) {
      throw new FileNotFoundException("FileDescriptor is null for: " + uri);
    }
    return assetFileDescriptor;
  }

  @Override
  public Class<AssetFileDescriptor> getDataClass() {
    return AssetFileDescriptor.class;
  }
}
