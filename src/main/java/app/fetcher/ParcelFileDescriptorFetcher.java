/*
 * Supplies the AssetFetcher hooks for ParcelFileDescriptor. The asset path is opened with
 * AssetManager.openFd, and the ParcelFileDescriptor inside the result is returned and later
 * closed.
 */
package app.fetcher;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * A {@link DataFetcher} that opens an asset path using an {@link AssetManager} and returns
 * {@link ParcelFileDescriptor}.
 */
public class ParcelFileDescriptorFetcher extends AssetFetcher<ParcelFileDescriptor> {
  public ParcelFileDescriptorFetcher(AssetManager assetManager, String assetPath) {
    super(assetManager, assetPath);
  }

  @Override
  protected void closeResource(ParcelFileDescriptor data) throws IOException {
    data.close();
  }

  @Override
  protected ParcelFileDescriptor openResource(AssetManager assetManager, String assetPath)
      throws IOException {
    // openFd throws IOException when the asset cannot be opened as a descriptor, such as a
    // compressed asset. AssetFetcher.loadData turns that into onLoadFailed.
    AssetFileDescriptor assetFd = assetManager.openFd(assetPath);
    return assetFd.getParcelFileDescriptor();
  }

  @Override
  public Class<ParcelFileDescriptor> getDataClass() {
    return ParcelFileDescriptor.class;
  }
}
