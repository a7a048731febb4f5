/*
 * Three update kinds. Their ordinal values follow the declaration order, so NORMAL is 0.
 */
package app.push;

public enum UpdateType {
    NORMAL,

    VERSION_UP,

    NETWORK_PRINT
}
