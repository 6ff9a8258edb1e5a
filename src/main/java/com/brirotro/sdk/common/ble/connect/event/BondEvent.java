package com.brirotro.sdk.common.ble.connect.event;

import com.brirotro.sdk.common.ble.connect.event.base.Event;

/** Posted on ACTION_BOND_STATE_CHANGED; the intent is under "intent". */
public class BondEvent extends Event {
}
