package app.camera.session

import app.camera.control.RequestController

/** Submits a capture session's request settings through its [controller]. */
class SessionConfigSubmitter(@JvmField val controller: RequestController)
