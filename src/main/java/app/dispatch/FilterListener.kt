package app.dispatch

import android.view.View
import android.widget.RelativeLayout
import androidx.collection.LongSparseArray
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Y_2
import app.db.entity.ImageHistoryEntity
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl

/**
 * Shared holder chosen by constructor: the print history table's DAO (ImageHistory), a screen's
 * bound views, or the captured values of a callback (first, second, third by kind).
 */
class FilterListener : app.imageeditor.ui.AdapterCallbacks {
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    // Bound views.
    @JvmField
    var root: View? = null

    @JvmField
    var layout: View? = null

    @JvmField
    var titleView: View? = null

    @JvmField
    var cancelButton: View? = null

    // Captured callbacks of a dialog.
    @JvmField
    var onDismiss: Any? = null

    @JvmField
    var onStatus: Any? = null

    @JvmField
    var stateRef: Any? = null

    // The ImageHistory DAO.
    lateinit var database: WeldevikDataBase_Impl

    /** Date converter of the history rows. */
    @JvmField
    var filter: Any? = null

    lateinit var insertionAdapter: MultiTableInsertion
    lateinit var deleteStatement: UpdateStatements

    /** The DAO of the ImageHistory table. */
    constructor(database: WeldevikDataBase_Impl) {
        kind = 0
        this.database = database
        filter = Y_2(18)
        insertionAdapter = MultiTableInsertion(this, database, 2)
        deleteStatement = UpdateStatements(database, 17)
    }

    /** Bound views of the log collection screen. */
    constructor(root: ConstraintLayout, layout: RelativeLayout, first: View, second: View) {
        kind = 3
        this.root = root
        this.layout = layout
        this.first = first
        this.second = second
    }

    /** Kind 1: bound views (root, cancel button, title); other kinds: captured values. */
    constructor(first: Any?, kind: Int, second: Any?, third: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        if (kind == 1) {
            root = first as View?
            cancelButton = second as View?
            titleView = third as View?
        }
    }

    /**
     * Kind 2: the printer firmware update of a settings screen: stateRef is the screen's property
     * keeping the bus subscription, onDismiss runs when the update is given up, onStatus gets the
     * final status and printer error.
     */
    constructor(activity: Any?, stateRef: kotlin.reflect.KMutableProperty0<*>, onDismiss: Any?, onStatus: Any?) {
        kind = 2
        first = activity
        this.stateRef = stateRef
        this.onDismiss = onDismiss
        this.onStatus = onStatus
    }

    /** Inserts a print history row; its new uid. */
    fun insert(entity: ImageHistoryEntity): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val id = insertionAdapter.insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return id
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Fills [map] (print history uid to its AR print with the print's contents) for the history
     * rows whose uids it holds as keys.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadPrintEntities(map: LongSparseArray<*>) {
        DispatchHolder2(database).fetchRalneLio(map as LongSparseArray<Any?>)
    }

    fun fetchPrintEntities(map: LongSparseArray<*>) = loadPrintEntities(map)

    /** Deletes the print history row with this uid. */
    fun deleteById(uid: Int) {
        database.assertNotSuspendingTransaction()
        val statement = deleteStatement.acquire()
        statement.bindLong(1, uid.toLong())
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            deleteStatement.release(statement)
        }
    }

    /**
     * Binder of the AR text editor's lists (first: the click runner, second: the picked-item
     * callback, third: the items). Kind 12 draws an alignment icon, kind 13 a font sample; the
     * selected one is marked.
     */
    override fun onItemAction(v: View, item: Any, position: Int, isSelected: Boolean) {
        val image = v.findViewById<android.widget.ImageView>(com.elsadex.instaxsquarelink.R.id.imageView)
        when (kind) {
            12 -> image.background = androidx.core.content.ContextCompat.getDrawable(v.context, (item as app.ar.AlignItem).id)
            13 -> {
                val sample = v.findViewById<android.widget.TextView>(com.elsadex.instaxsquarelink.R.id.textView)
                sample.text = "Aa"
                sample.typeface = app.ar.FrameModel((item as app.ar.FontItem).fontId).loadTypeface(v.context)
            }
            else -> throw IllegalStateException("FilterListener kind $kind is no list binder")
        }
        image.setImageResource(if (isSelected) com.elsadex.instaxsquarelink.R.drawable.ic_item_selected else 0)
    }

    /**
     * Kinds 12/13: an item was tapped. Ignored while the runner's condition holds or within 500 ms
     * of the last accepted tap; otherwise it becomes the selection and the callback gets it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onItemChanged(position: Int, adapter: app.imageeditor.ui.SelectableAdapter, holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        val runner = first as app.ar.runner.ActivityRunner
        if (runner.condition.invoke() as Boolean) return
        val now = android.os.SystemClock.elapsedRealtime()
        if (now - runner.lastClickTime < 500L) return
        runner.lastClickTime = now
        if (!adapter.isSelected(position)) adapter.setSelectedPosition(position)
        (second as (Any?) -> Any?).invoke((third as java.util.ArrayList<*>)[position])
    }
}
