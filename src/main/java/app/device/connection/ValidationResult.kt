package app.device.connection

/** Outcome of checking a migrated database: [flag] true when valid, else [target] tells what is wrong. */
class ValidationResult(@JvmField val flag: Boolean, @JvmField val target: String?)
