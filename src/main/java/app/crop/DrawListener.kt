package app.crop

/**
 * Listener of a TouchDrawingView; the view reaches the doodle panel through it (CameraCallbackHolder
 * kind 4 holds the DoodlePenController).
 */
interface DrawListener
