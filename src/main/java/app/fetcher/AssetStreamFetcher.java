/*
 * Fills AssetFetcher's open and close hooks for InputStream data by resolving the path through
 * AssetManager.open.
 */
package app.fetcher;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an asset as a stream that closeResource closes.
 */
public class AssetStreamFetcher extends AssetFetcher<InputStream> {

    public AssetStreamFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    @Override
    protected InputStream openResource(AssetManager assetManager,
                                       String assetPath) throws IOException {
        // AssetManager.open throws IOException when no asset exists at assetPath.
        return assetManager.open(assetPath);
    }

    @Override
    protected void closeResource(InputStream data) throws IOException {
        data.close();
    }

    @Override
    public Class<InputStream> getDataClass() {
        // Matches the type that openResource returns.
        return InputStream.class;
    }
}
