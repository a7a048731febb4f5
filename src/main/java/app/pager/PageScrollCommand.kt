package app.pager

import android.view.View
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.viewpager2.widget.ViewPager2
import app.dispatch.ComponentHelper

/**
 * Accessibility page action of a ViewPager2 (held by a ComponentHelper of kind 9): kind 0 goes to
 * the next page, any other kind to the previous one, while user input is enabled.
 */
class PageScrollCommand(private val owner: ComponentHelper, private val kind: Int) : AccessibilityViewCommand {

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val viewPager = owner.holder as ViewPager2
        val target = if (kind == 0) viewPager.currentItem + 1 else viewPager.currentItem - 1
        if (viewPager.isUserInputEnabled) {
            viewPager.setCurrentItem(target, true)
        }
        return true
    }
}
