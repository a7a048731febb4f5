package app.core

/** Settings of one render source: its size in pixels. */
class SourceConfig(val width: Int = 0, val height: Int = 0)
