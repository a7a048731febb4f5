/*
 * Shows the stored anniversaries as a sectioned list and opens them for editing. onCreate binds
 * the layout's views into a TemplateItem, remembers the anniversary passed in by a reminder
 * notification, then makes two passes over the past anniversaries before building the list. The
 * first pass hands past entries with repeatType 0 to insertAnniversary; the second moves the other
 * past entries to their rescheduled date with a direct update. refreshList reloads all
 * anniversaries, marks the first entry of each date group with a header text and attaches an
 * InboxAdapter. onResume rebuilds the list only after RegisterAnniversaryActivity raises its
 * anniversaryChanged flag.
 */
package com.elsadex.networkprint.ui.anniversary

import C.p_2
import app.inbox.InboxAdapter
import analytics.WeldevikAnalytics
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Y_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anniversary.listeners.ActionClickListener
import anniversarylist.AnniversaryGroup
import app.anniversary.listeners.DateSelectionListener
import app.print.BaseScreenActivity
import com.elsadex.instaxsquarelink.R
import com.elsadex.networkprint.ui.inbox.InboxActivity
import databinding.TemplateItem
import app.db.entity.AnniversaryEntity
import app.settings.AppHelper
import java.util.Calendar
import java.util.Date

class AnniversaryListActivity : BaseScreenActivity() {

    companion object {
        private const val DEFAULT_INDEX = 0
    }

    private lateinit var binding: TemplateItem
    private var anniversaryList: ArrayList<AnniversaryEntity>? = null
    private var anniversary: AnniversaryEntity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        // The binding is built from this separately inflated copy, and its root later replaces the
        // content view set just above.
        val view = layoutInflater.inflate(R.layout.activity_message, null, false)
        // Bind the required child views; a missing one aborts with its resource name.
        var missingId = R.id.message_list
        // Each null result ends the nested checks with missingId still naming that view, which the
        // exception at the end reports.
        val messageList = p_2.j<RecyclerView>(R.id.message_list, view)
        if (messageList != null) {
            missingId = R.id.top_view
            val topView = p_2.j<View>(R.id.top_view, view)
            if (topView != null) {
                missingId = R.id.bottom_view
                val bottomView = p_2.j<View>(R.id.bottom_view, view)
                if (bottomView != null) {
                    missingId = R.id.add_anniversary_image
                    val addAnniversaryImage = p_2.j<ImageView>(R.id.add_anniversary_image, view)
                    if (addAnniversaryImage != null) {
                        missingId = R.id.title_text
                        if (p_2.j<TextView>(R.id.title_text, view) != null) {
                            // The layout's root must be a ConstraintLayout, or this cast throws.
                            val root = view as ConstraintLayout
                            binding = TemplateItem(root, messageList, topView, bottomView, addAnniversaryImage)
                            setContentView(root)
                            setStatusBarColorRes(R.color.white)
                            setTitleRes(R.string.anniversary_list)
                            // Only a launch from the reminder notification sets anniversary, and
                            // that intent must also carry the entity, since the cast rejects a
                            // missing extra; its eventId is later handed to the adapter.
                            if (intent.getBooleanExtra("is_from_anniversary_notification", false)) {
                                anniversary = intent.getSerializableExtra("Anniversary_Entity") as AnniversaryEntity
                                WeldevikAnalytics.lazyInstance.pushClickEvent(
                                    "notification",
                                    "network_print_anniversary_reminder",
                                    this,
                                )
                            }
                            // A past entry is one whose date lies before now and is not today, so
                            // an entry dated earlier today is skipped; entries with a null date or
                            // null repeatType are skipped in this pass.
                            val allAnniversaryList = AppHelper.poolInstance.allAnniversaries
                            for (position in allAnniversaryList.indices) {
                                val dateTimeOne = allAnniversaryList[position].eventDate
                                if (dateTimeOne != null && !DateUtils.isToday(dateTimeOne.time) && dateTimeOne.before(Date())) {
                                    val repeatType = allAnniversaryList[position].repeatType
                                    if (repeatType != null && repeatType.toInt() == 0) {
                                        AppHelper.poolInstance.insertAnniversary(
                                            allAnniversaryList[position],
                                        )
                                    }
                                }
                            }
                            // Reloaded so this pass sees anything the first pass wrote.
                            val allAnniversary = AppHelper.poolInstance.allAnniversaries
                            for (pos in 0 until allAnniversary.size) {
                                val dateTime = allAnniversary[pos].eventDate
                                if (dateTime != null && !DateUtils.isToday(dateTime.time) && dateTime.before(Date())) {
                                    val repeatType = allAnniversary[pos].repeatType
                                    // Takes exactly the past entries the first pass left alone: a
                                    // null repeatType or any value other than 0.
                                    if (repeatType == null || repeatType.toInt() != 0) {
                                        val repository = AppHelper.poolInstance
                                        val rescheduledDate = allAnniversary[pos].eventRescheduledDate
                                        val eventId = allAnniversary[pos].eventId
                                        // Moves the past anniversary to its rescheduled date in one transaction.
                                        val anniversaryDao = repository.weldevikDataBase.anniversaryDao()
                                        val database = anniversaryDao.database
                                        // This check throws if the code is running inside a
                                        // suspending Room transaction.
                                        database.assertNotSuspendingTransaction()
                                        val updateStatement = anniversaryDao.updateDateStatement
                                        // The acquired statement must be released, which the
                                        // finally block does even when the update throws.
                                        val statement = updateStatement.acquire()
                                        val dateText = Y_2.n(rescheduledDate)
                                        // If that call returns null, the date column is bound to
                                        // SQL NULL instead of text.
                                        if (dateText == null) {
                                            statement.bindNull(1)
                                        } else {
                                            statement.bindString(1, dateText)
                                        }
                                        // Parameter 1 is the new date and parameter 2 the eventId
                                        // that selects the row.
                                        statement.bindLong(2, eventId.toLong())
                                        database.beginTransaction()
                                        try {
                                            statement.executeUpdateDelete()
                                            // The update is committed only if this line runs; if
                                            // executeUpdateDelete throws, endTransaction rolls it
                                            // back.
                                            database.setTransactionSuccessful()
                                        } finally {
                                            database.endTransaction()
                                            updateStatement.release(statement)
                                        }
                                    }
                                }
                            }
                            refreshList()
                            binding.addAnniversaryImage.setOnClickListener(
                                ActionClickListener(
                                    this@AnniversaryListActivity,
                                    DEFAULT_INDEX,
                                ),
                            )
                            return
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null; the message names the resource of
        // the first missing view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Rebuilds anniversaryList from the repository and replaces the adapter. A header is added
     * only when the group changes from the previous entry, so sections come out as one per group
     * only if the entries arrive already grouped in that order.
     */
    private fun refreshList() {
        anniversaryList = AppHelper.poolInstance.allAnniversaries
        var lastLabel = ""
        for (i in anniversaryList!!.indices) {
            val eventDate = anniversaryList!![i].eventDate

            if (eventDate != null) {
                val begin = Calendar.getInstance()

                val currentWeek = begin.get(Calendar.WEEK_OF_YEAR)
                val currentMonth = begin.get(Calendar.MONTH)
                val currentYear = begin.get(Calendar.YEAR)

                val cal = Calendar.getInstance()
                cal.time = eventDate

                val eventWeek = cal.get(Calendar.WEEK_OF_YEAR)
                val eventMonth = cal.get(Calendar.MONTH)
                val eventYear = cal.get(Calendar.YEAR)
                val isToday = DateUtils.isToday(eventDate.time)
                // Checks run in order: today first, then the same week and year, then the same
                // month and year. For example, an event three days later in the current week is
                // THIS_WEEK, one next week but in this month is THIS_MONTH, and a past date
                // outside this week and month falls into IN_THE_FUTURE.
                val group =
                    when {
                        isToday -> AnniversaryGroup.TODAY
                        currentWeek == eventWeek && currentYear == eventYear ->
                            AnniversaryGroup.THIS_WEEK
                        currentMonth == eventMonth && currentYear == eventYear ->
                            AnniversaryGroup.THIS_MONTH
                        else -> AnniversaryGroup.IN_THE_FUTURE
                    }
                // group.label is compared with the localized header text kept from the previous
                // header entry.
                if (lastLabel != group.label) {
                    lastLabel =
                        when (group) {
                            AnniversaryGroup.TODAY -> getString(R.string.today)
                            AnniversaryGroup.THIS_WEEK -> getString(R.string.this_week)
                            AnniversaryGroup.THIS_MONTH -> getString(R.string.this_month)
                            AnniversaryGroup.IN_THE_FUTURE ->
                                getString(R.string.in_the_future)
                        }
                    // isNotified and eventNote are reused on the in-memory entities to flag a
                    // section start and carry its header text for the adapter.
                    anniversaryList!![i].isNotified = true
                    anniversaryList!![i].eventNote = lastLabel
                }
            }
        }
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.messageList.layoutManager = mLayoutManager
        val adapter =
            InboxAdapter(
                anniversaryList!!,
                DateSelectionListener(this@AnniversaryListActivity, anniversaryList!!),
                anniversary?.eventId,
            )
        binding.messageList.adapter = adapter
    }

    override fun onBackPressed() {
        // When this screen is the only one in its task, as after a notification launch, the inbox
        // is started in a fresh task instead of finishing into nothing.
        if (isTaskRoot) {
            val intent = Intent(this@AnniversaryListActivity, InboxActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (RegisterAnniversaryActivity.anniversaryChanged) {
            refreshList()
            // Cleared after the rebuild, so each change triggers one refresh.
            RegisterAnniversaryActivity.anniversaryChanged = false
        }
    }
}
