package androidx.fragment.app

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.crop.CropControls
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The app's merged helper: kinds 1 to 6 are the companions of the display and credential enums,
 * kind 18 is the Room date converter of the DAOs, kind 24 the crop listener of the AR editor
 * (which shows no rotation or zoom progress),
 * and the two-view constructor binds the editor toolbar (root frame and back button).
 */
class Y_2 : CropControls, androidx.viewbinding.ViewBinding {
    @JvmField val kind: Int
    @JvmField val rootLayout: FrameLayout?
    @JvmField val btnBack: RelativeLayout?

    constructor(kind: Int) {
        this.kind = kind
        this.rootLayout = null
        this.btnBack = null
    }

    constructor(root: FrameLayout, btnBack: RelativeLayout) {
        this.kind = -1
        this.rootLayout = root
        this.btnBack = btnBack
    }

    override fun getRoot(): View = rootLayout!!

    companion object {
        private const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS"

        /** Columns hold UTC, so they compare in time order as plain strings (InboxActivity's expiry). */
        private fun utcFormat() = SimpleDateFormat(DATE_PATTERN, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

        /** Date column value of a date, or null for no date. */
        @JvmStatic
        fun n(date: Date?): String? =
            if (date == null) null else utcFormat().format(date)

        /** Date of a date column value; null for no value or one that does not parse. */
        @JvmStatic
        fun o(value: String?): Date? {
            if (value == null) return null
            return try {
                utcFormat().parse(value)
            } catch (e: ParseException) {
                null
            }
        }

        /** Printer colour as sent to the server: the colour code the printer reported. */
        @JvmStatic
        fun s(color: Int): String = color.toString()
    }
}
