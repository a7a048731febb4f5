package engine

/** Holds a decoded resource. */
interface CameraCallbackHolder {
    fun get(): Any
}
