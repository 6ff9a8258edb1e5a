/*
 * Mutable settings with chainable setters: upload and save flags, an RTS upload toggle that
 * defaults to true, and an extras map.
 */
package com.brirotro.sdk.repository.device;

import java.util.HashMap;
import java.util.Map;

public class UploaderStrategy {

    public boolean save;
    public boolean upload;
    public boolean rtsUploadEnable;
    public Map<String, Object> extras;

    /**
     * Creates a strategy with both upload and save off.
     */
    public UploaderStrategy(){
        this(false, false);
    }

    /**
     * The arguments are upload first, then save; the RTS toggle always starts true and extras
     * starts empty.
     */
    public UploaderStrategy(boolean upload, boolean save) {
        this.upload = upload;
        this.save = save;
        this.rtsUploadEnable = true;
        extras = new HashMap<>();
    }

    public UploaderStrategy putExtra(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    public UploaderStrategy setRTSUploadEnable(boolean rtsnable) {
        this.rtsUploadEnable = rtsnable;
        return this;
    }

    public UploaderStrategy setSave(boolean save) {
        this.save = save;
        return this;
    }

    public UploaderStrategy setUpload(boolean upload) {
        this.upload = upload;
        return this;
    }
}
