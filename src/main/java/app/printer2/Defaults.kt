package app.printer2

import app.jalnetec.display.Region

/**
 * Server types: [STG] (2) selects the staging environment, [PROD] (1) production. Stored data,
 * tokens and printer registrations are keyed by server type.
 */
object Defaults {
    const val PROD = 1
    const val STG = 2

    /** Server type for data whose server is not recorded. */
    @JvmField
    val dataServerType = PROD

    @JvmField
    val defaultServerType = PROD

    /** Data server of an AR print link without a valid "dataserver" parameter. */
    const val DEFAULT_DS = PROD

    @JvmField
    val serverType = PROD

    /** Every region is served by production. */
    @JvmStatic
    fun serverTypeFor(region: Region): Int = PROD

    @JvmStatic
    fun serverCodeFor(region: Region): Int = serverTypeFor(region)

    @JvmStatic
    fun environmentType(region: Region): Int = serverTypeFor(region)

    @JvmStatic
    fun toId(region: Region): Int = serverTypeFor(region)

    /** The server type the daily printer registration is stored under. */
    @JvmStatic
    fun getCurrentJpnDate(region: Region): Int = serverTypeFor(region)
}
