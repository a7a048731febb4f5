package app.printer2

import app.jalnetec.display.Region

/** The server type a printer registration is stored under for [region]. */
internal fun getRegionStringForInt(region: Region): Int = Defaults.serverTypeFor(region)
