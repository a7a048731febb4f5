package template

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import org.json.JSONArray

/** Network-print templates: "T<n>" is the n-th frame of assets networkCollagePrint/frames.json. */
object TemplateUtils {

    /** How many photos template [templateName] holds: the image views of its layout; 1 for any other name. */
    @JvmStatic
    fun getImageCount(templateName: String?): Int {
        val index = templateName?.removePrefix("T")?.toIntOrNull()?.minus(1) ?: return 1
        val context = WeldevikSquareLinkApplication.contextRef?.get() ?: return 1
        val frames = JSONArray(context.assets.open("networkCollagePrint/frames.json").bufferedReader().use { it.readText() })
        if (index !in 0 until frames.length()) return 1
        val layout = context.resources.getIdentifier(
            frames.getJSONObject(index).getString("layout_file"), "layout", context.packageName
        )
        if (layout == 0) return 1
        return countImages(LayoutInflater.from(context).inflate(layout, null))
    }

    private fun countImages(view: View): Int = when (view) {
        is ImageView -> 1
        is ViewGroup -> (0 until view.childCount).sumOf { countImages(view.getChildAt(it)) }
        else -> 0
    }
}
