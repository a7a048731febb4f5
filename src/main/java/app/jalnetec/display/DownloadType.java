/*
 * Four download kinds carrying no data beyond name and ordinal.
 */
package app.jalnetec.display;

public enum DownloadType {
    NONE,
    AR_PRINT_DOWNLOAD,
    NW_PRINT_DOWNLOAD,
    ACCOUNT_ID
}
