/*
 * A single shared Key whose digest update does nothing, so it adds no bytes to a disk-cache key;
 * toString names it for logs.
 */
package app.signature;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class EmptySignature implements Key {
    private static final EmptySignature instance = new EmptySignature();

    public static EmptySignature getInstance() {
        return instance;
    }

    @Override // Key
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    public String toString() {
        return "EmptySignature";
    }

    private EmptySignature() {
    }
}
