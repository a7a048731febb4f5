package app.toggle

import android.widget.CompoundButton

/** Holder of an on/off switch. */
class SwitchHolder(@JvmField val toggle: CompoundButton)
