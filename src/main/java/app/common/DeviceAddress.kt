package app.common

/** A pair of values, e.g. a device's name and address, or an image uri and its video flag. */
typealias DeviceAddress = Pair<Any?, Any?>
