/*
 * Final class with no members, so it supplies no values and cannot be extended.
 */
package com.brirotro.sdk.ble.dfu;

public final class DfuConstants {
}
