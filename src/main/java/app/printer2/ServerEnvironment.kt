package app.printer2

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The maker's servers. Their addresses are a setting, not code: the system property
 * [SERVER_SETTING] holds the base URL (e.g. a server on this machine), else [DEFAULT_SERVER].
 * Every environment and region uses that base; links are "<base>/np/...", the API "<base>/api/".
 */
enum class ServerEnvironment {
    STG,
    PROD;

    /** The base URL in force, without a trailing slash. */
    val base: String
        get() = (System.getProperty(SERVER_SETTING) ?: DEFAULT_SERVER).trimEnd('/')

    /** Host (and port) that in-app links carry. */
    val host: String
        get() = base.toHttpUrl().let { if (it.port == defaultPort(it.scheme)) it.host else "${it.host}:${it.port}" }

    val cnHost: String
        get() = host

    /** Link prefixes: primary for CN, secondary elsewhere. */
    val primary: String
        get() = "$base/"

    val secondary: String
        get() = "$base/"

    /** Page of a shared network print; its query names the print. */
    val url: String
        get() = "$base/np/"

    val cnUrl: String
        get() = url

    /** API root that the REST interfaces are resolved against. */
    val apiUrl: String
        get() = "$base/api/"

    companion object {
        const val SERVER_SETTING = "weldevik.server"
        const val DEFAULT_SERVER = "https://api.example"

        private fun defaultPort(scheme: String) = if (scheme == "https") 443 else 80

        /** STG for server type 2, PROD for any other. */
        @JvmStatic
        fun forServerType(serverType: Int): ServerEnvironment = if (serverType == Defaults.STG) STG else PROD
    }
}
