/*
 * Work unit a dispatcher starts via process, passing itself; cancelable.
 */
package com.brirotro.sdk.common.ble.connect.listener;

public interface IBleRequest {
    void process(IBleDispatcher dispatcher);

    void cancel();
}
