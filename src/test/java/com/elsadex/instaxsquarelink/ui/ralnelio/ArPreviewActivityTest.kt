package com.elsadex.instaxsquarelink.ui.ralnelio

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArPreviewActivityTest {

    @Test
    fun arPreviewShowsItsLayout() {
        val activity = Robolectric.buildActivity(ArPreviewActivity::class.java).setup().get()
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
        assertTrue(content.getChildAt(0) is androidx.constraintlayout.widget.ConstraintLayout)
    }
}
