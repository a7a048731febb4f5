package anniversary

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity

/** Back from the exact-alarm setting: checked again, going on only if now allowed. */
class ActivityResultListener(private val activity: RegisterAnniversaryActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        activity.runWithExactAlarmPermission(RegisterActionHandler(activity, 3))
    }
}
