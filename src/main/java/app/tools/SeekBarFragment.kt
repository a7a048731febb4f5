/*
 * A fragment that inflates a seek bar panel. In onViewCreated it tints the bar and its thumb white
 * and installs a SeekBarChangeHandler. It also posts a SeekBarRunnable to the bar, and that
 * runnable runs after view creation finishes. getSeekBarView lets other code reach views in the
 * panel by id. It returns null before the view exists or after it is destroyed.
 */
package app.tools

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import app.ralnelio.SeekBarChangeHandler
import app.common.SeekBarRunnable
import app.editor2.StampEditor
import com.elsadex.instaxsquarelink.R

class SeekBarFragment : Fragment() {

    var settings: StampEditor? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_seekbar, container, false)
    }

    /** A view of the panel (the editor mirrors its level onto the seek bar). */
    fun getSeekBarView(id: Int): View? = view?.findViewById(id)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // post queues the runnable on the bar's message queue, so it runs after this method has
        // set the tint and the listener.
        requireView().findViewById<SeekBar>(R.id.seekBar).post(SeekBarRunnable(this, 4))

        // SRC_IN with white keeps each drawable's alpha shape and replaces its colours with white.
        requireView().findViewById<SeekBar>(R.id.seekBar).progressDrawable.setColorFilter(
            Color.WHITE,
            android.graphics.PorterDuff.Mode.SRC_IN
        )
        requireView().findViewById<SeekBar>(R.id.seekBar).thumb.setColorFilter(
            Color.WHITE,
            android.graphics.PorterDuff.Mode.SRC_IN
        )

        requireView().findViewById<SeekBar>(R.id.seekBar)
            .setOnSeekBarChangeListener(SeekBarChangeHandler(this, 3))
    }
}
