package app.provider

import app.ar.config.WeldevikRepository

/** The app's database repository. */
object RepositoryProvider {
    @JvmStatic
    fun repository(): WeldevikRepository = WeldevikRepository.getInstance()
}
