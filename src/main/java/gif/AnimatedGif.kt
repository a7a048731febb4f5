package gif

import java.nio.ByteBuffer

/** An animated GIF being shown; its state holds the loader of its frames. */
interface AnimatedGif {
    val state: State

    class State(val frameLoader: Any)
}

/** Loads the frames of a GIF through its decoder, which keeps the GIF's bytes. */
interface GifFrameSource {
    val decoder: Decoder

    interface Decoder {
        val data: ByteBuffer
    }
}
