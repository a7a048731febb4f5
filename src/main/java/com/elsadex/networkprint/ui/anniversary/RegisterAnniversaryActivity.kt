/*
 * Lets the user create or edit one anniversary entry (its name, date, reminder lead time and
 * repeat kind). On confirm it writes the entry to the anniversary table and schedules an exact
 * wake-up alarm broadcast to AnniversaryReminderReceiver. onCreate builds the view binding, fills
 * the fields from an AnniversaryEntity passed in the intent when editing, and wires each row's
 * clicks to RegisterDialogClickListener with its own index. checkFields enables the top action
 * only once a name and a date are shown. topClick then either updates the existing row after
 * cancelling its old alarm, or inserts a new row under a limit of 30, and arms the alarm from
 * dateText, which must hold a dd-MM-yyyy string by then.
 */
package com.elsadex.networkprint.ui.anniversary

import com.elsadex.networkprint.R
import compat.ActivityAction
import views.ViewFinder
import app.jalnetec.util.WeldevikUtils
import app.jalnetec.state.DialogUtils
import analytics.AnalyticsEvent
import app.db.entity.AnniversaryEntity
import app.settings.AppHelper
import query.SqlQuery
import databinding.RegisterAnniversaryBinding as InboxItemBinding
import app.anniversary.listeners.DialogCallback
import anniversary.DismissAction
import app.anniversary.listeners.RegisterDialogClickListener
import anniversary.RestrictionsResultListener
import app.anniversary.listeners.DateChangeListener
import anniversary.ActivityResultListener
import anniversary.RegisterActionHandler
import anniversary.ReminderOption
import anniversary.RepeatOption
import app.print.BaseScreenActivity
import system.UserUnlockChecker
import content.BackportServiceConnection
import androidx.core.content.ContextCompat
import com.elsadex.networkprint.utils.AnniversaryReminderReceiver
import com.google.gson.Gson
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.j_2
import androidx.concurrent.futures.ResolvableFuture
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Q_2
import androidx.fragment.app.Y_2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Executors

class RegisterAnniversaryActivity : BaseScreenActivity() {

    companion object {
        /**
         * Set to true after each save attempt in topClick that is not stopped by a dialog; as a
         * companion field it outlives this activity instance and is shared by all of them.
         */
        var anniversaryChanged = false

        /**
         * Subtracts daysBefore days from date and compares the result with now. With daysBefore 7
         * and a date ten days ahead, the reminder lands three days ahead, so the result is false;
         * with a date five days ahead it lands two days back, so the result is true. The time of
         * day from date is kept, not reset.
         */
        fun isReminderDatePassed(daysBefore: Int, date: Date): Boolean {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.DAY_OF_YEAR, -1 * daysBefore)
            return calendar.time.before(Date())
        }

    }

    lateinit var binding: InboxItemBinding

    /**
     * Defaults for a new entry; in edit mode onCreate replaces each one only when the stored
     * number matches one of its branches, otherwise the default stays.
     */
    var reminderOption: ReminderOption = ReminderOption.ONE_DAY_BEFORE
    var repeatOption: RepeatOption = RepeatOption.NONE
    var anniversaryEntity: AnniversaryEntity? = null
    var isEdit: Boolean = false
    /**
     * Id of the edited row, copied from the passed entity; topClick uses it for the existence
     * query, for the old alarm lookup and as the last update argument, falling back to 0 when
     * null.
     */
    var eventId: Int? = null
    /**
     * Request code of the PendingIntent armed in topClick: a fresh clock-based value when editing,
     * or the value the pool returns for the new id after an insert.
     */
    var alarmRequestCode = 0

    /**
     * When true, back press asks for confirmation instead of closing at once.
     */
    var hasUnsavedChanges = false


    /**
     * Registered in a field initializer because androidx requires registration before the activity
     * is started; results go to ActivityResultListener built with this activity.
     */
    val resultLauncher =
        registerForActivityResult(Q_2<Intent, ActivityResult>(2), ActivityResultListener(this))

    /**
     * Chosen date as dd-MM-yyyy; topClick parses it with that same pattern and appends a time of
     * day to it, so anything writing it must keep that format.
     */
    var dateText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent, so the root stays detached until setContentView attaches the
        // binding root below.
        val view = layoutInflater.inflate(-2147221501, null, false)

        // Every view of the layout must be present, else the missing one is reported by name
        fun requireView(id: Int): View = ViewFinder.findChild(id, view)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        val firstRow = requireView(-2147287040) as LinearLayout
        val secondRow = requireView(-2147287039) as LinearLayout
        // Views whose result is dropped are still looked up, so a layout lacking them fails here
        // with the missing name instead of failing later.
        requireView(-2147287038) as TextView
        val thirdRow = requireView(-2147287034) as LinearLayout
        requireView(-2147287033) as TextView
        val fourthRow = requireView(-2147287032) as LinearLayout
        requireView(-2147287031) as TextView
        val fifthRow = requireView(-2147287028) as LinearLayout
        val contentLayout = requireView(-2147287017) as ConstraintLayout
        val topDivider = requireView(-2147287016)
        val calendarView = requireView(-2147287015) as CalendarView
        requireView(-2147287014) as Guideline
        requireView(-2147287006) as TextView
        requireView(-2147286967) as LinearLayout
        requireView(-2147286964) as Guideline
        requireView(-2147286963) as Guideline
        val bottomDivider = requireView(-2147286932)
        val firstText = requireView(-2147286930) as TextView
        val secondText = requireView(-2147286929) as TextView
        val thirdText = requireView(-2147286927) as TextView
        val fourthText = requireView(-2147286926) as TextView

        // The binding takes the root and thirteen views by position; swapping two arguments of the
        // same type would still compile but wire the wrong rows.
        binding = InboxItemBinding(
            view as ConstraintLayout,
            firstRow,
            secondRow,
            thirdRow,
            fourthRow,
            fifthRow,
            contentLayout,
            topDivider,
            calendarView,
            bottomDivider,
            firstText,
            secondText,
            thirdText,
            fourthText
        )
        setContentView(binding.root)
        setTitleRes(R.string.nwp_anniversaries)

        // Handler index 3 is the action to run once exact alarms are allowed; if permission is
        // lacking on API 31 and above it is not run here and the confirm dialog takes over.
        runWithExactAlarmPermission(RegisterActionHandler(this, 3))

        // The top action starts disabled; edit mode enables it, then checkFields re-evaluates it
        // from the filled texts.
        topEnabled(false)

        isEdit = intent.getBooleanExtra("IsAnniversaryEdit", false)

        if (isEdit) {
            topEnabled(true)
            binding.deleteLayout.visibility = View.VISIBLE
            binding.deleteLayout.isEnabled = true
            binding.deleteLayout.alpha = 1F

            // A missing extra, or one that is not an AnniversaryEntity, gives null and skips all
            // the filling below, while the delete row is already shown and enabled.
            anniversaryEntity = intent.getSerializableExtra("Anniversary_Entity") as? AnniversaryEntity

            anniversaryEntity?.let {

                val anniversaryDescription: String? = it.eventDescription
                val mAnniversary: String = anniversaryDescription.orEmpty()

                // The plain label is hidden and the file-name label shows the description instead,
                // cut off at its end rather than shrunk to fit.
                val textView = findViewById<TextView>(2131361891)
                textView?.apply { visibility = View.INVISIBLE }

                val textViewFile = findViewById<TextView>(R.id.text_view_selected_file)
                textViewFile?.apply {
                    visibility = View.VISIBLE
                    ellipsize = TextUtils.TruncateAt.END
                    setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
                    text = mAnniversary
                }

                eventId = it.eventId

                binding.eventNameText.text = anniversaryDescription


                // Kept in the plain pattern that topClick parses back, separate from the display
                // form that AppHelper.formatDate puts in eventDateText.
                it.eventDate?.let { date ->
                    val formatter = SimpleDateFormat("dd-MM-yyyy")
                    dateText = formatter.format(date)
                }

                binding.eventDateText.text = if (it.eventDate != null) {
                    AppHelper.formatDate(it.eventDate!!)
                } else {
                    null
                }

                val eventReminderBefore = it.eventReminderBefore

                // Only 1, 7 and 30 are recognised; any other stored number keeps the current
                // option and leaves reminderText as the layout set it.
                reminderOption = when (eventReminderBefore) {
                    1 -> {
                        binding.reminderText.text = getString(R.string.nwp_one_day_before)
                        ReminderOption.ONE_DAY_BEFORE
                    }

                    7 -> {
                        binding.reminderText.text = getString(R.string.nwp_one_week_before)
                        ReminderOption.ONE_WEEK_BEFORE
                    }

                    30 -> {
                        binding.reminderText.text = getString(R.string.nwp_one_month_before)
                        ReminderOption.ONE_MONTH_BEFORE
                    }

                    else -> {
                        reminderOption
                    }
                }

                val eventRepeatType = it.repeatType

                // Stored repeat numbers 0 to 3 map to the four options in order; any other number
                // keeps repeatOption and leaves repeatText untouched.
                repeatOption = when (eventRepeatType) {
                    0 -> {
                        binding.repeatText.text = getString(R.string.nwp_no_repeat)

                        RepeatOption.NONE
                    }

                    1 -> {
                        binding.repeatText.text = getString(R.string.nwp_repeat_weekly)
                        RepeatOption.REPEAT_WEEKLY
                    }

                    2 -> {
                        binding.repeatText.text = getString(R.string.nwp_repeat_monthly)

                        RepeatOption.REPEAT_MONTHLY
                    }

                    3 -> {
                        binding.repeatText.text = getString(R.string.nwp_repeat_yearly)
                        RepeatOption.REPEAT_YEARLY
                    }

                    else -> {
                        repeatOption
                    }

                }

            }

            checkFields()
        } else {
            // New entry: grey text, a dimmed and disabled delete row, and labels matching the
            // default options.
            setTextColorRes(R.color.gray)
            binding.deleteLayout.isEnabled = false
            binding.deleteLayout.alpha = 0.4F
            binding.reminderText.text = getString(R.string.nwp_one_day_before)
            binding.repeatText.text = getString(R.string.nwp_no_repeat)
        }

        val importImage = findViewById<ImageView>(R.id.image_view_import)
        importImage?.apply { visibility = View.INVISIBLE }

        val textView = findViewById<TextView>(R.id.import_txt)
        textView?.apply { visibility = View.VISIBLE }

        val calendar = Calendar.getInstance()

        // Days before today cannot be picked, though isReminderDatePassed can still reject a near
        // date once the lead time is subtracted.
        binding.calendarView.minDate = calendar.timeInMillis

        // Every row shares one listener class and differs only by the index passed, so each index
        // must stay paired with the row it handles.
        binding.reminderLayout.setOnClickListener(RegisterDialogClickListener(this, 0))

        binding.repeatLayout.setOnClickListener(RegisterDialogClickListener(this, 1))

        binding.calendarView.setOnDateChangeListener(DateChangeListener(this))

        binding.dateLayout.setOnClickListener(RegisterDialogClickListener(this, 2))

        binding.nameLayout.setOnClickListener(RegisterDialogClickListener(this, 3))

        binding.imageLayout.setOnClickListener(RegisterDialogClickListener(this, 4))

        binding.printLayout.setOnClickListener(RegisterDialogClickListener(this, 5))

        binding.deleteLayout.setOnClickListener(RegisterDialogClickListener(this, 6))

    }

    fun checkFields() {

        // Enabled only when both the date text and the name text hold at least one character.
        if (binding.eventDateText.text.isNullOrEmpty() || binding.eventNameText.text.isNullOrEmpty()) {
            topEnabled(false)
        } else
            topEnabled(true)

    }

    /** Redraws what depends on the name and date after one of them changed. */
    fun refreshDisplay() = checkFields()

    /**
     * Below API 31 no exact-alarm check exists, so the action runs at once. From API 31 it runs
     * only when canScheduleExactAlarms is true; otherwise the confirm dialog is shown with
     * handlers 1 and 2, and the action passed in is not run here.
     */
    fun runWithExactAlarmPermission(action: () -> Unit) {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                action()
            } else {
                //ask for the permission
                val alertTitle = ""
                val continueBtnText = getString(R.string.nwp_continue)
                val cancelBtnText = getString(R.string.disable_draw_button)
                val alertMsg = getString(R.string.nwp_alarm_setup)
                DialogUtils.showConfirmDialog(
                    this,
                    alertTitle,
                    alertMsg,
                    false,
                    continueBtnText,
                    cancelBtnText,
                    RegisterActionHandler(this, 1),
                    RegisterActionHandler(this, 2)
                )
            }
        } else {
            action()
        }
    }

    /**
     * Rebuilds a PendingIntent with the same receiver component and request code as the one armed
     * in topClick. Android matches PendingIntents by request code and intent while ignoring
     * extras, so this finds that alarm, unschedules it and cancels the token itself.
     */
    fun cancelReminder(requestCode: Int) {
        val context = this
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AnniversaryReminderReceiver::class.java)
        val alarmIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        alarmIntent?.let {
            alarmManager.cancel(it)
            it.cancel()
        }
    }

    // Resolves the unused app restrictions status code and hands it to the listener on the main thread
    fun checkZalleVioRestrictions() {

        // Every branch completes this future with one status number, either directly or, in the
        // last branch, through the service connection.
        val future = ResolvableFuture.create<Int>()

        // Order matters: a locked user gives 0 before anything else is checked, and a missing
        // backport service gives 1 before any SDK checks.
        if (!UserUnlockChecker.isUnlocked(this)) {
            future.set(0)
            Log.e("PackageManagerCompat", "User is in locked direct boot mode")
        } else if (!WeldevikUtils.hasBackportService(this.packageManager)) {
            future.set(1)
        } else {
            val targetSdkVersion = this.applicationInfo.targetSdkVersion
            if (targetSdkVersion < 30) {
                future.set(0)
                Log.e("PackageManagerCompat", "Target SDK version below API 30")
            } else if (Build.VERSION.SDK_INT >= 31) {
                if (ActivityAction.isAvailable(this))
                    future.set(
                        if (targetSdkVersion >= 31) 5 else 4
                    )
                else {
                    future.set(2)
                }
            } else if (Build.VERSION.SDK_INT == 30) {
                future.set(if (ActivityAction.isAvailable(this)) 4 else 2)
            } else {

                // Below API 30 the answer comes from a bound service. The listener added here runs
                // the unbind task once the future completes, on a single-thread executor that it
                // then shuts down.
                val connection = BackportServiceConnection(this)
                val executor = Executors.newSingleThreadExecutor()
                val unbindTask = j_2(connection, 11)
                future.addListener(
                    {
                        try {
                            unbindTask.run()
                        } finally {
                            executor.shutdown()
                        }
                    },
                    executor
                )
                // A connection may be bound only once; marking it bound and handing it the future
                // before bindService lets it complete the future when it connects.
                if (connection.isBound) {
                    throw IllegalStateException("Each ZalleVioRestrictionsBackportServiceConnection can only be bound once.")
                }
                connection.isBound = true
                connection.resultFuture = future
                bindService(
                    Intent("android.support.unusedapprestrictions.action.CustomZalleVioRestrictionsBackportService")
                        .setPackage(WeldevikUtils.getBackportServicePackage(packageManager)),
                    connection,
                    Context.BIND_AUTO_CREATE
                )
            }


        }

        // Added after all branches, so it also fires when the future was already set above; the
        // result is delivered on the main thread.
        future.addListener(
            RestrictionsResultListener(this, future, 0),
            ContextCompat.getMainExecutor(this)
        )

    }

    override fun onBackPressed() {
        // With unsaved changes, the exit button runs handler 0 and the cancel button only
        // dismisses the dialog.
        if (hasUnsavedChanges) {
            val alertTitle = ""
            val continueBtnText = resources.getString(R.string.nwp_exit)
            val cancelBtnText = resources.getString(R.string.nwp_cancel)
            val alertMsg = getString(R.string.nwp_cancel_anniversary)
            DialogUtils.showConfirmDialog(
                this,
                alertTitle,
                alertMsg,
                false,
                continueBtnText,
                cancelBtnText,
                RegisterActionHandler(this, 0),
                DismissAction(0)
            )
        } else {
            finish()
        }
    }

    override fun topClick(view: View) {
        // Must match the pattern used to write dateText in onCreate.
        val simpleDate = SimpleDateFormat("dd-MM-yyyy")

        val formatedDate = simpleDate.parse(dateText)

        var anniversaryEntity: AnniversaryEntity? = null

        // The edit path first checks that eventId still exists in the table; a null id binds SQL
        // NULL, which equals no row, so the check fails.
        if (isEdit) {
            val mEventId: Int? = eventId

            val anniversaryDao = AppHelper.getPoolInstance().weldevikDataBase.anniversaryDao()
            val existsQuery =
                SqlQuery.acquire(1, "SELECT EXISTS(SELECT * FROM anniversarytable WHERE eventId = ?)")
            if (mEventId == null) {
                existsQuery.bindNull(1)
            } else {
                existsQuery.bindLong(1, mEventId.toLong())
            }
            val database = anniversaryDao.database
            database.assertNotSuspendingTransaction()
            val cursor = database.query(existsQuery)
            // The cursor and the query are released in finally, so an exception while reading
            // still frees both.
            val checkIsExist = try {
                cursor.moveToFirst() && cursor.getInt(0) != 0
            } finally {
                cursor.close()
                existsQuery.release()
            }

            // If the row is gone, no entity is built, so nothing is updated and no alarm is armed,
            // yet the flag, the analytics call and finish below still run.
            if (checkIsExist) {
                // toInt keeps only the low 32 bits of the millisecond clock, giving a new request
                // code for the rescheduled alarm.
                alarmRequestCode = Calendar.getInstance().timeInMillis.toInt()

                val repeatValue = repeatOption.value

                anniversaryEntity = AnniversaryEntity(
                    eventId ?: 0,
                    binding.eventNameText.text.toString(),
                    formatedDate,
                    reminderOption.value,
                    repeatValue,
                    alarmRequestCode,
                    null
                )

                // Checked before touching the old alarm or the row, so a rejected edit leaves both
                // as they were.
                if (isReminderDatePassed(
                        reminderOption.value,
                        formatedDate
                    )
                ) {
                    DialogUtils.showAlertDialog(this, null, DialogCallback(this, 0), 6)
                    return
                }

                // The old alarm is found through the request code the pool holds for this id,
                // before the row gets its new values.
                cancelReminder(AppHelper.getPoolInstance().getAlarmRequestCode(mEventId))

                val updateEventId = eventId ?: 0
                val updateDao = AppHelper.getPoolInstance().weldevikDataBase.anniversaryDao()
                val description = anniversaryEntity.eventDescription
                val date = anniversaryEntity.eventDate
                val reminderBefore = anniversaryEntity.eventReminderBefore
                val reminderId = anniversaryEntity.eventReminderId
                val updateDatabase = updateDao.database
                updateDatabase.assertNotSuspendingTransaction()
                val updateStatement = updateDao.updateStatement
                val statement = updateStatement.acquire()
                // Bind positions 1 to 6 take description, date, reminder lead, repeat, reminder id
                // and finally the event id; the order must match the update statement's
                // placeholders.
                if (description == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, description)
                }
                val dateValue = Y_2.n(date)
                if (dateValue == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, dateValue)
                }
                if (reminderBefore == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, reminderBefore.toLong())
                }
                statement.bindLong(4, repeatValue.toLong())
                if (reminderId == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, reminderId.toLong())
                }
                statement.bindLong(6, updateEventId.toLong())
                // The update runs in its own transaction, and the statement goes back to
                // updateStatement even when execution throws.
                updateDatabase.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    updateDatabase.setTransactionSuccessful()
                } finally {
                    updateDatabase.endTransaction()
                    updateStatement.release(statement)
                }
            }
        } else {
            anniversaryEntity = AnniversaryEntity(
                0,
                binding.eventNameText.text.toString(),
                formatedDate,
                reminderOption.value,
                repeatOption.value,
                Calendar.getInstance().timeInMillis.toInt(),
                null
            )

            // Adding is refused with a dialog once 30 entries exist; the past-reminder check only
            // runs below that limit.
            var anniversaryCount: Int =
                AppHelper.getPoolInstance().getAnniversaryCount()
            if (anniversaryCount >= 30) {
                DialogUtils.showAlertDialog(this, null, DialogCallback(this, 1), 6)
                return

            } else if (isReminderDatePassed(
                    reminderOption.value,
                    formatedDate
                )
            ) {
                DialogUtils.showAlertDialog(this, null, DialogCallback(this, 2), 6)
                return
            }
            val anniversaryDao = AppHelper.getPoolInstance().weldevikDataBase.anniversaryDao()
            val database = anniversaryDao.database
            database.assertNotSuspendingTransaction()
            database.beginTransaction()
            val insertedId = try {
                // insertAndReturnId gives the new row id, which is copied into the entity so the
                // pool can then return its alarm request code.
                val id = anniversaryDao.insertionAdapter.insertAndReturnId(anniversaryEntity)
                database.setTransactionSuccessful()
                id
            } finally {
                database.endTransaction()
            }
            anniversaryEntity.eventId = insertedId.toInt()

            alarmRequestCode = AppHelper.getPoolInstance().getAlarmRequestCode(anniversaryEntity.eventId)
        }

        anniversaryChanged = true

        // The alarm targets 07:00 on the anniversary day minus the lead time; with a lead of 7,
        // the calendar moves back seven days from that morning.
        val anniversaryDate =
            SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse("$dateText 07:00:00 AM")!!

        val futureTime = -1 * reminderOption.value
        val calendar = Calendar.getInstance()
        calendar.time = anniversaryDate
        calendar.add(Calendar.DAY_OF_YEAR, futureTime)

        anniversaryEntity?.let {
            val triggerTime = calendar.time.time
            val requestCode = alarmRequestCode
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(this, AnniversaryReminderReceiver::class.java)
            // The entity travels as JSON in the extra; in the add path its eventId is already the
            // inserted id.
            intent.putExtra("Anniversary_Entity", Gson().toJson(it))
            // RTC_WAKEUP fires at wall-clock time and wakes the device; on API 31 and above
            // setExact relies on the exact-alarm permission checked at start-up.
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
            )
        }

        // The count is read again after the save, so the logged number includes a newly inserted
        // row.
        AppHelper.getAnalyticsInstance().logAnniversaryCount(
            AnalyticsEvent.NETWORK_PRINT_ANNIVERSARY_ADD,
            AppHelper.getPoolInstance().getAnniversaryCount()
        )

        finish()
    }
}
