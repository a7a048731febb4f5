/*
 * Asks for runtime permissions and reports the outcome through the ActionLambda held in the
 * holder's first slot. If every permission is already granted, the lambda gets true at once. If a
 * denied permission needs a rationale, a_2.w is called with the host activity and a marker is
 * stored under code 1001. The next call that finds this marker launches the request for all
 * permissions directly and clears it.
 */
package app.permission

import android.content.pm.PackageManager
import android.support.v4.media.a_2
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.Q_2
import app.ar.actions.ActionLambda
import base.HostActivity
import compat.ColorCompat
import app.dispatch.DispatchHolder2
import app.imageeditor.ui.ActionCallbackDispatcher
import com.google.firebase.inappmessaging.internal.p_2

abstract class PermissionFragment : Fragment() {

    /**
     * registerForActivityResult has to be called before the fragment is started, so the launcher
     * is created in a property initializer.
     */
    val launcher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        Q_2(1),
        p_2(this, 5)
    )

    val pendingResults = mutableMapOf<Int, Boolean>()

    var requestCode = 0
    var callback: DispatchHolder2? = null

    fun askPermissions(holder: DispatchHolder2, vararg permissions: String) {
        requestCode = 1001
        callback = holder

        if (pendingResults[1001] != null) {
            launcher.launch(arrayOf(*permissions))
            pendingResults.remove(requestCode)
            return
        }

        val deniedPermissions = permissions.filter {
            ColorCompat.checkSelfPermission(
                requireActivity(),
                it
            ) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()

        val onResult = holder.first as ActionLambda?

        when {
            deniedPermissions.isNotEmpty() -> {

                deniedPermissions.forEach {
                    if (shouldShowRequestPermissionRationale(it)) {
                        pendingResults.put(requestCode, true)
                        a_2.w(
                            holder.second as HostActivity?,
                            arrayOf(*permissions),
                            ActionCallbackDispatcher(onResult, 13)
                        )
                        return
                    }
                }
                // Without a rationale only the denied permissions are requested, while the
                // rationale path passes the full list.
                launcher.launch(deniedPermissions)
            }

            else -> {
                // onResult must be non-null here, otherwise !! throws NullPointerException.
                onResult!!.invoke(true)
            }
        }
    }


}
