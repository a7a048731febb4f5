/*
 * One class implements many single-method callback interfaces from AndroidX, CameraX, ExoPlayer,
 * Material, Play services tasks and Firebase, so a single instance can be passed wherever any of
 * them is needed. The mode given at construction is read only by fromBundle, evaluate,
 * createProgressiveMediaExtractor and extract, and each of these falls back to a default branch
 * when the mode is not listed. The other callbacks ignore mode and either act directly or delegate
 * to the library's own default implementation.
 */
package app.gesture

import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.Surface
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.camera.view.PreviewView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import androidx.camera.core.SurfaceRequest
import androidx.camera.core.Preview

import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.ExtractorInput
import com.google.android.exoplayer2.extractor.TrackOutput
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor
import com.google.android.exoplayer2.metadata.id3.Id3Decoder
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor
import com.google.android.exoplayer2.source.chunk.ChunkExtractor
import com.google.android.exoplayer2.source.chunk.MediaParserChunkExtractor
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor
import com.google.android.exoplayer2.source.hls.MediaParserHlsMediaChunkExtractor
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.util.TimestampAdjuster
import com.google.android.exoplayer2.video.ColorInfo
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.ClampedCornerSize
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.platforminfo.LibraryVersionComponent

import preview.SurfaceReleaseCallback

// One object serving many single-method callbacks; mode picks the behaviour where a callback has several.
class SwitchDispatcher(val mode: Int) : OnApplyWindowInsetsListener, Preview.SurfaceProvider,
        ActivityResultCallback<Any?>, OnCompleteListener<Any?>, ListenerSet.IterationFinishedEvent<Any>,
        Bundleable.Creator<Bundleable>, Id3Decoder.FramePredicate, ChunkExtractor.Factory, HlsExtractorFactory,
        HlsPlaylistTracker.Factory, CacheKeyFactory, ShapeAppearanceModel.CornerSizeUnaryOperator,
        TextInputLayout.LengthCounter, LibraryVersionComponent.VersionExtractor<Any?> {

    /**
     * Only the mode is set here. Mode 3 matches no branch, so each branching callback takes its
     * default; for example, fromBundle decodes a VideoSize.
     */
    constructor(view: PreviewView) : this(3)

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // 7 is the type mask of the system bars
        val systemBars = insets.getInsets(7)

        // Padding the view by the bar sizes keeps its content clear of them. The insets are
        // returned unchanged rather than consumed, so later listeners and child views still
        // receive them.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    override fun onActivityResult(p0: Any?) {
        val result = p0 as ActivityResult
        val key = BluetoothConnectionActivity.DEFAULT_VALUE
    }

    override fun onComplete(task: Task<Any?>) {
    }

    override fun onSurfaceRequested(request: SurfaceRequest) {
        // The texture's buffer is sized to the requested resolution so frames arrive at that size,
        // and the texture is detached from any GL context before it is wrapped in a Surface.
        val texture = SurfaceTexture(0).apply {
            setDefaultBufferSize(request.resolution.width, request.resolution.height)
            detachFromGLContext()
        }
        val surface = Surface(texture)

        // The surface is handed over with a SurfaceReleaseCallback that holds both the surface and
        // its texture, and the request calls it once it is done with this surface.
        request.provideSurface(
            surface,
            com.bumptech.glide.c_2.m(),
            SurfaceReleaseCallback(surface, texture, 0)
        )
    }

    override fun fromBundle(p0: Bundle): Bundleable {
        // Each mode picks the CREATOR that decodes the bundle, and any mode not listed, such as 3,
        // decodes a VideoSize.
        return when(mode){
            6 -> AudioAttributes.CREATOR.fromBundle(p0)
            9 -> AdPlaybackState.CREATOR.fromBundle(p0)
            10 -> AdPlaybackState.AdGroup.CREATOR.fromBundle(p0)
            15 -> Cue.CREATOR.fromBundle(p0)
            16 -> DefaultTrackSelector.Parameters.CREATOR.fromBundle(p0)
            17 -> DefaultTrackSelector.SelectionOverride.CREATOR.fromBundle(p0)
            18 -> TrackSelectionOverride.CREATOR.fromBundle(p0)
            19 -> TrackSelectionOverride.CREATOR.fromBundle(p0)
            20 -> TrackSelectionParameters.fromBundle(p0)
            22 -> ColorInfo.CREATOR.fromBundle(p0)
            else -> VideoSize.CREATOR.fromBundle(p0)
        }
    }

    override fun evaluate(p0: Int, p1: Int, p2: Int, p3: Int, p4: Int): Boolean {
        return when(mode){
            // Mode 7 keeps only COMM and MLLT frames. When p0 is 2 the fourth identifier character
            // is not checked, so COM or MLL also pass. For example, p0 3 with C, O, M, M returns
            // true, while p0 3 with C, O, M, X returns false.
            7 -> (p1 == 'C'.code && p2 == 'O'.code && p3 == 'M'.code && (p4 == 'M'.code || p0 == 2)) || (p1 == 'M'.code && p2 == 'L'.code && p3 == 'L'.code && (p4 == 'T'.code || p0 == 2))
            else -> Id3Decoder.NO_FRAMES_PREDICATE.evaluate(p0, p1, p2, p3, p4)
        }
    }

    override fun apply(p0: CornerSize): CornerSize {
        // Only absolute corner sizes are wrapped in a clamped size, and any other size is returned
        // as the same object.
        return if (p0 is AbsoluteCornerSize) ClampedCornerSize.createFromCornerSize(p0) else p0
    }

    override fun createProgressiveMediaExtractor(p0: Int, p1: Format, p2: Boolean, p3: List<Format>, p4: TrackOutput?, p5: PlayerId): ChunkExtractor? {
        return when(mode){
            // Mode 11 uses the bundled extractors, and every other mode, including 3, uses the
            // MediaParser-based one.
            11 -> BundledChunkExtractor.FACTORY.createProgressiveMediaExtractor(p0, p1, p2, p3, p4, p5)
            else -> MediaParserChunkExtractor.FACTORY.createProgressiveMediaExtractor(p0, p1, p2, p3, p4, p5)
        }
    }

    override fun createTracker(p0: HlsDataSourceFactory, p1: LoadErrorHandlingPolicy, p2: HlsPlaylistParserFactory): HlsPlaylistTracker {
        // A new DefaultHlsPlaylistTracker is built on each call, and mode is not consulted.
        return DefaultHlsPlaylistTracker(p0, p1, p2)
    }

    override fun extract(p0: Any?): String {
        // The argument must be a Context, or the cast throws.
        val ct = p0 as Context
        return when(mode){
            // Features are checked in order and the first match wins, so a device reporting both
            // television and watch yields tv. A device with none of the four features gets an
            // empty string.
            26 -> if (ct.packageManager.hasSystemFeature("android.hardware.type.television")) "tv" else if (ct.packageManager.hasSystemFeature("android.hardware.type.watch")) "watch" else if (ct.packageManager.hasSystemFeature("android.hardware.type.automotive")) "auto" else if (ct.packageManager.hasSystemFeature("android.hardware.type.embedded")) "embedded" else ""
            // minSdkVersion here, and targetSdkVersion in the default branch, are returned as
            // decimal strings, or as an empty string when applicationInfo is null.
            27 -> ct.applicationInfo?.minSdkVersion?.toString() ?: ""
            // A null installer gives an empty string, and slashes in the name become underscores,
            // so a/b becomes a_b.
            28 -> ct.packageManager.getInstallerPackageName(ct.packageName)?.replace('/', '_') ?: ""
            else -> ct.applicationInfo?.targetSdkVersion?.toString() ?: ""
        }
    }

    override fun buildCacheKey(p0: DataSpec): String {
        // Keys come unchanged from the library's default factory.
        return CacheKeyFactory.DEFAULT.buildCacheKey(p0)
    }

    override fun invoke(p0: Any, p1: FlagSet) {
        // The analytics collector's event hand-off before a player is set: the listener is told
        // nothing.
    }

    override fun createExtractor(p0: Uri, p1: Format, p2: List<Format>?, p3: TimestampAdjuster, p4: Map<String, List<String>>, p5: ExtractorInput, p6: PlayerId): HlsMediaChunkExtractor {
        // HLS media chunks use the MediaParser-based extractor whatever the mode.
        return MediaParserHlsMediaChunkExtractor.FACTORY.createExtractor(p0, p1, p2, p3, p4, p5, p6)
    }

    override fun countLength(p0: Editable?): Int {
        // A null Editable counts as zero characters.
        return p0?.length ?: 0
    }
}
