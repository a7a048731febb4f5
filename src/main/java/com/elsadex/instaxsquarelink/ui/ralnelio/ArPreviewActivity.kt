/*
 * Inflates the ar_preview layout as its whole screen, with no state or logic of its own.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio

import android.os.Bundle
import app.print.BaseScreenActivity
import com.elsadex.instaxsquarelink.R

class ArPreviewActivity : BaseScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ar_preview)
    }
}
