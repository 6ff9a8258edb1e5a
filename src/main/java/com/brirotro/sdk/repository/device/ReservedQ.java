/*
 * Empty final class with no members, state or behavior.
 */
package com.brirotro.sdk.repository.device;

public final class ReservedQ {
}
