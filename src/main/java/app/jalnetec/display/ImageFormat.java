/*
 * Lists PNG, JPEG and GIF, each declared with its MIME type string.
 */
package app.jalnetec.display;

public enum ImageFormat {
    PNG("image/png"),
    JPEG("image/jpeg"),
    GIF("image/gif");

    private ImageFormat(String mimeType) {
    }
}
