package app.camera.util

/** Owns a use counter (the holder it builds starts at 0). */
interface CounterOwner
