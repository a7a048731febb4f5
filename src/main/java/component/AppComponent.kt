package component

import android.app.Application

/**
 * The running application, for code that has no context of its own.
 */
class AppComponent(val application: Application)
