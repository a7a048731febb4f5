package app.tools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.CameraCompatHolder
import app.editor2.StampEditor
import com.elsadex.instaxsquarelink.R

/**
 * The stamp colour panel: a row of swatches that recolour the editor's stamp. The "isPurchased"
 * argument unlocks the swatches after the first three; the screens always pass true.
 */
class ColorFragment : Fragment() {

    var settings: StampEditor? = null

    private val viewCache = HashMap<Int, View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_color, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val purchased = arguments?.getBoolean("isPurchased", false) ?: false
        val list = view.findViewById<RecyclerView>(R.id.editor_options)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = DrawableListAdapter(
            COLORS, requireContext(), settings, purchased, requireActivity() as PurchaseCallback,
            CameraCompatHolder(this, 30)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /** A view of the panel, looked up once while the view exists. */
    fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    companion object {
        /** "swatch drawable:colour"; a colour without '#' puts back the stamp's own colours. */
        val COLORS = arrayOf(
            "fg_color_original:original",
            "fg_color_white:#FFFFFF",
            "fg_color_black:#000000",
            "fg_color_red:#E53935",
            "fg_color_orange:#FB8C00",
            "fg_color_yellow:#FDD835",
            "fg_color_green:#43A047",
            "fg_color_blue:#1E88E5",
            "fg_color_purple:#8E24AA",
            "fg_color_pink:#F48FB1"
        )
    }
}
