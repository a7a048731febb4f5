package app.edittext

import android.widget.EditText

/** The edit text a DelegatingHandler of kind 24 works on. */
class EditTextHelper(@JvmField val view: EditText)
