package app.jalnetec.state

/** The server's answer to an upload: the image's [uid] and the [deviceId] it was stored under. */
class UidCreationResponse(val uid: String?, val deviceId: String?)
