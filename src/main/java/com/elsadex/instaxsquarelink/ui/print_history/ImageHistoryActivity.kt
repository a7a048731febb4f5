/*
 * Shows the user's print history as a two-column grid and keeps it current. onCreate inflates the
 * layout and checks that each required child view is present. It then builds the binding, sets up
 * the grid and calls loadHistory. loadHistory reads ImageHistory rows with image_type 0 or 1,
 * newest first, inside a transaction, and attaches the related print entities by uid. It then
 * stores the result in historyItems, switches between the grid and the empty-state text, and
 * installs a fresh adapter. onResume reloads only when the preview screen's shared isDeleted flag
 * is set, and then clears that flag.
 */
package com.elsadex.instaxsquarelink.ui.print_history

import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Y_2
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.GridSpacingItemDecoration as GridSpacingDecoration
import app.bridge.DelegatingHandler
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl
import app.ar.config.WeldevikRepository
import partbinding.IncludedViewBinding as HistoryHolder
import app.dispatch.MultiHolder
import app.dispatch.PrintEditHelper
import app.db.entity.ImageHistoryEntity
import app.db.entity.PrintEntitiesModel
import app.db.entity.PrintHistoryModel
import app.colorpicker2.ImageHistoryAdapter
import persistence.QueryRunner
import app.print.BaseScreenActivity
import query.SqlQuery
import sparse.LongSparseMap
import support.SupportUtils

class ImageHistoryActivity : BaseScreenActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Assigned in onCreate just before loadHistory first runs; reading it earlier throws because
     * it is lateinit.
     */
    lateinit var binding: MultiHolder
    var adapter: ImageHistoryAdapter? = null
    /**
     * Replaced by a new list on every load rather than mutated, so a reference taken before a
     * reload still holds the old rows.
     */
    var historyItems: ArrayList<PrintHistoryModel> = ArrayList()
    // The name the list's click handler reads the rows by.
    val historyList: ArrayList<PrintHistoryModel> get() = historyItems

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent; the root is attached later through setContentView on the
        // binding.
        val view = layoutInflater.inflate(2131558456, null, false)
        // Holds the ID checked most recently; each step updates it before its lookup, so the
        // exception below names the first view that is absent.
        var missingId = 2131362281
        val toolbarView = SupportUtils.findChildView(2131362281, view)
        if (toolbarView != null) {
            // The result of bind is not kept; only the lookup before it decides whether setup
            // continues.
            HistoryHolder.bind(toolbarView)
            missingId = 2131362588
            if (SupportUtils.findChildView(2131362588, view) as ConstraintLayout? != null) {
                missingId = 2131362589
                val recyclerView = SupportUtils.findChildView(2131362589, view) as RecyclerView?
                if (recyclerView != null) {
                    missingId = 2131362590
                    val emptyText = SupportUtils.findChildView(2131362590, view) as TextView?
                    if (emptyText != null) {
                        missingId = 2131363133
                        val editView = SupportUtils.findChildView(2131363133, view)
                        if (editView != null) {
                            PrintEditHelper.bind(editView)
                            missingId = 2131363146
                            if (SupportUtils.findChildView(2131363146, view) as Guideline? != null) {
                                val layout = view as ConstraintLayout
                                binding = MultiHolder(layout, 9, recyclerView, emptyText)
                                setContentView(binding.root as ConstraintLayout)

                                setStatusBarColorRes(R.color.toolbarColor)
                                setBackgroundWhite()
                                setTitleRes(R.string.history)

                                (binding.multiGrid as RecyclerView).layoutManager =
                                    GridLayoutManager(applicationContext, 2)

                                (binding.multiGrid as RecyclerView).addItemDecoration(
                                    GridSpacingDecoration(0, 2, 0, false)
                                )

                                // The first load runs only after every required view is found and
                                // the grid is configured.
                                loadHistory()
                                return
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returns null.
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    override fun onResume() {
        super.onResume()
        // The flag lives on the preview activity. It is reset after reloading so that later
        // resumes skip the query until another deletion sets it.
        if (ImageHistoryPreviewActivity.isDeleted) {
            loadHistory()
            ImageHistoryPreviewActivity.isDeleted = false
        }

    }

    fun loadHistory() {
        val weldevikDataBase: WeldevikDataBase = WeldevikRepository.getInstance().weldevikDataBase
        val dao = weldevikDataBase.imageHistoryDao()
        // The SQL has no placeholders; the query object is released in the inner finally once the
        // cursor is done.
        val query = SqlQuery.obtain(
            0,
            "SELECT * FROM ImageHistory  WHERE image_type IN(0,1) ORDER BY printed_date DESC"
        )
        val db = dao.database as WeldevikDataBase_Impl
        db.assertNotSuspendingTransaction()
        // Both reads, the history rows and the print entities, run inside one transaction so they
        // see the same database state.
        db.beginTransaction()
        val list = try {
            val cursor: Cursor = QueryRunner.query(db, query)
            try {
                val uidIndex = SupportUtils.requireColumnIndex(cursor, "uid")
                val imagePathIndex = SupportUtils.requireColumnIndex(cursor, "image_path")
                val imageWithoutQrPathIndex =
                    SupportUtils.requireColumnIndex(cursor, "image_without_qr_path")
                val printedDateIndex = SupportUtils.requireColumnIndex(cursor, "printed_date")
                val appRegionIndex = SupportUtils.requireColumnIndex(cursor, "app_region")
                val imageTypeIndex = SupportUtils.requireColumnIndex(cursor, "image_type")

                // Collect all uids first so the related print entities are loaded in one pass.
                val printEntitiesByUid = LongSparseMap<PrintEntitiesModel?>()
                // First pass: every uid becomes a key with a null value. For example, rows with
                // uids 7 and 4 give the keys 7 and 4, each mapped to null, ready to be filled.
                while (cursor.moveToNext()) {
                    printEntitiesByUid.put(cursor.getLong(uidIndex), null)
                }
                // Rewinds to before the first row so the second loop starts again at row 0.
                cursor.moveToPosition(-1)
                // Fills the placeholder entries, keyed by uid, in a single call instead of one
                // query per row.
                dao.fetchPrintEntities(printEntitiesByUid)

                val result = ArrayList<PrintHistoryModel>(cursor.count)
                while (cursor.moveToNext()) {
                    // The entity is null only when all six columns are null; any non-null column
                    // builds an entity with null strings kept as null.
                    val entity: ImageHistoryEntity? =
                        if (cursor.isNull(uidIndex) && cursor.isNull(imagePathIndex) &&
                            cursor.isNull(imageWithoutQrPathIndex) && cursor.isNull(printedDateIndex) &&
                            cursor.isNull(appRegionIndex) && cursor.isNull(imageTypeIndex)
                        ) {
                            null
                        } else {
                            // The uid is read as an int here but as a long for the map key, both
                            // from the same column.
                            val uid = cursor.getInt(uidIndex)
                            val imagePath =
                                if (cursor.isNull(imagePathIndex)) null else cursor.getString(imagePathIndex)
                            val imageWithoutQrPath =
                                if (cursor.isNull(imageWithoutQrPathIndex)) null
                                else cursor.getString(imageWithoutQrPathIndex)
                            val printedDate = Y_2.o(
                                if (cursor.isNull(printedDateIndex)) null else cursor.getString(printedDateIndex)
                            )
                            val appRegion = cursor.getInt(appRegionIndex)
                            val imageType = cursor.getInt(imageTypeIndex)
                            ImageHistoryEntity(uid, imagePath, imageWithoutQrPath, printedDate, appRegion, imageType)
                        }
                    // Passes null as the default, so a uid the fetch did not fill yields null
                    // print entities.
                    val printEntities = printEntitiesByUid.get(null, cursor.getLong(uidIndex))
                    result.add(PrintHistoryModel(entity!!, printEntities))
                }
                // Marked successful only after every row is built; if an exception occurs first,
                // endTransaction runs without this mark.
                db.setTransactionSuccessful()
                result
            } finally {
                // Runs on success and on exceptions alike, so the cursor and the query object are
                // always freed.
                cursor.close()
                query.release()
            }
        } finally {
            db.endTransaction()
        }

        historyItems = list
        // INVISIBLE rather than GONE keeps the hidden view's space in the layout while the other
        // view is shown.
        if (list.isNotEmpty()) {
            (binding.multiGrid as RecyclerView).visibility = View.VISIBLE
            (binding.emptyViewTxt as TextView).visibility = View.INVISIBLE
        } else {
            (binding.multiGrid as RecyclerView).visibility = View.INVISIBLE
            (binding.emptyViewTxt as TextView).visibility = View.VISIBLE
        }
        // A new adapter is built over the current list on every load, so the grid never keeps a
        // reference to the list from an earlier load.
        adapter = ImageHistoryAdapter(historyItems, DelegatingHandler(this, 27))
        (binding.multiGrid as RecyclerView).adapter = adapter
    }
}
