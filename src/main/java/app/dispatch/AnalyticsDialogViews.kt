package app.dispatch

import android.widget.Button
import android.widget.RadioButton
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of the settings screen's privacy/analytics consent dialog (layout dialog_log_consent). */
class AnalyticsDialogViews(
    @JvmField val root: ConstraintLayout,
    @JvmField val optInButton: RadioButton,
    @JvmField val closeButton: Button,
    @JvmField val confirmButton: Button,
    @JvmField val optOutButton: RadioButton,
    @JvmField val webView: WebView,
)
