/*
 * A fragment that inflates the eraser panel and fills its horizontal list with three eraser names
 * through a PickerAdapter. The adapter receives settings as it stands when onViewCreated runs, so
 * settings must be assigned before the view is created.
 */
package app.tools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor2.StampEditor
import com.elsadex.instaxsquarelink.R
import imagepicker.ui.PickerAdapter

class EraserListFragment : Fragment() {

    var settings: StampEditor? = null

    /**
     * The three names are handed to the adapter in this order.
     */
    val eraserNames = arrayOf("eraser_s", "eraser_m", "eraser_l")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_eraser, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.eraser_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // context!! depends on the fragment being attached, which holds while onViewCreated runs.
        // settings may still be null here.
        requireView().findViewById<RecyclerView>(R.id.eraser_list).adapter =
            PickerAdapter(this.eraserNames, context!!, settings)
    }
}
