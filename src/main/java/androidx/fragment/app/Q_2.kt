package androidx.fragment.app

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * The app's merged result contract: kind 1 requests several permissions (String[] in, map of
 * permission to grant out), kind 2 starts an activity for its result (Intent in, ActivityResult
 * out).
 */
@Suppress("UNCHECKED_CAST")
class Q_2<I, O>(private val kind: Int) : ActivityResultContract<I, O>() {

    private val contract: ActivityResultContract<Any?, Any?> = when (kind) {
        1 -> ActivityResultContracts.RequestMultiplePermissions()
        2 -> ActivityResultContracts.StartActivityForResult()
        else -> throw IllegalArgumentException("Q_2 kind $kind")
    } as ActivityResultContract<Any?, Any?>

    override fun createIntent(context: Context, input: I): Intent = contract.createIntent(context, input)

    override fun parseResult(resultCode: Int, intent: Intent?): O = contract.parseResult(resultCode, intent) as O

    override fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? =
        contract.getSynchronousResult(context, input) as SynchronousResult<O>?
}
