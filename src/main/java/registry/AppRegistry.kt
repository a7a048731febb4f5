package registry

import component.AppComponent

/**
 * Holds the app's [AppComponent], which the Application sets at start.
 */
class AppRegistry private constructor() {
    lateinit var component: AppComponent

    companion object {
        private val registry = AppRegistry()

        @JvmStatic
        fun getInstance(): AppRegistry = registry
    }
}
