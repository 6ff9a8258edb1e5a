/*
 * Final holder of a single deprecated static startUpload method.
 */
package app.upload;

import com.brirotro.sdk.open.repository.UploadListener;

public final class UploadUtils {

    @Deprecated
    public static void startUpload(UploadListener listener, String method, long offset) {
    }

}
