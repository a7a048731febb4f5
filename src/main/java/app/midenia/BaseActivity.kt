package app.midenia

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import app.animation.AnimationHelper
import app.print.BaseScreenActivity
import app.settings.AppHelper
import callback.FontgenicCallback
import com.elsadex.instaxsquarelink.R
import jp.co.elsadex.fontgenic.wideIntegration.configuration.FontgenicConfiguration

/**
 * Base of the sketch & edit screens: the common header, plus what they hand the icon creator
 * (WideFontgenicActivity) when they open it.
 */
abstract class BaseActivity : BaseScreenActivity() {

    /** The creator's result goes to the image editor. */
    val wideFontgenicSDKCallback: FontgenicCallback = ImageEditorLauncher()

    fun setToolbarColor(colorRes: Int) {
        findViewById<View>(R.id.toolbar_view)?.setBackgroundColor(ContextCompat.getColor(this, colorRes))
    }

    fun setToolbarTitle(resId: Int) = setTitleRes(resId)

    fun setTitleText(resId: Int) = setTitleRes(resId)

    /** Runs [action] on the main thread once the current event is handled. */
    fun runDeferred(action: () -> Any?) = AnimationHelper.runDeferred(this, action)

    companion object {
        /**
         * The creator's set-up: the collection screen is opened by the implicit intent
         * "<package>.MY_COLLECTION" with the package name as category, and the icon count is read
         * from the database.
         */
        @JvmStatic
        @JvmOverloads
        fun createFontgenicConfiguration(
            context: Context,
            isFromCollection: Boolean = false,
            fontImage: String? = null,
            checkIconLimit: Boolean = true
        ): FontgenicConfiguration = FontgenicConfiguration().apply {
            savedIconsActivityPackage = context.packageName
            myCollectionIntentAction = context.packageName + ".MY_COLLECTION"
            savedIconCount = AppHelper.getPoolInstance().getFgIconCount()
            this.checkIconLimit = checkIconLimit
            this.isFromCollection = isFromCollection
            fontgenicFontImage = fontImage
        }
    }
}
