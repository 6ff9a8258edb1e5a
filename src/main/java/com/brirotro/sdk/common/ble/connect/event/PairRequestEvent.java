package com.brirotro.sdk.common.ble.connect.event;

import com.brirotro.sdk.common.ble.connect.event.base.Event;

/** Posted on ACTION_PAIRING_REQUEST. */
public class PairRequestEvent extends Event {
}
