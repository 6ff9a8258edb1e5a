/*
 * Two constants with ordinals 0 (OnErrorDiscard) and 1 (OnErrorRecover).
 */
package app.log;

public enum ErrorPolicy {
    OnErrorDiscard,

    OnErrorRecover;
}
