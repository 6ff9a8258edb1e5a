package app.signature;

import java.security.MessageDigest;

import l3.f_2;

public final class EmptySignature implements f_2 {
    /**
     * Single shared instance; the constructor is private.
     */
    private static final EmptySignature instance = new EmptySignature();

    public static EmptySignature getInstance() {
        return instance;
    }

    /**
     * Writes nothing, so it adds no bytes to a digest.
     */
    @Override // l3.f_2
    public void a(MessageDigest messageDigest) {
    }

    public String toString() {
        return "EmptySignature";
    }

    private EmptySignature() {
    }
}
