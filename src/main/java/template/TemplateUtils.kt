package template

import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import org.json.JSONArray
import org.xmlpull.v1.XmlPullParser

/** Network-print templates: "T<n>" is the n-th frame of assets networkCollagePrint/frames.json. */
object TemplateUtils {

    /** How many photos template [templateName] holds: the photo cells of its layout; 1 for any other name. */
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
        // The layout's photo cells (CollagePrintFragment fills each CustomImageView), read from its
        // XML: the caller runs on a background thread, where these views can't be inflated.
        var count = 0
        context.resources.getLayout(layout).use { parser ->
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == CustomImageView::class.java.name) count++
            }
        }
        return count
    }
}
