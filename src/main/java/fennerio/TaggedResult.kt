/*
 * Holds a single tagged record whose meaning depends on kind, reusing the value, extra and index
 * slots for unrelated jobs. It parses and renders HTTP status lines, renders a scheme, host and
 * port as a URI prefix, and inflates gradient or selector color XML into a shader or a color state
 * list. The same holder can carry a database configuration: migrate finds a chain of migration
 * steps, drops FTS sync triggers, runs each step's SQL, validates the schema and then writes the
 * identity hash. Other instances hold download callbacks for dispatchTask, or a row of thumbnail
 * frames with one highlighted. Callers must build an instance with the constructor matching the
 * kind they later rely on, because every reader casts value and extra to the type that kind
 * implies.
 */
package fennerio

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Log
import android.util.Xml
import android.widget.FrameLayout
import app.adapter.SectionClickListener
import app.ar.config.PoolProvider
import app.selvatia.ArDataDownloadCoroutine2
import app.camera.CameraCompatHolder
import app.core.SourceConfig as EngineConfig
import app.device.connection.TypedHolder
import app.device.connection.ValidationResult
import app.dispatch.DispatchHolder2
import app.printer2.Defaults
import callback.DownloadCallback
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import app.coroutines.CoroutineLauncher
import database.DatabaseConfig
import database.MigrationTable
import dispatchers.MainDispatcherHolder
import okhttp3.Protocol
import migration.AppMigration
import androidx.core.content.res.TypedArrayUtils
import resutil.ColorListParser
import sqlite.SqlDatabase
import styleable.Styleables
import app.imageeditor.ui.ActionCallbackDispatcher as ThumbnailSelectionListener
import java.io.File
import java.io.IOException
import java.net.ProtocolException
import java.util.Collections
import java.util.TreeMap
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class TaggedResult {

    /**
     * The tag every constructor sets; toString and dispatchTask switch on it to decide how value,
     * extra and index are read.
     */
    @JvmField
    var kind: Int = 0
    /**
     * Status code for kind 1, port for kind 2 (-1 means no explicit port), selected frame for kind
     * 3, and a selector's default color for color results.
     */
    @JvmField
    var index: Int = 0
    /**
     * Typed by kind: a Protocol, a scheme string, a Shader, a DatabaseConfig, a DownloadCallback,
     * the thumbnail list or a Context.
     */
    @JvmField
    var value: Any? = null
    /**
     * Second slot typed by kind: a reason phrase, a host, a ColorStateList, a TypedHolder, a
     * downloader or activity, or a selection listener.
     */
    @JvmField
    var extra: Any? = null

    /**
     * True when no shader is held and the color state list is stateful.
     */
    fun hasStatefulColor(): Boolean {
        // Gradient results put the Shader in value and leave extra null, so they never count as
        // stateful; a selector result has a null value and its ColorStateList in extra.
        return value == null && extra != null && (extra as ColorStateList?)!!.isStateful
    }

    /**
     * Expects value to be the DatabaseConfig set by the (DatabaseConfig, TypedHolder) constructor.
     * Throws IllegalStateException if no migration chain reaches endVersion or if the schema check
     * fails afterwards.
     */
    fun migrate(db: SqlDatabase, startVersion: Int, endVersion: Int) {
        // A null configuration leaves path null, which leads to the exception below.
        val configuration = value as DatabaseConfig?
        var path: List<AppMigration>? = null
        if (configuration != null) {
            val migrationTable: MigrationTable = configuration.migrations
            if (startVersion != endVersion) {
                // walk towards the end version, taking the farthest reachable step each time
                val upgrade = endVersion > startVersion
                val steps = ArrayList<AppMigration>()
                var complete = true
                var current = startVersion
                while (if (upgrade) current < endVersion else current > endVersion) {
                    // byStartVersion maps a start version to its possible end versions. When
                    // upgrading 3 to 6 with targets {4, 6} from 3, the descending scan tries 6
                    // first and takes one step 3→6 instead of 3→4 followed by a search from 4.
                    val targets = migrationTable.byStartVersion[current] as TreeMap<Int, AppMigration>?
                    var found = false
                    if (targets != null) {
                        for (target in if (upgrade) targets.descendingKeySet() else targets.keys) {
                            // A target is accepted only if it moves toward endVersion without
                            // passing it. Downgrades scan the keys in ascending order, so they
                            // take the lowest target that is still at least endVersion.
                            if (if (upgrade) target <= endVersion && target > current else target >= endVersion && target < current) {
                                steps.add(targets[target] as AppMigration)
                                found = true
                                current = target
                                break
                            }
                        }
                    }
                    // A version with no usable target ends the search, and the whole path becomes
                    // null even if some steps were already collected.
                    if (!found) {
                        complete = false
                        break
                    }
                }
                path = if (complete) steps else null
            } else {
                // Equal versions give an empty path. Triggers are still dropped, and the schema
                // check and hash write still run.
                path = Collections.emptyList()
            }
        }
        val migrations = path
            ?: throw IllegalStateException(
                "A migration from " + startVersion + " to " + endVersion + " was required" +
                        " but not found. Please provide the" +
                        " necessary Migration path via " +
                        "RoomDatabase.Builder.addMigration(Migration ...)" +
                        " or allow for" + " destructive migrations via one of" +
                        " the RoomDatabase.Builder" + ".fallbackToDestructiveMigration" +
                        "* methods."
            )
        // The trigger names are gathered first and the cursor is closed before any DROP runs, so
        // sqlite_master is not changed while it is being read.
        val triggers: MutableList<String> = ArrayList()
        db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { cursor ->
            while (cursor.moveToNext()) {
                triggers.add(cursor.getString(0))
            }
        }
        for (trigger in triggers) {
            // Only triggers with this prefix are removed; all other triggers survive the
            // migration.
            if (trigger.startsWith("room_fts_content_sync_")) {
                db.execSql("DROP TRIGGER IF EXISTS $trigger")
            }
        }
        for (migration in migrations) {
            // The step's kind picks the SQL block below. Any value outside 0 to 14 falls through
            // to the final else branch.
            var migrationNo = migration.kind

            if (migrationNo == 0) {
                // SQLite requires a non-null default when adding a NOT NULL column, so existing
                // rows take Defaults.dataServerType, read when this string is built.
                val alterSql =
                    "ALTER TABLE `InboxTable` ADD COLUMN data_server_type INTEGER  NOT NULL DEFAULT ${Defaults.dataServerType}"
                db.execSql(alterSql)
            } else if (migrationNo == 1) {
                val alterSql =
                    "ALTER TABLE `InboxTable` ADD COLUMN reaction_count INTEGER  NOT NULL DEFAULT 0"
                db.execSql(alterSql)
            } else if (migrationNo == 2) {
                val alterSql =
                    "ALTER TABLE `AnniversaryTable` ADD COLUMN event_repeat_type INTEGER   DEFAULT  NULL"
                db.execSql(alterSql)
            } else if (migrationNo == 3) {
                val alterSql =
                    "ALTER TABLE `AnniversaryTable` ADD COLUMN event_rescheduled_date TEXT   DEFAULT  NULL"
                db.execSql(alterSql)
            } else if (migrationNo == 4) {
                val alterSql =
                    "ALTER TABLE `AnniversaryTable` ADD COLUMN event_reminder_id INTEGER   DEFAULT  NULL"
                db.execSql(alterSql)
            } else if (migrationNo == 5) {
                val alterSql =
                    "ALTER TABLE `ARDoodleInfo` ADD COLUMN doodle_image_for_ar_scan_path TEXT   DEFAULT  NULL"
                db.execSql(alterSql)
            } else if (migrationNo == 6) {
                val alterSql =
                    "ALTER TABLE `ImageHistory` ADD COLUMN image_without_qr_path TEXT   DEFAULT  NULL"
                db.execSql(alterSql)
            } else if (migrationNo == 7) {
                // Step 7 discards every existing AR3DModelInfo row. Plain DROP TABLE throws if the
                // table does not exist, which aborts the migration.
                var query: String = "DROP TABLE `AR3DModelInfo`"
                db.execSql(query)
                query =
                    "CREATE TABLE IF NOT EXISTS `AR3DModelInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `model_3d_id` INTEGER NOT NULL, `ar_print_fk_id` INTEGER NOT NULL, FOREIGN KEY(`ar_print_fk_id`) REFERENCES `RalneLio`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)"
                db.execSql(query)

            } else if (migrationNo == 8) {

                // Step 8 only creates tables; IF NOT EXISTS leaves any existing InboxTable,
                // ReactionTable or AnniversaryTable and their data untouched.
                var s = "CREATE TABLE IF NOT EXISTS `InboxTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `image_path` TEXT, `reaction_overlay_img_path` TEXT,  `created_date` TEXT, `message_type` INTEGER, `reaction_status` INTEGER, `is_reaction_notification_active` INTEGER, `layout_id` INTEGER)"
                db.execSql(s)

                s =
                    "CREATE TABLE IF NOT EXISTS `ReactionTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `inbox_id` INTEGER NOT NULL, `reaction_message` TEXT, `comment_position_x` INTEGER, `comment_position_y` INTEGER, FOREIGN KEY(`inbox_id`) REFERENCES `InboxTable`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)"
                db.execSql(s)

                s =
                    "CREATE TABLE IF NOT EXISTS `AnniversaryTable` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_description` TEXT, `event_date` TEXT, `event_remind_before_in_days` INTEGER, `isHeader` INTEGER, `header` TEXT NOT NULL)"
                db.execSql(s)

            } else if (migrationNo == 9) {

                // Step 9 drops both tables, so all inbox and reaction rows are lost before the new
                // layouts are created.
                db.execSql("DROP TABLE `InboxTable`")
                db.execSql("DROP TABLE `ReactionTable`")


                // create the tables again
                // create tables related to reactions
                val table1 =
                    "CREATE TABLE IF NOT EXISTS `ReactionTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `inbox_id` INTEGER NOT NULL, `reaction_message` TEXT, `comment_position_x` INTEGER, `comment_position_y` INTEGER, FOREIGN KEY(`inbox_id`) REFERENCES `InboxTable`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)"
                // ReactionTable can be created before InboxTable because SQLite checks foreign key
                // targets only when rows are written, not when a table is created.
                db.execSql(table1)

                // CHANGES IN INBOX - ADDED SERVER UID
                val table2 =
                    "CREATE TABLE IF NOT EXISTS `InboxTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `server_uid` TEXT,`image_path` TEXT, `reaction_overlay_img_path` TEXT,  `created_date` TEXT, `message_type` INTEGER, `reaction_status` INTEGER, `is_reaction_notification_active` INTEGER, `layout_id` INTEGER)"
                // The new InboxTable layout adds server_uid and no longer marks uid as NOT NULL.
                db.execSql(table2)

                // create a secondary table to store image from layout
                val table3 =
                    "CREATE TABLE IF NOT EXISTS `InboxImageTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `inbox_id` INTEGER, `collage_image_path` TEXT, FOREIGN KEY(`inbox_id`) REFERENCES `InboxTable`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)"
                // Rows in InboxImageTable are deleted along with their InboxTable parent row.
                db.execSql(table3)

            } else if (migrationNo == 10) {

                val alterSql =
                    "ALTER TABLE `ARTextInfo` ADD COLUMN text_content_saved_image_path TEXT DEFAULT  NULL"
                db.execSql(alterSql)

            } else if (migrationNo == 11) {
                // Step 11 adds two nullable date columns, one statement at a time, because
                // SQLite's ALTER TABLE adds only one column per statement.
                var table1 = "ALTER TABLE `InboxTable` ADD COLUMN expiry_date TEXT DEFAULT  NULL"
                db.execSql(table1)

                table1 =
                    "ALTER TABLE `InboxTable` ADD COLUMN last_updated_date TEXT DEFAULT  NULL"
                db.execSql(table1)
            } else if (migrationNo == 12) {
                val table1 = "ALTER TABLE `InboxTable` ADD COLUMN image_password TEXT DEFAULT  NULL"
                db.execSql(table1)
            } else if (migrationNo == 13) {
                var table2 =
                    "ALTER TABLE `InboxTable` ADD COLUMN is_all_layout_images_loaded INTEGER  NOT NULL DEFAULT 0 "
                db.execSql(table2)
            } else if (migrationNo == 14) {
                var table3 =
                    "ALTER TABLE `RalneLio` ADD COLUMN data_server_type INTEGER  NOT NULL DEFAULT ${Defaults.dataServerType}"
                db.execSql(table3)
            } else {
                val alterSql =
                    "ALTER TABLE `ARTextInfo` ADD COLUMN text_alignment_type INTEGER  NOT NULL DEFAULT 1"
                db.execSql(alterSql)
            }
        }
        // Runs once after all steps, so a mismatch introduced by any step is reported using the
        // failing target from the validation result.
        val result: ValidationResult = TypedHolder.validate(db)
        if (!result.flag) {
            throw IllegalStateException("Migration didn't properly handle: " + result.target)
        }
        // INSERT OR REPLACE keeps exactly one row with id 42, which overwrites any identity hash
        // stored earlier.
        db.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '651b11e27ef4cef03af6ff4d3c3e2f2c')")
    }

    /**
     * Sets only kind; value and extra stay null and index stays 0.
     */
    constructor(kind: Int, fake: Byte) {
        this.kind = kind
    }

    /**
     * Color inflation uses this constructor with (null, list, defaultColor, 6) for selectors and
     * (shader, null, 0, 6) for gradients.
     */
    constructor(value: Any?, extra: Any?, index: Int, kind: Int) {
        this.kind = kind
        this.value = value
        this.extra = extra
        this.index = index
    }

    /**
     * extra refers to the same five-slot array as value, so a write through either field is
     * visible through the other.
     */
    constructor() {
        kind = 7
        value = arrayOfNulls<Any>(5)
        extra = value
    }

    /**
     * This is the shape migrate expects: the DatabaseConfig goes in value and the TypedHolder in
     * extra.
     */
    constructor(item: DatabaseConfig?, config: TypedHolder?) {
        kind = 4
        kind = 4
        index = 17
        value = item
        extra = config
    }

    constructor(value: EngineConfig?) {
        kind = 8
        // this is handed to CameraCompatHolder before value is assigned, so value is still null at
        // that moment.
        extra = PoolProvider.create(150, CameraCompatHolder(this, 2))
        this.value = value
    }

    /**
     * dispatchTask sends kind 9 to its else branch, which casts extra to ArDataDownloaderActivity
     * and value to DownloadCallback.
     */
    constructor(c2: ArDataDownloaderActivity?, callback: DownloadCallback?, value: Int) {
        this.kind = 9
        this.extra = c2
        this.value = callback
        this.index = value
    }

    /**
     * parseStatusLine builds kind 1 this way. The reason phrase may be null here, and toString
     * then leaves it out.
     */
    constructor(status: Protocol?, code: Int, reason: String?) {

        kind = 1
        value = status
        index = code
        extra = reason
    }

    override fun toString(): String {
        return when (kind) {

            1 -> {
                val result = StringBuilder()
                // Any protocol other than HTTP_1_0 prints as HTTP/1.1. A parsed "ICY 200 OK" is
                // stored as HTTP_1_0 and renders as "HTTP/1.0 200 OK".
                result.append(if (value as Protocol? === Protocol.HTTP_1_0) "HTTP/1.0" else "HTTP/1.1")
                    .append(' ').append(index)
                // Only a null reason is skipped; an empty reason still adds the separating space.
                if (extra != null) {
                    result.append(' ').append(extra as String)
                }
                result.toString()
            }
            // Kind 2 reads value as the scheme, extra as the host and index as the port.
            2 -> {
                val uri = StringBuilder()
                uri.append(value as String).append("://")

                (extra as String?)!!.indexOf(':').let {
                    if (it != -1) {
                        uri.append('[').append(extra as String).append(']')
                    } else {
                        uri.append(extra as String)
                    }
                }

                // An index of -1 means no port was given and falls back to the scheme default; an
                // unknown scheme yields -1.
                val defaultPort: Int = if (index != -1) {
                    index
                } else if ((value as String?) == "http") {
                    80
                } else if ((value as String?) == "https") {
                    443
                } else {
                    -1
                }

                val schemeDefaultPort =
                    if ((value as String?) == "http") 80 else if ((value as String?) == "https") 443 else -1
                if (defaultPort != schemeDefaultPort) {
                    uri.append(':').append(defaultPort)
                }
                uri.toString()
            }
            else -> {
                super.toString()
            }
        }
    }

    companion object {

        /**
         * Inflates a gradient or a color selector from the given XML resource.
         */
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun createGradientFromXml(
            r: Resources, resId: Int, theme: Resources.Theme?
        ): TaggedResult {
            // The parser skips any leading events until the first start tag; a document without
            // one fails with "No start tag found".
            val parser = r.getXml(resId)
            val attrs = Xml.asAttributeSet(parser)
            var type = 0
            while (parser.next().also { type = it } != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }
            if (type != XmlPullParser.START_TAG) {
                throw XmlPullParserException("No start tag found")
            }
            val color: TaggedResult
            val name: String = parser.name
            // The root tag chooses the result. Both branches produce kind 6, and any other root
            // tag is rejected.
            when (name) {
                "gradient" -> {
                    color = createGradientColorFromXmlInner(r, parser, attrs, theme)
                }
                "selector" -> color = ColorListParser.parse(r, parser, attrs, theme)
                    .let {
                        // The selector's default color goes in index and value stays null, which
                        // is the shape hasStatefulColor tests.
                        TaggedResult(null, it, it.defaultColor, 6)
                    }
                else -> throw XmlPullParserException(
                    parser.positionDescription + ": unsupported complex color tag " + name
                )
            }
            return color
        }

        /**
         * Reads the gradient attributes, collects child item stops, and builds a radial, sweep or
         * linear shader wrapped as a kind 6 result.
         */
        @Throws(IOException::class, XmlPullParserException::class)
        private fun createGradientColorFromXmlInner(
            r: Resources, parser: XmlResourceParser,
            attrs: AttributeSet, theme: Resources.Theme?
        ): TaggedResult {
            val name = parser.name
            var shader: Shader?
            if (name != "gradient") {
                throw XmlPullParserException(
                    parser.positionDescription
                            + ": invalid gradient color tag " + name
                )
            }
            // The numeric indices read below are positions in Styleables.GRADIENT_COLOR and must
            // stay in step with that array.
            val a = TypedArrayUtils.obtainAttributes(r, theme, attrs, Styleables.GRADIENT_COLOR)
            val startX: Float
            val startY: Float
            val endX: Float
            val endY: Float
            val centerX: Float
            val centerY: Float
            val radius: Float
            val startColor: Int
            val centerColor: Int
            val endColor: Int
            val tileMode: Int
            val gradientType: Int
            startX = when {
                // Each attribute is read only when the tag names it; a missing attribute gives 0
                // for numbers and TRANSPARENT for colors.
                TypedArrayUtils.hasAttribute(parser, "startX") -> a.getFloat(8, 0f)
                else -> {
                    0f
                }
            }
            startY = when {
                TypedArrayUtils.hasAttribute(parser, "startY") -> a.getFloat(9, 0f)
                else -> {
                    0f
                }
            }
            endX = when {
                TypedArrayUtils.hasAttribute(parser, "endX") -> a.getFloat(10, 0f)
                else -> {
                    0f
                }
            }
            endY = when {
                TypedArrayUtils.hasAttribute(parser, "endY") -> a.getFloat(11, 0f)
                else -> {
                    0f
                }
            }
            centerX = when {
                TypedArrayUtils.hasAttribute(parser, "centerX") -> a.getFloat(3, 0f)
                else -> {
                    0f
                }
            }
            centerY = when {
                TypedArrayUtils.hasAttribute(parser, "centerY") -> a.getFloat(4, 0f)
                else -> {
                    0f
                }
            }
            gradientType = when {
                TypedArrayUtils.hasAttribute(parser, "type") -> a.getInt(2, 0)
                else -> {
                    0
                }
            }
            startColor = when {
                TypedArrayUtils.hasAttribute(parser, "startColor") -> a.getColor(0, Color.TRANSPARENT)
                else -> {
                    Color.TRANSPARENT
                }
            }
            // Whether centerColor is present decides between a three-color and a two-color
            // fallback when there are no item stops.
            val hasCenterColor = TypedArrayUtils.hasAttribute(parser, "centerColor")
            centerColor = when {
                TypedArrayUtils.hasAttribute(parser, "centerColor") -> a.getColor(
                    7, Color.TRANSPARENT
                )
                else -> {
                    Color.TRANSPARENT
                }
            }
            endColor = when {
                TypedArrayUtils.hasAttribute(parser, "endColor") -> a.getColor(1, Color.TRANSPARENT)
                else -> {
                    Color.TRANSPARENT
                }
            }
            tileMode = when {
                TypedArrayUtils.hasAttribute(parser, "tileMode") -> a.getInt(6, 0)
                else -> {
                    0
                }
            }

            radius = when {
                TypedArrayUtils.hasAttribute(parser, "gradientRadius") -> a.getFloat(5, 0f)
                else -> {
                    0f
                }
            }
            // Every attribute value is copied into a local first, because the typed array is not
            // used after it is recycled.
            a.recycle()

            // Only direct children of <gradient> count as stops; anything nested deeper is
            // skipped.
            val innerDepth = parser.depth + 1
            val colorList: ArrayList<Int> = ArrayList(20)
            val offsetList: ArrayList<Float> = ArrayList(20)
            var type = 0
            while (parser.next().also { type = it } != XmlPullParser.END_DOCUMENT) {
                // when parser depth goes below the start tag, It has finished parsing the gradient.
                val depth = parser.depth
                // The end tag of the gradient itself ends the scan, which leaves the parser just
                // after </gradient>.
                if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                    break
                }
                if (type != XmlPullParser.START_TAG || depth > innerDepth
                    || parser.name != "item"
                ) {
                    continue
                }
                // attrs follows the parser's current element, so this call reads the <item>
                // currently under the parser.
                val ta = TypedArrayUtils.obtainAttributes(r, theme, attrs, Styleables.GRADIENT_COLOR_ITEM)
                val hasColor = ta.hasValue(0)
                val hasOffset = ta.hasValue(1)
                // A stop needs both a color and an offset; an item missing either aborts inflation
                // with an exception.
                if (hasColor && hasOffset) {
                    val color = ta.getColor(0, Color.TRANSPARENT)
                    val offset = ta.getFloat(1, 0f)
                    ta.recycle()
                    colorList.add(color)
                    offsetList.add(offset)
                } else {
                    throw XmlPullParserException(
                        parser.positionDescription
                                + ": <item> tag requires a 'color' attribute and a 'offset'" + " attribute!"
                    )
                }
            }
            val colorArray: DispatchHolder2
            // Item stops take priority over start, center and end colors. Two items at offsets 0
            // and 1 become exactly those two stops, and centerColor is ignored.
            if (colorList.size > 0) {
                colorArray = DispatchHolder2(colorList, offsetList)
            } else if (hasCenterColor) {
                colorArray = DispatchHolder2(
                    startColor, centerColor, endColor
                )
            } else {
                colorArray = DispatchHolder2(startColor, endColor)
            }

            // Type 1 is radial, type 2 is sweep, and any other value is linear. Tile mode 1 is
            // REPEAT, 2 is MIRROR, and anything else is CLAMP.
            when (gradientType) {
                1 -> {
                    // A radial gradient needs a positive radius; a missing gradientRadius reads as
                    // 0 and is rejected.
                    if (radius <= 0) {
                        throw XmlPullParserException(
                            "<gradient> tag requires 'gradientRadius' " + "attribute with radial type"
                        )
                    }
                    val tileModeHolder: Shader.TileMode = when (tileMode) {
                        1 -> Shader.TileMode.REPEAT
                        2 -> Shader.TileMode.MIRROR
                        else -> Shader.TileMode.CLAMP
                    }
                    shader = RadialGradient(
                        centerX,
                        centerY,
                        radius,
                        colorArray.first as IntArray,
                        colorArray.second as FloatArray,
                        tileModeHolder
                    )
                }
                2 -> {
                    // A sweep gradient uses only the center and the stops; tileMode, radius and
                    // the start and end points are ignored.
                    shader = SweepGradient(
                        centerX, centerY, colorArray.first as IntArray, colorArray.second as FloatArray
                    )
                }
                else -> {
                    val tileModeHolder: Shader.TileMode = when (tileMode) {
                        1 -> Shader.TileMode.REPEAT
                        2 -> Shader.TileMode.MIRROR
                        else -> Shader.TileMode.CLAMP
                    }
                    shader = LinearGradient(
                        startX,
                        startY,
                        endX,
                        endY,
                        colorArray.first as IntArray,
                        colorArray.second as FloatArray,
                        tileModeHolder
                    )
                }
            }
            // The shader goes in value and extra stays null, so hasStatefulColor returns false for
            // gradient results.
            return TaggedResult(shader, null, 0, 6)
        }

        /**
         * Deletes the database file with the given name, unless it is in-memory or blank.
         *
         * @param file The database file path.
         */
        @JvmStatic
        fun deleteDatabaseFile(file: String) {
            // ":memory:" in any letter case is skipped, and so is a name of only spaces or control
            // characters, since trim drops everything up to ' '.
            if (file.equals(":memory:", ignoreCase = true) || file.trim { it <= ' ' }.isEmpty()) {
                return
            }
            Log.w("SupportSQLite", "deleting the database file: $file")
            try {
                // SQLiteDatabase.deleteDatabase also removes the journal and WAL side files. Any
                // exception is logged rather than thrown, so callers are never interrupted.
                SQLiteDatabase.deleteDatabase(File(file))
            } catch (th: Exception) {
                Log.w("SupportSQLite", "delete failed: ", th)
            }
        }

        @JvmStatic
        @Throws(ProtocolException::class)
        fun parseStatusLine(message: String): TaggedResult {
            val offset: Int
            val version: Protocol
            if (message.startsWith("HTTP/1.")) {
                // The line must be at least 9 characters long and have a space right after the
                // minor version digit.
                if (message.length < 9 || !message.startsWith(
                        " ", 8
                    )
                ) {
                    throw ProtocolException("Unexpected status line: $message")
                }
                version = when (message[7]) {
                    '0' -> Protocol.HTTP_1_0
                    '1' -> Protocol.HTTP_1_1
                    else -> throw ProtocolException("Unexpected status line: $message")
                }
                offset = 9
            } else if (message.startsWith("ICY ")) {
                version = Protocol.HTTP_1_0
                // An ICY line is treated as HTTP/1.0, and its code starts right after "ICY ".
                offset = 4
            } else {
                throw ProtocolException("Unexpected status line: $message")
            }
            // At least three characters must follow the prefix to hold the status code.
            if (message.length < offset + 3) {
                throw ProtocolException("Unexpected status line: $message")
            }
            val code: Int
            try {
                // Exactly three characters are read as the code, and any non-numeric text becomes
                // a ProtocolException.
                code = message.substring(offset, offset + 3).toInt()
            } catch (e: NumberFormatException) {
                throw ProtocolException("Unexpected status line: $message")
            }
            var reason = ""
            if (message.length > offset + 3) {
                // After the code there must be either nothing or a space. "HTTP/1.1 2000" is
                // rejected because the character after "200" is '0'.
                if (!message.startsWith(" ", offset + 3)) {
                    throw ProtocolException("Unexpected status line: $message")
                }
                // The reason is everything after that space, so an empty reason stays "".
                reason = message.substring(offset + 4)
            }
            return TaggedResult(version, code, reason)
        }
    }

    /**
     * Starts a coroutine in a scope on the main dispatcher. kind 0 runs ImageHistoryStatus with
     * extra as a NetworkPrintDownloader, and every other kind runs ArDataDownloadCoroutine2 with
     * extra as an ArDataDownloaderActivity. Both branches need value to be a DownloadCallback.
     */
    fun dispatchTask(param: Int, value: String) {
        when (kind) {
            0 ->
                CoroutineLauncher.launch(
                    CoroutineLauncher.createScope(MainDispatcherHolder.dispatcher),
                    null,
                    ImageHistoryStatus(
                        param,
                        this.value as DownloadCallback,
                        value,
                        (extra as NetworkPrintDownloader),
                        null
                    ),
                    3
                )
            else ->
                CoroutineLauncher.launch(
                    CoroutineLauncher.createScope(MainDispatcherHolder.dispatcher),
                    null,
                    ArDataDownloadCoroutine2(
                        param,
                        value,
                        (extra as ArDataDownloaderActivity),
                        this.value as DownloadCallback,
                        null
                    ) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit,
                    3
                )
        }

    }

    constructor(
        layoutThumbnailImages: ArrayList<FrameLayout>, index: Int, dispatcher: ThumbnailSelectionListener?
    ) {
        // Kind 3 keeps the frames, the selected position and the listener that
        // SectionClickListener can reach through this.
        kind = 3
        value = layoutThumbnailImages
        this.index = index
        this.extra = dispatcher
        val size = layoutThumbnailImages.size
        // Every frame loses its background and gets a click listener that carries its own
        // position.
        for (indexValue in 0 until size) {
            layoutThumbnailImages[indexValue].setBackgroundColor(0)
            layoutThumbnailImages[indexValue].setOnClickListener(
                SectionClickListener(
                    indexValue,
                    4,
                    this
                )
            )
        }


        // This runs after the loop so the highlight is not cleared. index must lie inside the
        // list, so an empty list always throws here.
        layoutThumbnailImages[this.index].setBackgroundResource(R.drawable.ic_schedule_message)

    }

    constructor(context: Context, index: Int) {
        // Kind 5 holds only a Context and a position; extra stays null.
        this.kind = 5
        this.value = context
        this.index = index
    }

}
