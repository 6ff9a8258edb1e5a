/*
 * Final class with no members; it only declares the type.
 */
package com.brirotro.sdk;

public final class NotifierHelper {
}
