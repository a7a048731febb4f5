package pool

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

/** Turns a drawable resource into its encoded bytes. */
typealias Transcoder = ResourceTranscoder<Drawable, ByteArray>
