package com.brirotro.sdk.repository;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.repository.remote.UploaderManager;

import java.util.Map;

class IDataUploader$1 implements Callback {
    final  IDataUploader uploader;
    final Callback callback;
    @Override  // com.brirotro.sdk.Callback
    public void onComplete(Map<String, Object> results) {
        // The token is stored before the wrapped callback is notified. A null callback is allowed;
        // the token is still stored.
        String token = (String) results.get("token");
        UploaderManager.putToken(token);
        Callback callback = this.callback;
        if(callback !=null){
            callback.onComplete(results);
        }
    }

    @Override  // com.brirotro.sdk.Callback
    public void onError(int errorCode, String msg) {
        Callback callback = this.callback;
        if(callback != null) {
            callback.onError(errorCode, msg);
        }
    }
    IDataUploader$1(IDataUploader uploader, Callback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }
}
