package app.license

/**
 * The app's one 3D LUT table loader.
 */
object LoaderHolder {
    @JvmStatic
    val instance: LicensedTableLoader by lazy { LicensedTableLoader() }
}
