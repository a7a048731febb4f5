package app.ar.helpers

import cameraimpl.DefaultCaptureSource

/** Names where captures come from by default. */
interface ResourceTranscoder {
    fun getDefaultCaptureSource(): DefaultCaptureSource
}
