package app.core

/** Owns a background handler thread that work is posted to. */
interface HandlerHost
