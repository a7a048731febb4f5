package app.device.connection

/**
 * Holds one object for a later call (kind 0: BtConnectionManager's connect callback holds the
 * manager). Other kinds are callbacks whose owners add their behaviour.
 */
class TypedHolder(val instance: Any?, val kind: Int) : app.bluetooth.PrinterResultCallback,
    com.google.android.material.bottomnavigation.BottomNavigationView.OnNavigationItemSelectedListener,
    app.adapter.ItemListener {
    constructor(instance: Any?) : this(instance, 0)

    /** The splash screen's views: the root, and the animation's image view in [first]. */
    @JvmField
    var first: Any? = null

    constructor(root: android.view.View, first: android.view.View) : this(root, -1) {
        this.first = first
    }

    override fun onResult(communicationResult: app.bluetooth.PrinterStatus, value: app.weldevik.WeldevikError?) {
        when (kind) {
            // PrintController.initPrinter: the printer was set up again for the next copy.
            24 -> (instance as app.imageeditor.ui.StreamUtils).invoke(communicationResult, value)
        }
    }

    /** Kind 28: a tab of FontgenicActivity's edit bar. */
    override fun onNavigationItemSelected(item: android.view.MenuItem): Boolean = when (kind) {
        28 -> (instance as jp.co.elsadex.fontgenic.FontgenicActivity).onEditTabSelected(item)
        else -> false
    }

    /** Kind 1: binds the icon collection's large emoji cell. */
    override fun onItemClick(position: Int, view: android.view.View, item: Any?) {
        when (kind) {
            1 -> (instance as com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity).bindLargeEmoji(view, item)
        }
    }

    override fun onItemSelected(position: Int) {}

    companion object {
        private val TABLES = listOf(
            "ImageHistory", "RalneLio", "AR3DModelInfo", "ARBgFilterInfo", "ARBubbleInfo", "ARDoodleInfo",
            "ARTextInfo", "ARSketchIconInfo", "FgIcons", "InboxTable", "InboxImageTable", "AnniversaryTable"
        )

        /** A migrated database is valid when every table of the current schema is there. */
        @JvmStatic
        fun validate(db: sqlite.SqlDatabase): ValidationResult {
            val present = HashSet<String>()
            db.query("SELECT name FROM sqlite_master WHERE type = 'table'").use { c ->
                while (c.moveToNext()) present.add(c.getString(0))
            }
            val missing = TABLES.firstOrNull { it !in present }
            return ValidationResult(missing == null, missing?.let { "table $it" })
        }
    }
}
