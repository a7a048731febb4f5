package app.barcode

import android.app.Activity

/** The screen that a cancelled dialog ends (DialogCancelListener's default kind). */
class ActivityHolder(@JvmField val activity: Activity)
