/*
 * Shows one list in a RecyclerView in one of two modes, chosen by which constructor builds the
 * adapter: anniversary rows or inbox notification rows. The `type` field set at construction
 * controls both onCreateViewHolder and onBindViewHolder. It picks the layout to inflate, the
 * holder class to build and the entity class each element of `items` is cast to, so the list must
 * hold only the element kind that matches the constructor. Creation checks each required child of
 * the inflated layout by id and throws with the name of the first one it cannot find. Binding
 * fills the holder from the element at the position and sends row clicks to the date selection
 * listener.
 */
package app.inbox

import com.elsadex.instaxsquarelink.R
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import app.anniversary.listeners.ActionClickListener
import app.anniversary.listeners.DateSelectionListener
import app.jalnetec.ui.UiUtils
import app.jalnetec.util.WeldevikUtils
import app.db.entity.AnniversaryEntity
import app.db.entity.InboxEntity
import app.inbox2.InboxItemViewHolder
import views.ViewLookup as ViewFinder
import databinding.AnniversaryItemBinding
import databinding.InboxItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * There is no primary constructor; each secondary constructor sets only the fields its mode reads
 * and leaves the rest at their null or zero defaults.
 */
class InboxAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 0 selects anniversary mode and 1 inbox mode; every `when` tests only for 0, so any other
     * value would also take the inbox branches.
     */
    private var type: Int = 0
    /**
     * Only the inbox constructor sets this; anniversary binding takes its context from the root
     * view instead.
     */
    private var context: Context? = null
    /**
     * Declared with `out Any`, so the adapter only reads elements and casts each one at bind time
     * to AnniversaryEntity or InboxEntity according to `type`.
     */
    private var items: ArrayList<out Any>? = null
    private var dateSelectionListener: DateSelectionListener? = null
    /**
     * Compared with each anniversary's eventId to decide which row gets the selected background;
     * it stays null in inbox mode.
     */
    private var selectedEventId: Int? = null

    /**
     * Anniversary mode: no context is stored, and `type` 0 routes creation and binding to
     * anniversary_item and AnniversaryViewHolder.
     */
    constructor(
        anniversaryList: ArrayList<out Any>,
        dateSelectionListener: DateSelectionListener?,
        selectedEventId: Int?
    ) {
        this.type = 0
        this.items = anniversaryList
        this.dateSelectionListener = dateSelectionListener
        this.selectedEventId = selectedEventId
    }

    /**
     * Inbox mode: the list and the context may both be null, and selectedEventId stays null.
     */
    constructor(
        inboxList: ArrayList<out Any>?,
        context: Context?,
        dateSelectionListener: DateSelectionListener?
    ) {
        this.type = 1
        this.items = inboxList
        this.context = context
        this.dateSelectionListener = dateSelectionListener
    }

    /**
     * `items` must be non-null by the time RecyclerView asks for the count, or the `!!` throws.
     */
    override fun getItemCount(): Int = items!!.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // `viewType` is ignored; every holder from one adapter has the same class because the
        // choice depends only on `type`.
        return when (type) {
            0 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.anniversary_item, parent, false)
                // every required child is looked up in turn; the id being looked up is reported if it is missing
                var missingId = R.id.click_target
                // A missing child ends the labelled block through return@bind, and control falls
                // through to the throw below with missingId still holding the id just tried. The
                // success path returns from the whole function inside the block. For example, if
                // note_text is absent, missingId was set to R.id.note_text just before that
                // lookup, and the message names that resource.
                run bind@{
                    val clickTarget = ViewFinder.findChildViewById(missingId, view) as ConstraintLayout? ?: return@bind
                    missingId = R.id.text_container
                    val textContainer = ViewFinder.findChildViewById(missingId, view) as LinearLayout? ?: return@bind
                    missingId = R.id.guideline
                    // The guideline is only checked for presence; it is not passed to the binding.
                    ViewFinder.findChildViewById(missingId, view) as Guideline? ?: return@bind
                    missingId = R.id.date_text
                    val dateText = ViewFinder.findChildViewById(missingId, view) as TextView? ?: return@bind
                    missingId = R.id.description_text
                    val descriptionText = ViewFinder.findChildViewById(missingId, view) as TextView? ?: return@bind
                    missingId = R.id.note_text
                    val noteText = ViewFinder.findChildViewById(missingId, view) as TextView? ?: return@bind
                    missingId = R.id.background_view
                    val backgroundView = ViewFinder.findChildViewById(missingId, view) ?: return@bind
                    // The unchecked cast of the root throws ClassCastException if
                    // anniversary_item's root is not a ConstraintLayout.
                    val binding = AnniversaryItemBinding(
                        view as ConstraintLayout, clickTarget, textContainer, dateText,
                        descriptionText, noteText, backgroundView
                    )
                    return AnniversaryViewHolder(binding)
                }
                // getResourceName turns the integer id into its full "package:type/entry" name for
                // the exception message.
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.inbox_item, parent, false)
                // every required child is looked up in turn; the id being looked up is reported if it is missing
                var missingId = R.id.arrow_image
                run bind@{
                    // The arrow, background image, container, eight guidelines and icon frame must
                    // exist, but their references are dropped and not handed to the binding.
                    ViewFinder.findChildViewById(missingId, view) as ImageView? ?: return@bind
                    missingId = R.id.background_image
                    ViewFinder.findChildViewById(missingId, view) as ImageView? ?: return@bind
                    missingId = R.id.container
                    ViewFinder.findChildViewById(missingId, view) as ConstraintLayout? ?: return@bind
                    missingId = R.id.content_layout
                    val contentLayout = ViewFinder.findChildViewById(missingId, view) as ConstraintLayout? ?: return@bind
                    missingId = R.id.content_date
                    val contentDate = ViewFinder.findChildViewById(missingId, view) as TextView? ?: return@bind
                    missingId = R.id.status_icon
                    val statusIcon = ViewFinder.findChildViewById(missingId, view) as ImageView? ?: return@bind
                    missingId = R.id.guideline_1
                    ViewFinder.findChildViewById(missingId, view) as Guideline? ?: return@bind
                    missingId = R.id.guideline_2
                    ViewFinder.findChildViewById(missingId, view) as Guideline? ?: return@bind
                    missingId = R.id.guideline_3
                    ViewFinder.findChildViewById(missingId, view) as Guideline? ?: return@bind
                    missingId = R.id.guideline_4
                    ViewFinder.findChildViewById(missingId, view) as Guideline? ?: return@bind
                    missingId = R.id.guideline_5
                    ViewFinder.findChildViewById(missingId, view) as Guideline? ?: return@bind
                    missingId = R.id.guideline_6
                    ViewFinder.findChildViewById(missingId, view) as Guideline? ?: return@bind
                    missingId = R.id.guideline_7
                    ViewFinder.findChildViewById(missingId, view) as Guideline? ?: return@bind
                    missingId = R.id.guideline_8
                    ViewFinder.findChildViewById(missingId, view) as Guideline? ?: return@bind
                    missingId = R.id.photo
                    val photo = ViewFinder.findChildViewById(missingId, view) as ImageView? ?: return@bind
                    missingId = R.id.type_icon
                    val typeIcon = ViewFinder.findChildViewById(missingId, view) as ImageView? ?: return@bind
                    missingId = R.id.icon_frame
                    ViewFinder.findChildViewById(missingId, view) as ImageView? ?: return@bind
                    missingId = R.id.flag_icon
                    val flagIcon = ViewFinder.findChildViewById(missingId, view) as ImageView? ?: return@bind
                    // The root cast happens partway through the sequence, so a root of another
                    // type throws ClassCastException before alt_layout is looked up, not the
                    // missing-view exception.
                    val root = view as ConstraintLayout
                    missingId = R.id.alt_layout
                    val altLayout = ViewFinder.findChildViewById(missingId, view) as ConstraintLayout? ?: return@bind
                    missingId = R.id.alt_date
                    val altDate = ViewFinder.findChildViewById(missingId, view) as TextView? ?: return@bind
                    missingId = R.id.alt_status_icon
                    val altStatusIcon = ViewFinder.findChildViewById(missingId, view) as ImageView? ?: return@bind
                    missingId = R.id.divider_1
                    val divider1 = ViewFinder.findChildViewById(missingId, view) ?: return@bind
                    missingId = R.id.divider_2
                    val divider2 = ViewFinder.findChildViewById(missingId, view) ?: return@bind
                    missingId = R.id.divider_3
                    val divider3 = ViewFinder.findChildViewById(missingId, view) ?: return@bind
                    missingId = R.id.divider_4
                    val divider4 = ViewFinder.findChildViewById(missingId, view) ?: return@bind
                    // Fourteen views go into the binding: the root, both alternative layouts with
                    // their date and status views, the photo, the type and flag icons, and four
                    // dividers.
                    val binding = InboxItemBinding(
                        root, contentLayout, contentDate,
                        statusIcon, photo, typeIcon, flagIcon, altLayout,
                        altDate, altStatusIcon, divider1, divider2, divider3,
                        divider4
                    )
                    return InboxItemViewHolder(binding)
                }
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
        }
    }

    /**
     * The holder is cast by `type` and not by its runtime class, so the mode must match the
     * holders this adapter created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {
            0 -> {
                // anniversary
                (holder as AnniversaryViewHolder).let { vh ->
                    val anniversary = items!![position] as AnniversaryEntity
                    // A null eventDate sets the text to null, which clears any date left in a
                    // recycled holder.
                    vh.dateView.text =
                        if (anniversary.eventDate != null) UiUtils.formatDate(anniversary.eventDate!!) else null

                    vh.binding.apply {
                        // The plain background is set on every bind before the selection check, so
                        // a recycled holder that was highlighted for another event goes back to
                        // unselected.
                        background.background =
                            root.context.getDrawable(R.drawable.background_storke_top_and_bottom_small)
                        // The null check keeps a null selection from matching an anniversary whose
                        // eventId is also null.
                        if (selectedEventId != null && selectedEventId == anniversary.eventId) {
                            background.background =
                                root.context.getDrawable(R.drawable.background_storke_top_and_bottom_small_selected)
                        }
                    }

                    vh.descriptionView.text = anniversary.eventDescription
                    // Comparing with true treats a null isNotified the same as false, so the note
                    // is hidden.
                    val isNotified = anniversary.isNotified == true
                    if (isNotified) {
                        vh.noteView.visibility = View.VISIBLE
                        vh.noteView.text = anniversary.eventNote
                    } else {
                        // GONE hides the note and takes it out of the layout, but leaves its old
                        // text in place.
                        vh.noteView.visibility = View.GONE
                    }

                    // The inner click target gets its own listener; a clickable child takes its
                    // own taps, so taps there do not reach the row listener below.
                    vh.binding.clickTarget.setOnClickListener(ActionClickListener(vh, 1))
                    // The lambda keeps the position given to this bind and reads `items` at that
                    // index only when the click happens.
                    vh.itemView.setOnClickListener {
                        dateSelectionListener?.onDateSelected(items!![position], position)
                    }
                }
            }
            else -> {
                (holder as InboxItemViewHolder).let { vh ->
                    val notification = items!![position] as InboxEntity?
                    if (notification != null) {
                        // image uri
                        if (notification.imagePath != null) {
                            // Parsing and the Glide request share one try. Any exception is
                            // reported with a code and message, and the rest of the row still
                            // binds.
                            try {
                                val imageUri: Uri = Uri.parse(notification.imagePath)
                                // DiskCacheStrategy.NONE stops Glide writing this image to its
                                // disk cache, so later binds read the file again.
                                Glide.with(this.context!!)
                                    .load(imageUri.path)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(vh.binding.photo)
                            } catch (e: Exception) {
                                WeldevikUtils.reportError(
                                    2506,
                                    "InboxActivity: error parsing image uri. ${e.message}"
                                )
                            }
                        }

                        // type
                        when (notification.messageType) {
                            // Only messageType 0 gets type_icon; every other value, null included,
                            // falls to the alternative icon.
                            0 -> {
                                vh.binding.typeIcon.setImageDrawable(context!!.getDrawable(R.drawable.type_icon))
                            }
                            else -> {
                                vh.binding.typeIcon.setImageDrawable(context!!.getDrawable(R.drawable.type_alt_icon))
                            }
                        }

                        // flag
                        if (notification.reactionNotificationFlag!!) {
                            // VISIBLE and GONE are both set explicitly, because holders are reused
                            // across rows.
                            vh.binding.flagIcon.visibility = View.VISIBLE
                        } else {
                            vh.binding.flagIcon.visibility = View.GONE
                        }

                        // Status mapping: 0 shows the alternative layout with the rejected icon. 1
                        // shows the alternative layout with the pending icon for messageType 0,
                        // and the main layout with the processing icon otherwise. 3 shows the main
                        // layout with the processing icon, and 2 the main layout with the complete
                        // icon. Each branch sets both visibilities so only one of the two layouts
                        // shows; any other status matches no branch and leaves the holder's
                        // previous layout, date and icon.
                        when (notification.reactionStatus) {
                            0 -> {
                                vh.binding.altLayout.visibility = View.VISIBLE
                                vh.binding.contentLayout.visibility = View.GONE
                                // Each branch formats lastUpdatedDate with the same year/month/day
                                // hour:minute pattern before writing it into whichever date view
                                // is visible.
                                val date = UiUtils.formatDateTime(
                                    notification.lastUpdatedDate,
                                    "yyyy/MM/dd HH:mm"
                                )
                                vh.binding.altDate.text = date
                                val icon = context!!.getDrawable(R.drawable.status_rejected_icon)
                                vh.binding.altStatusIcon.setImageDrawable(icon)
                            }
                            // Status 1 is the only status where messageType changes the layout.
                            1 -> {
                                when (notification.messageType) {
                                    0 -> {
                                        vh.binding.altLayout.visibility = View.VISIBLE
                                        vh.binding.contentLayout.visibility = View.GONE
                                        val date = UiUtils.formatDateTime(
                                            notification.lastUpdatedDate,
                                            "yyyy/MM/dd HH:mm"
                                        )
                                        vh.binding.altDate.text = date
                                        val icon = context!!.getDrawable(R.drawable.status_pending_icon)
                                        vh.binding.altStatusIcon.setImageDrawable(icon)
                                    }
                                    else -> {
                                        vh.binding.altLayout.visibility = View.GONE
                                        vh.binding.contentLayout.visibility = View.VISIBLE
                                        val date = UiUtils.formatDateTime(
                                            notification.lastUpdatedDate,
                                            "yyyy/MM/dd HH:mm"
                                        )
                                        vh.binding.contentDate.text = date
                                        val icon = context!!.getDrawable(R.drawable.status_processing_icon)
                                        vh.binding.statusIcon.setImageDrawable(icon)
                                    }
                                }
                            }
                            3 -> {
                                vh.binding.altLayout.visibility = View.GONE
                                vh.binding.contentLayout.visibility = View.VISIBLE
                                val date = UiUtils.formatDateTime(
                                    notification.lastUpdatedDate,
                                    "yyyy/MM/dd HH:mm"
                                )
                                vh.binding.contentDate.text = date
                                val icon = context!!.getDrawable(R.drawable.status_processing_icon)
                                vh.binding.statusIcon.setImageDrawable(icon)
                            }
                            // Status 2 is the only branch that uses the complete icon; status 1
                            // with a nonzero messageType and status 3 produce the same processing
                            // display.
                            2 -> {
                                vh.binding.altLayout.visibility = View.GONE
                                vh.binding.contentLayout.visibility = View.VISIBLE
                                val date = UiUtils.formatDateTime(
                                    notification.lastUpdatedDate,
                                    "yyyy/MM/dd HH:mm"
                                )
                                vh.binding.contentDate.text = date
                                val icon = context!!.getDrawable(R.drawable.status_complete_icon)
                                vh.binding.statusIcon.setImageDrawable(icon)
                            }
                        }
                    }

                    // Unlike anniversary rows, the whole row is the only click target, and the
                    // element passed to the listener can be null when the list holds a null at
                    // this position.
                    vh.itemView.setOnClickListener {
                        dateSelectionListener?.onDateSelected(items!![position], position)
                    }
                }
            }
        }
    }
}
