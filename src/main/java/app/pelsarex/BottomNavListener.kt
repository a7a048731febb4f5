/*
 * Reacts to bottom-navigation selections in WideFontgenicActivity by recolouring the stamp edit
 * view, setting a numeric mode on the activity's stampEditModel and swapping the fragment held in
 * the editPanel container. Each of the first three menu branches replaces whatever fragment
 * carries the EDIT_CONTROL tag, and that shared tag is how a later branch finds the current
 * fragment and swaps or removes it. The activity's currentEditMode is set to the same number
 * passed to setMode, so the two stay in step. As a confirm listener, it clears FLAG_NOT_TOUCHABLE
 * in both onConfirm and onCancel, so the window accepts touches again whichever answer is given.
 */
package app.pelsarex

import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import compat.ColorCompat
import jp.co.elsadex.fontgenic.R
import jp.co.elsadex.fontgenic.views.StampEditView
import jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity
import confirm.ConfirmListener
import navigation.DeleteNavigation

class BottomNavListener(private val myContext: WideFontgenicActivity) :
    BottomNavigationView.OnNavigationItemSelectedListener, ConfirmListener {
   /**
    * Touch input is restored before the collection screen is loaded with DeleteNavigation.DELETE.
    */
   override fun onConfirm() {
        myContext.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        myContext.loadCollectionScreen(DeleteNavigation.DELETE)
    }

    /**
     * Cancelling only restores touch input and changes nothing else.
     */
    override fun onCancel() {
       myContext.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Returns true for the four handled menu ids so the navigation view marks the item as
     * selected; any other id falls through to false and the selection is rejected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
            val id = item.itemId
            when (id) {
                R.id.menuSketch -> {
                    // Making the item checkable lets the bottom bar show it as the checked entry.
                    item.isCheckable = true
                    myContext.findViewById<View>(R.id.stampEditview).setBackgroundColor(
                        ColorCompat.getColor(
                            myContext,
                            R.color.colorBackgroundSketch
                        )
                    )
                    // The model can be null here; the check then skips only the mode change, and
                    // the fragment swap below still runs.
                    if (myContext.stampEditModel != null) {
                        myContext.stampEditModel?.setMode(1)
                    }
                    val stampModel = myContext.stampEditModel
                    // The fragment receives the model, possibly null, as its settings, and a
                    // non-null model gets the fragment back as seekBarHost, so each side holds a
                    // reference to the other.
                    myContext.denoiseFragment.settings = stampModel
                    if (stampModel != null) {
                        stampModel.seekBarHost = myContext.denoiseFragment
                    }
                    val fragmentManager = myContext.supportFragmentManager
                    val fragmentTransaction =
                        fragmentManager.beginTransaction()
                    // Replacing under the shared EDIT_CONTROL tag swaps out whichever edit
                    // fragment was shown before; commit is asynchronous, so the swap is applied
                    // after this method returns.
                    fragmentTransaction.replace(
                        R.id.editPanel,
                        myContext.denoiseFragment,
                        "EDIT_CONTROL"
                    )
                    fragmentTransaction.commit()
                    // Recorded on the activity to match the mode just given to the model.
                    myContext.currentEditMode = 1
                    return true
                }

                R.id.menuEraser -> {
                    item.isCheckable = true
                    (myContext.findViewById<View>(R.id.stampEditview) as StampEditView).setBackgroundColor(
                        ColorCompat.getColor(
                            myContext,
                            R.color.colorBackgroundEraser
                        )
                    )
                    if (myContext.stampEditModel != null) {
                        myContext.stampEditModel?.setMode(2)
                    }
                    // Only the fragment receives the model here; unlike the first branch, no host
                    // reference is set back on the model.
                    myContext.eraserFragment.settings = myContext.stampEditModel
                    val fragmentManager = myContext.supportFragmentManager
                    val fragmentTransaction =
                        fragmentManager.beginTransaction()
                    fragmentTransaction.replace(
                        R.id.editPanel,
                        myContext.eraserFragment,
                        "EDIT_CONTROL"
                    )
                    fragmentTransaction.commit()
                    myContext.currentEditMode = 2
                    return true
                }

                // This branch uses the same background colour as the first branch, not the eraser
                // colour.
                R.id.menuDelete -> {
                    item.isCheckable = true
                    myContext.findViewById<View>(R.id.stampEditview).setBackgroundColor(
                        ColorCompat.getColor(
                            myContext,
                            R.color.colorBackgroundSketch
                        )
                    )
                    if (myContext.stampEditModel != null) {
                        myContext.stampEditModel?.setMode(3)
                    }
                    myContext.currentEditMode = 3
                    val stampModel = myContext.stampEditModel
                    myContext.colorFragment.settings = stampModel
                    if (stampModel != null) {
                        // Registered as optionsHost rather than seekBarHost.
                        stampModel.optionsHost = myContext.colorFragment
                    }
                    val fragmentManager = myContext.supportFragmentManager
                    val fragmentTransaction =
                        fragmentManager.beginTransaction()
                    fragmentTransaction.replace(
                        R.id.editPanel,
                        myContext.colorFragment,
                        "EDIT_CONTROL"
                    )
                    fragmentTransaction.commit()
                    myContext.currentEditMode = 3
                    return true
                }

                R.id.menuDelete1 -> {
                    item.isCheckable = true
                    myContext.findViewById<View>(R.id.stampEditview).setBackgroundColor(
                        ColorCompat.getColor(
                            myContext,
                            R.color.colorBackgroundSketch
                        )
                    )
                    if (myContext.stampEditModel != null) {
                        myContext.stampEditModel?.setMode(4)
                    }
                    // No fragment is added for this mode; the current EDIT_CONTROL fragment, if
                    // any, is removed so the panel is left empty, and when nothing carries the tag
                    // no transaction is begun.
                    val currentFragment: Fragment? = myContext.supportFragmentManager.findFragmentByTag(
                        "EDIT_CONTROL")
                    if (currentFragment != null) {
                        val fragmentManager = myContext.supportFragmentManager
                        val fragmentTransaction =
                            fragmentManager.beginTransaction()
                        fragmentTransaction.remove(currentFragment)
                        fragmentTransaction.commit()
                    }
                    myContext.currentEditMode = 4
                    return true
                }
            }
            return false
        }
    }
