/*
 * Shows an empty layout without a transition animation, then posts a task built from this activity
 * to the main looper after 100 ms.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec

import android.os.Bundle
import android.os.Handler
import androidx.activity.j_2
import app.print.BaseScreenActivity
import com.elsadex.instaxsquarelink.R

class DummyActivity : BaseScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so that no enter animation plays for this screen.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_activity)
        Handler(mainLooper).postDelayed(
            j_2(this, 24),
            100
        )
    }
}
