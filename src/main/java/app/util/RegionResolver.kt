package app.util

import app.jalnetec.display.Region
import app.printer2.Defaults

/** The data server type of a region code (Region.value). */
object RegionResolver {
    @JvmStatic
    fun resolve(regionCode: Int): Int =
        Defaults.serverTypeFor(Region.values().firstOrNull { it.value == regionCode } ?: Region.WW)
}
