package app.camera.net

/**
 * What the app supports of the printer protocol. mode is the image-info version the app
 * handles; a printer asking for a newer one needs an app update.
 */
class ClientInfo {
    var mode: Int = 0

    val version: Int
        get() = mode
}
