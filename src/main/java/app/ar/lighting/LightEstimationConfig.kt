package app.ar.lighting

import com.google.ar.core.Config

/** How the AR scene estimates the real light; BASIC uses ARCore's ambient intensity. */
enum class LightEstimationConfig(val mode: Config.LightEstimationMode) {
    BASIC(Config.LightEstimationMode.AMBIENT_INTENSITY)
}
