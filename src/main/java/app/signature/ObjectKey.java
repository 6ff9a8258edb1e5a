package app.signature;

import j4.i_2;

import java.security.MessageDigest;

import l3.f_2;

public final class ObjectKey implements f_2 {

    private final Object object;

    public ObjectKey(Object object) {
        this.object = i_2.d(object);
    }

    @Override // l3.f_2
    public void a(MessageDigest messageDigest) {
        // Only the toString form reaches the digest, while equals and hashCode use the wrapped
        // object itself, so both views must agree.
        messageDigest.update(this.object.toString().getBytes(f_2.a));
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectKey)) {
            return false;
        }
        return this.object.equals(((ObjectKey) obj).object);
    }

    public int hashCode() {
        return this.object.hashCode();
    }

    public String toString() {
        return "ObjectKey{object=" + this.object + '}';
    }
}
