/*
 * Two capture kinds; the preview share handler labels IMAGE still and the other video.
 */
package app.selvatia;

public enum ShootMode {
    IMAGE,
    VIDEO;

    ShootMode() {

    }
}
