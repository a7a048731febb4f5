/*
 * Names five guide kinds as constants in a fixed declaration order.
 */
package app.topscreen;

public enum GuideType {
    PRINT_HISTORY_SIMPLE_PRINT,
    PRINT_HISTORY_AR_PRINT,
    AR_PRINT_GUIDE,
    NETWORK_PRINT_GUIDE,
    REMOTE_CONFIG;

}
