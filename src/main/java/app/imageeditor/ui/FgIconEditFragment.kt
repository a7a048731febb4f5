/*
 * Builds and drives the edit screen for one foreground icon. onCreateView inflates the layout,
 * checks each required child view by ID and wraps the toolbar and option menu in binding holders;
 * it throws a NullPointerException that names the first ID it could not find. The host context is
 * captured in onAttach and must implement FgIconEditToolbarCallback. editOptionsMenu, a
 * ConnectionState built around the menu root, is the state that the two animation entry points
 * share. updateForIcon stores the chosen icon, copies its scale and rotation into the two circular
 * seek bars and slides the menu up, and hideMenu slides it down by the same distance.
 */
package app.imageeditor.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Y_2
import app.databinding.FgIconEditMenuBinding
import app.dispatch.ConnectionState
import app.dispatch.DispatchHolder
import app.listeners.ActionClickListener
import app.overlay.IconItem
import views.ViewLookup
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar
import com.google.android.gms.internal.mlkit_vision_text_common.a_2

class FgIconEditFragment : ThrottledFragment() {
    /**
     * Assigned only in onCreateView, after every required view has been found; reading it before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DispatchHolder
    var toolbarCallback: FgIconEditToolbarCallback? = null
    /**
     * Also assigned in onCreateView. hideMenu and updateForIcon both read it, so neither may be
     * called before the view is created.
     */
    lateinit var editOptionsMenu: ConnectionState

    companion object {
        @JvmStatic
        fun hideMenu(fragment: FgIconEditFragment) {
            val menu = fragment.editOptionsMenu
            menu.root.run {
                // Moves the menu root down by BottomMenuFragment.hiddenOffset plus the value
                // a_2.b(20.0f, 1) yields. updateForIcon animates to the negated sum, so the two
                // calls undo each other. MenuAnimatorListener(menu, 0) is attached here, and
                // updateForIcon clears it.
                animate().setListener(MenuAnimatorListener(menu, 0))
                    .translationY((BottomMenuFragment.hiddenOffset + a_2.b(20.0f, 1).toInt()).toFloat())
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the callback fails here at attach time, not later when
        // the callback is first needed.
        toolbarCallback = context as? FgIconEditToolbarCallback
            ?: throw RuntimeException("Activity must implement FGIconEditToolbarCallback")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = layoutInflater.inflate(2131558546, container, false)
        var missingId = 2131363147
        // missingId holds the top-level ID under check, so the throw at the end names the first
        // one that is absent.
        val toolbarView = ViewLookup.findChildViewById(2131363147, view)
        // Manual view-binding lookup: every required child is checked before the bindings are built
        run lookup@{
            // If the toolbar view itself is absent, the whole block is skipped and the final throw
            // reports missingId, which still holds the toolbar's ID.
            if (toolbarView != null) {
                var toolbarMissingId = 2131362045
                // toolbarMissingId is updated before each lookup. A failure inside the toolbar
                // drops to the throw after this branch, which names that ID.
                val btnBack = ViewLookup.findChildViewById(2131362045, toolbarView) as RelativeLayout?
                if (btnBack != null) {
                    toolbarMissingId = 2131362046
                    if (ViewLookup.findChildViewById(2131362046, toolbarView) as ImageView? != null) {
                        // Only btnBack goes into the toolbar binding; the second toolbar child is
                        // checked for presence but not kept.
                        val toolbarBinding = Y_2(toolbarView as FrameLayout, btnBack)
                        missingId = 2131363148
                        // A missing guideline or menu view reaches return@lookup, which leaves the
                        // run block so that the last throw reports missingId.
                        if (ViewLookup.findChildViewById(2131363148, view) as Guideline? != null) {
                            missingId = 2131363150
                            val menuView = ViewLookup.findChildViewById(2131363150, view)
                            if (menuView != null) {
                                var menuMissingId = 2131362100
                                if (ViewLookup.findChildViewById(2131362100, menuView) as ImageView? != null) {
                                    menuMissingId = 2131362103
                                    if (ViewLookup.findChildViewById(2131362103, menuView) as ImageView? != null) {
                                        menuMissingId = 2131362919
                                        if (ViewLookup.findChildViewById(2131362919, menuView) as CircularSeekBar? != null) {
                                            // The menu view must be a ConstraintLayout, otherwise
                                            // this cast throws ClassCastException.
                                            val menuRoot = menuView as ConstraintLayout
                                            menuMissingId = 2131362934
                                            if (ViewLookup.findChildViewById(2131362934, menuView) as Group? != null) {
                                                menuMissingId = 2131362935
                                                if (ViewLookup.findChildViewById(2131362935, menuView) as CircularSeekBar? != null) {
                                                    menuMissingId = 2131362978
                                                    if (ViewLookup.findChildViewById(2131362978, menuView) as TextView? != null) {
                                                        menuMissingId = 2131362979
                                                        if (ViewLookup.findChildViewById(2131362979, menuView) as TextView? != null) {
                                                            menuMissingId = 2131362982
                                                            if (ViewLookup.findChildViewById(2131362982, menuView) as ConstraintLayout? != null) {
                                                                // The menu binding gets menuRoot twice. The seek
                                                                // bars and text views checked above are not stored;
                                                                // updateForIcon finds them again by ID.
                                                                val menuBinding = FgIconEditMenuBinding(menuRoot, menuRoot)
                                                                binding = DispatchHolder(view as ConstraintLayout, toolbarBinding, menuBinding)
                                                                btnBack.setOnClickListener(ActionClickListener(this, 1))
                                                                val hostContext = context
                                                                // ConnectionState needs a context. Without one,
                                                                // menuSlot is null and the !! below throws
                                                                // NullPointerException, so this method must run
                                                                // while the fragment is attached.
                                                                val menuSlot = if (hostContext != null) {
                                                                    ConnectionState(hostContext, (binding.primary as FgIconEditMenuBinding).root, EditMenuOptions())
                                                                } else {
                                                                    null
                                                                }
                                                                editOptionsMenu = menuSlot!!
                                                                return binding.rootView
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached when any child of the menu view is missing;
                                // menuMissingId holds the ID whose lookup failed.
                                throw NullPointerException(
                                    "Missing required view with ID: " + menuView.resources.getResourceName(menuMissingId)
                                )
                            }
                        }
                        return@lookup
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + toolbarView.resources.getResourceName(toolbarMissingId)
                )
            }
        }
        // Also reached when toolbarView is null, or after return@lookup.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    fun updateForIcon(fgIcon: IconItem) {
        editOptionsMenu.run {
            currentIcon = fgIcon

            // The scale percentage is applied only when it lies within 0..max of the scale bar; a
            // value outside that range leaves the earlier progress in place.
            val scalePercent = fgIcon.getPercent()
            val menuRoot: View = root
            if (scalePercent in 0..menuRoot.findViewById<CircularSeekBar>(2131362935).max) {
                menuRoot.findViewById<CircularSeekBar>(2131362935).progress = scalePercent
            }

            val icon = currentIcon
            if (icon != null) {
                // The !! throws if the icon's view has no such frame.
                val rotationFrame = icon.view.findViewById<View>(2131362553)!!
                // Rotation of -180..180 degrees mapped onto 0..100
                val rotPercent = ((rotationFrame as FrameLayout).rotation / 3.6f + 50).toInt()
                if (rotPercent in 0..menuRoot.findViewById<CircularSeekBar>(2131362919).max) {
                    menuRoot.findViewById<CircularSeekBar>(2131362919).progress = rotPercent
                }
            }

            menuRoot.run {
                // Each call installs new listeners bound to editOptionsMenu, role 0 on the scale
                // bar and role 1 on the rotation bar, replacing any that an earlier call set.
                findViewById<CircularSeekBar>(2131362935).setOnSeekBarChangeListener(SeekBarListener(editOptionsMenu, 0))
                findViewById<CircularSeekBar>(2131362919).setOnSeekBarChangeListener(SeekBarListener(editOptionsMenu, 1))

                // A view reuses one property animator, so without this the listener set by
                // hideMenu would stay attached and also run for this slide-up.
                animate().setListener(null)
                    .translationY((-BottomMenuFragment.hiddenOffset - a_2.b(20.0f, 1).toInt()).toFloat())
            }
        }
    }
}
