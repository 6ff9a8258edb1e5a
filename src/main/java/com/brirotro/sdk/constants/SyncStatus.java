package com.brirotro.sdk.constants;

/**
 * The sync state a stored temperature record is saved with.
 */
public enum SyncStatus {
    TASTATUS_NORMAL
}
