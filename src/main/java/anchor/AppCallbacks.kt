/*
 * A single class implements several callback interfaces: Runnable, the ViewModel factory, the
 * profile-installer diagnostics callback, the RxJava Function, Action, Consumer and Predicate
 * types, a Glide pool factory and the menu presenter callback. The constructor's kind value is the
 * only instance state, and apply, accept, the profile-installer callbacks and toString branch on
 * it. The companion helpers stand alone. adjustViewLayout grows, re-centres and rotates a view,
 * and tells the IconLayoutManager held by TouchGestureHandler.sCurrentCallback before and after
 * relayout. openTopScreen starts TopScreenActivity with a redirect URL extra.
 */
package anchor

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.util.Log
import android.view.GestureDetector
import android.view.View
import android.view.ViewConfiguration

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.Runnable
import app.animation.AnimationHelper
import app.gesture.SwitchDispatcher
import app.gesture2.TouchGestureHandler
import app.overlay.IconLayoutManager
import app.print.BaseScreenActivity
import app.settings.AppHelper
import app.textedit.layout.MultiGestureListener
import holder.ValueHolder
import app.gesture2.util.LayoutParamsInfo

import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.google.firebase.inappmessaging.internal.InstallationIdResult
import com.google.firebase.installations.InstallationTokenResult

import io.reactivex.exceptions.OnErrorNotImplementedException

import java.io.Serializable

import androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback as k_2

import O0.b_2

import com.bumptech.glide.util.pool.FactoryPools

/** Shared callback implementation; [kind] selects which behaviour an instance provides. */
open class AppCallbacks(val kind: Int) : Runnable, ViewModelProvider.Factory, k_2, io.reactivex.functions.Function<Any?, Any?>, io.reactivex.functions.Action, io.reactivex.functions.Consumer<Any?>, io.reactivex.functions.Predicate<Any?>, FactoryPools.Factory<Any>, MenuPresenter.Callback {

    /**
     * Fixes kind at 6 and builds a GestureDetector whose MultiGestureListener receives this
     * instance and the value 3.
     */
    constructor(context: Context, viewConfiguration: SwitchDispatcher) : this(6) {
        val viewConfiguration1 = ViewConfiguration.get(context)
        viewConfiguration1.getScaledTouchSlop()
        GestureDetector(context, MultiGestureListener(this, 3))
    }

    /**
     * Fixes kind at 11, the only kind for which apply combines its input into an
     * InstallationIdResult.
     */
    constructor(holder: ValueHolder) : this(11)

    /**
     * Reads the signatures from the package info fetched with GET_SIGNATURES;
     * NameNotFoundException propagates when the package is not installed.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    private fun handleData(any: Any?) = Unit

    private fun clearState() = Unit

    private fun handleResult(i: Int, serializable: Serializable?) = Unit

    private fun handleEvent(any: Any?) = Unit

    /**
     * For kind 11 the input must be an array of exactly two elements, an installation id string
     * and a token result; for example, a three-element array throws "Array of size 2 expected but
     * got 3". Every other kind returns the input unchanged.
     */
    override fun apply(progress: Any): Any? {
        return when (kind) {
            11 -> {
                val items = progress as Array<Any?>
                if (items.size != 2) {
                    throw IllegalArgumentException("Array of size 2 expected but got ${items.size}")
                }
                InstallationIdResult.create(items[0] as String?, items[1] as InstallationTokenResult?)
            }
            else -> progress
        }
    }

    /**
     * As a Predicate this accepts every item, whatever it is.
     */
    override fun test(`object`: Any): Boolean {
        return true
    }

    /**
     * Returns false for every input, including null and an empty sequence.
     */
    open fun isEmptySequence(charSequence: CharSequence?): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun adjustViewLayout(view: View?, layoutParamsInfo: LayoutParamsInfo, baseScreenActivity: BaseScreenActivity) {
            val sCurrentCallback = TouchGestureHandler.sCurrentCallback
            if (view != null) {
                val x = AnimationHelper.toPixelSize(layoutParamsInfo.margin)
                val height = view.getMeasuredHeight() + x
                val width = view.getMeasuredWidth() + x
                // The padding is counted on both sides, so a padding of 8px gives 16; the product
                // is truncated to Int.
                val round = (baseScreenActivity.getResources().getDimension(R.dimen.menu_icon_padding) * 2).toInt()
                val n = IconLayoutManager.minSizePx + round
                // Width must fall between minSizePx plus padding and maxSizePx plus padding, while
                // height has only the lower bound. For example, with a padding sum of 16 and
                // minSizePx 40, a 50px-wide view is left at its old size.
                if (width <= round + IconLayoutManager.maxSizePx && n <= width && height >= n) {
                    view.getLayoutParams().height = height
                    view.getLayoutParams().width = width
                    val sCurrentCallback2 = TouchGestureHandler.sCurrentCallback
                    // The pivot moves to the centre of the new size, so rotation turns about the
                    // middle; it is written only when it differs.
                    val f = view.getLayoutParams().width / 2.0f
                    val f2 = view.getLayoutParams().height / 2.0f
                    if (view.getPivotX() != f || view.getPivotY() != f2) {
                        view.setPivotX(f)
                        view.setPivotY(f2)
                    }
                }
                // Wraps the summed angle once into -180..180, for example 170 + 30 = 200 becomes
                // -160 and -190 becomes 170. A sum beyond ±540 would stay out of range after one
                // wrap.
                var rotation = view.getRotation() + layoutParamsInfo.rotation
                rotation = if (rotation > 180.0f) {
                    rotation - 360.0f
                } else if (rotation < -180.0f) {
                    rotation + 360.0f
                } else {
                    rotation
                }
                view.setRotation(rotation)
                // beforeResize and afterResize bracket requestLayout; target must be an
                // IconLayoutManager and extra a View, or the casts throw.
                val transform = TouchGestureHandler.sCurrentCallback
                if (transform != null) {
                    (transform.target as IconLayoutManager).sizeListener.beforeResize(transform.extra as View)
                }
                view.requestLayout()
                val sCurrentCallback3 = TouchGestureHandler.sCurrentCallback
                if (sCurrentCallback3 != null) {
                    (sCurrentCallback3.target as IconLayoutManager).sizeListener.afterResize(sCurrentCallback3.extra as View)
                }
            }
        }

        @JvmStatic
        fun openTopScreen(context: Context, uri: Uri?) {
            // setFlags replaces any earlier flags before CLEAR_TASK and CLEAR_TOP are added, so
            // the new task starts cleared.
            val intent = Intent(context, TopScreenActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Kotlin's toString on a null Uri gives the text "null", so a null uri still produces
            // an extra.
            intent.putExtra("pushRedirectUrl", uri.toString())
            context.startActivity(intent)
        }
    }

    /**
     * Each call hands the pool a new, empty ArrayList.
     */
    override fun create(): Any {
        return ArrayList<Any>()
    }

    /**
     * Ignores the requested class and returns a new b_2 cast to T.
     */
    override fun <T : ViewModel> create(kClass: Class<T>): T {
        return b_2() as T
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        return false
    }

    override fun onCloseMenu(menu: MenuBuilder, isNavigationAction: Boolean): Unit {
    }

    override fun run(): Unit {
    }

    /**
     * Kind 13 discards the value. Every other kind casts it to Throwable, so null or a
     * non-Throwable throws here. It then wraps the value in OnErrorNotImplementedException and
     * reports it through AppHelper.
     */
    override fun accept(o: Any?): Unit {
        if (kind == 13) {
        } else {
            val throwable = o as Throwable
            AppHelper.reportUndeliverableError(OnErrorNotImplementedException(throwable))
        }
    }

    /**
     * Kind 17 stays silent. Otherwise codes 6, 7 and 8 are logged as errors with data as the
     * cause, and the rest at debug level; code 9 or an unknown code logs an empty message.
     */
    override fun onResultReceived(code: Int, data: Any?) {
        when (kind) {
            17 -> {
            }
            else -> {
                val message = when (code) {
                    1 -> "RESULT_INSTALL_SUCCESS"
                    2 -> "RESULT_ALREADY_INSTALLED"
                    3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                    4 -> "RESULT_NOT_WRITABLE"
                    5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    7 -> "RESULT_IO_EXCEPTION"
                    8 -> "RESULT_PARSE_EXCEPTION"
                    10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                if (code != 6 && code != 7 && code != 8) {
                    Log.d("ProfileInstaller", message)
                } else {
                    Log.e("ProfileInstaller", message, data as Throwable?)
                }
            }
        }
    }

    /**
     * Outside kind 17, every diagnostic code logs the same compressed-profile message.
     */
    override fun onDiagnosticReceived(code: Int, data: Any?) {
        when (kind) {
            17 -> {
            }
            else -> Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }
    }

    /**
     * Kinds 12, 13 and 14 name the no-op Action, the ignoring Consumer and the pass-through
     * Function; other kinds use the default Object text.
     */
    override fun toString(): String {
        return when (kind) {
            12 -> "EmptyAction"
            13 -> "EmptyConsumer"
            14 -> "IdentityFunction"
            else -> super.toString()
        }
    }
}
