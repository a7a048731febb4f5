/*
 * Forwards to CameraImageHelper.loadTemplates, which reads the templates; JvmStatic lets Java call
 * it directly.
 */
package app.templates

import android.content.Context
import app.imaging.CameraImageHelper
import com.elsadex.instaxsquarelink.model.TemplateModel

/** The frame templates of asset templates/frames.json. */
object TemplateLoader {
    @JvmStatic
    fun loadTemplates(context: Context): ArrayList<TemplateModel> = CameraImageHelper.loadTemplates(context)
}
