package app.camera.core

import androidx.camera.core.impl.Quirk
import androidx.camera.core.impl.Quirks

/** The quirks of one camera. */
class CameraQuirks(quirks: List<Quirk>) : Quirks(quirks)
