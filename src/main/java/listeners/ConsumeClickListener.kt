package listeners

import android.view.View

/** Takes clicks so that they don't reach the views underneath. */
class ConsumeClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) = Unit
}
