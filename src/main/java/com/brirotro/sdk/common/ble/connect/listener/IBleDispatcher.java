/*
 * Lets a dispatcher hear that a request it ran has finished.
 */
package com.brirotro.sdk.common.ble.connect.listener;

public interface IBleDispatcher {
    void onRequestFinish(IBleRequest request);
}
