package stubs.host;

import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyMatrix;

/**
 * Part of the host: Robolectric's legacy Matrix, except that set(m) with the matrix itself keeps
 * its values, as Android's does (the legacy one resets them first). uCrop's crop view hands its own
 * matrix to setImageMatrix, which copies it back; registered in robolectric.properties.
 */
@Implements(value = Matrix.class, isInAndroidSdk = false)
public class SelfSetMatrixShadow extends ShadowLegacyMatrix {
    @RealObject private Matrix realMatrix;

    @Implementation
    @Override
    protected void set(Matrix src) {
        if (src != realMatrix) {
            super.set(src);
        }
    }
}
