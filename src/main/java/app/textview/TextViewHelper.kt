package app.textview

import android.widget.TextView

/** The text view a DelegatingHandler of kind 25 works on. */
class TextViewHelper(@JvmField val view: TextView)
