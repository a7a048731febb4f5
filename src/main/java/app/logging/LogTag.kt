package app.logging

/** A lazily made app-wide instance (e.g. the database repository's). */
typealias LogTag = Lazy<*>
