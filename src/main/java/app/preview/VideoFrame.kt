package app.preview

/**
 * One thumbnail of the video strip: the saved thumbnail file and the time it shows.
 */
class VideoFrame(val source: Any, val timeMs: Long)
