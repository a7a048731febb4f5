package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens.
 */
abstract class HostActivity : AppCompatActivity()
