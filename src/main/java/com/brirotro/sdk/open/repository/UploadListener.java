/*
 * Callback interface for upload counts: per-id progress through onUpload and changes to the total
 * count; the two-argument onUpload is deprecated.
 */
package com.brirotro.sdk.open.repository;

public interface UploadListener {
    void onTotalDataCountChange(long currentCount, long allTotalCount);

    void onUpload(String id, long count, long currentTotalCount, long totalCount);

    @Deprecated
    void onUpload(String id, long currentCount);
}
