package app.print

/** Options of an image encode (none are read by the app's encoders). */
class EncodeOptions
