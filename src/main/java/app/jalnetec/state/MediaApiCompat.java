package app.jalnetec.state;

import android.content.ClipData;
import android.content.Context;
import android.media.ApplicationMediaCapabilities;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/**
 * Provides static wrappers around newer media and content platform APIs.
 */
public abstract class MediaApiCompat {

    /**
     * Instantiates an {@link ApplicationMediaCapabilities.Builder} instance.
     * @return a new builder instance
     */
    public static ApplicationMediaCapabilities.Builder newMediaCapabilitiesBuilder() {
        // ApplicationMediaCapabilities exists only from Android 12 (API 31), so callers must check
        // the SDK level before calling.
        return new ApplicationMediaCapabilities.Builder();
    }

    /**
     * Adds HEVC video support to the given builder.
     * @param builder the builder instance to which the capability will be added
     * @return the same builder instance, with the format support capability added to it
     */
    public static ApplicationMediaCapabilities.Builder addHevcVideoType(ApplicationMediaCapabilities.Builder builder) {
        // Returns the same builder it was given, so the add methods can be chained in any order.
        return builder.addSupportedVideoMimeType(MediaFormat.MIMETYPE_VIDEO_HEVC);
    }

    /**
     * Creates a Media Recorder instance for the given context.
     */
    public static MediaRecorder createMediaRecorder(Context context) {
        // The constructor taking a Context needs API 31; older releases only offer the no-argument
        // constructor.
        return new MediaRecorder(context);
    }

    /**
     * Creates the content info builder instance, providing the attached item as well as the source.
     */
    public static ContentInfo.Builder createContentInfoBuilder(ClipData clip, int source) {
        // source should be one of the ContentInfo SOURCE_* constants; ContentInfo itself needs API
        // 31.
        return new ContentInfo.Builder(clip, source);
    }

    /**
     * Sets the flags of the content info builder.
     */
    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        // This replaces any flags set earlier on the builder rather than adding to them.
        builder.setFlags(flags);
    }

    /**
     * Sets the link URI of the content info builder.
     */
    public static void setContentLinkUri(ContentInfo.Builder builder, Uri referenceUri) {
        builder.setLinkUri(referenceUri);
    }

    /**
     * Sets the extras of the content info builder.
     */
    public static void setContentExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    /**
     * Adds Dolby Vision HDR format support to the given builder.
     */
    public static ApplicationMediaCapabilities.Builder addDolbyVisionHdrType(ApplicationMediaCapabilities.Builder builder) {
        // HDR types are named by these feature strings; the four HDR methods differ only in the
        // string passed.
        return builder.addSupportedHdrType("android.media.feature.hdr.dolby_vision");
    }

    /**
     * Adds HDR10 format support to the given builder.
     */
    public static ApplicationMediaCapabilities.Builder addHdr10HdrType(ApplicationMediaCapabilities.Builder builder) {
        return builder.addSupportedHdrType("android.media.feature.hdr.hdr10");
    }

    /**
     * Adds HDR10Plus format support to the given builder.
     */
    public static ApplicationMediaCapabilities.Builder addHdr10PlusHdrType(ApplicationMediaCapabilities.Builder builder) {
        return builder.addSupportedHdrType("android.media.feature.hdr.hdr10_plus");
    }

    /**
     * Adds HLG format support to the given builder.
     */
    public static ApplicationMediaCapabilities.Builder addHlgHdrType(ApplicationMediaCapabilities.Builder builder) {
        return builder.addSupportedHdrType("android.media.feature.hdr.hlg");
    }
}
