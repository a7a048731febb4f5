/*
 * Holds the bound views of one of two start-up screens. The constructor that is used decides which
 * nullable fields get filled; the other screen's fields stay null, so code that reads them must
 * check for null or know which screen built the binding.
 */
package bindings

import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Bound views of a start-up screen, chosen by constructor.
 */
class ActivityBinding {
    /**
     * Each constructor must assign this val, since it has no initializer, so it is never left
     * unset.
     */
    @JvmField
    val root: ConstraintLayout

    // Usage area selection.
    @JvmField
    var continueLayout: RelativeLayout? = null

    /**
     * Set only by the usage-area constructor, like radioGroup and thirdAreaButton. It stays null
     * for the privacy policy screen.
     */
    @JvmField
    var firstAreaButton: RadioButton? = null

    @JvmField
    var radioGroup: RadioGroup? = null

    @JvmField
    var thirdAreaButton: RadioButton? = null

    // Privacy policy.
    @JvmField
    var layout: RelativeLayout? = null

    /**
     * Set only by the privacy policy constructor, like layout, linkText and webView. It stays null
     * for the usage-area screen.
     */
    @JvmField
    var regionLayout: RelativeLayout? = null

    @JvmField
    var linkText: TextView? = null

    @JvmField
    var webView: WebView? = null

    /**
     * Both constructors set this and bottomDivider, so either screen's binding has its dividers.
     */
    @JvmField
    var topDivider: View? = null

    @JvmField
    var bottomDivider: View? = null

    /** The usage area selection screen. */
    constructor(
        root: ConstraintLayout,
        continueLayout: RelativeLayout,
        firstAreaButton: RadioButton,
        radioGroup: RadioGroup,
        thirdAreaButton: RadioButton,
        topDivider: View,
        bottomDivider: View,
    ) {
        this.root = root
        this.continueLayout = continueLayout
        this.firstAreaButton = firstAreaButton
        this.radioGroup = radioGroup
        this.thirdAreaButton = thirdAreaButton
        this.topDivider = topDivider
        this.bottomDivider = bottomDivider
    }

    /** The privacy policy screen: agree ([layout]) and disagree ([regionLayout]) buttons and the page. */
    constructor(
        root: ConstraintLayout,
        layout: RelativeLayout,
        regionLayout: RelativeLayout,
        linkText: TextView,
        topDivider: View,
        bottomDivider: View,
        webView: WebView,
    ) {
        this.root = root
        this.layout = layout
        this.regionLayout = regionLayout
        this.linkText = linkText
        this.topDivider = topDivider
        this.bottomDivider = bottomDivider
        // webView is the privacy constructor's last parameter, while its field is declared before
        // the dividers. Callers therefore pass it in constructor order, not field order.
        this.webView = webView
    }
}
