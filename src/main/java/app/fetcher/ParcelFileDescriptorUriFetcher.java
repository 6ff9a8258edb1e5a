/*
 * Implements the LocalUriFetcher hooks for ParcelFileDescriptor. A content URI is opened read-only
 * as an AssetFileDescriptor through the ContentResolver, and its inner ParcelFileDescriptor is
 * returned and later closed.
 */
package app.fetcher;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A {@link DataFetcher} for fetching local URIs using a {@link ContentResolver} and returning
 * {@link ParcelFileDescriptor}.
 */
public class ParcelFileDescriptorUriFetcher extends LocalUriFetcher<ParcelFileDescriptor> {
  public ParcelFileDescriptorUriFetcher(ContentResolver contentResolver, Uri uri) {
    super(contentResolver, uri);
  }

  @Override
  protected void closeResource(ParcelFileDescriptor data) throws IOException {
    data.close();
  }

  @Override
  protected ParcelFileDescriptor openResource(Uri uri, ContentResolver contentResolver)
      throws FileNotFoundException {
    AssetFileDescriptor assetFd = contentResolver.openAssetFileDescriptor(uri, "r");
    // The resolver may return null instead of throwing. Mapping null to FileNotFoundException
    // means getParcelFileDescriptor below is never called on null.
    if (assetFd == null) {
      throw new FileNotFoundException("FileDescriptor is null for: " + uri);
    }
    return assetFd.getParcelFileDescriptor();
  }

  @Override
  public Class<ParcelFileDescriptor> getDataClass() {
    return ParcelFileDescriptor.class;
  }
}
