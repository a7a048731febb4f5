/*
 * Writes a version-1 SQLite file by hand with the framework SQLiteDatabase, then opens it through
 * Room's WeldevikDataBase. Sixteen InstaxMigration steps, from 1→2 to 16→17, take it to version
 * 17. The test checks the final version, the columns and tables the steps add, and that the
 * version-1 rows survive. Room opens a file of an older version only if the registered steps form
 * an unbroken path to the schema version; otherwise the open throws.
 */
package storage

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The migrations 1 to 17 (the list the Application registers) on a real SQLite file of version 1. */
@RunWith(RobolectricTestRunner::class)
class InstaxMigrationTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Consecutive steps, chained by their start and end versions; a gap anywhere stops Room from
     * reaching 17.
     */
    private val migrations = arrayOf(
        InstaxMigration(1, 2, 7), InstaxMigration(2, 3, 8), InstaxMigration(3, 4, 9), InstaxMigration(4, 5, 10),
        InstaxMigration(5, 6, 11), InstaxMigration(6, 7, 12), InstaxMigration(7, 8, 13), InstaxMigration(8, 9, 14),
        InstaxMigration(9, 10, 15), InstaxMigration(10, 11, 0), InstaxMigration(11, 12, 1), InstaxMigration(12, 13, 2),
        InstaxMigration(13, 14, 3), InstaxMigration(14, 15, 4), InstaxMigration(15, 16, 5), InstaxMigration(16, 17, 6),
    )

    /**
     * Ending shared by five AR tables: the foreign key to RalneLio plus the closing parenthesis,
     * so those CREATE strings end with it and not with ")".
     */
    private val arFk = ", FOREIGN KEY(`ar_print_fk_id`) REFERENCES `RalneLio`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)"

    /** The tables as they were at version 1 (the print history, AR prints and sketch icons). */
    private val version1 = listOf(
        "CREATE TABLE `ImageHistory` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `image_path` TEXT, `printed_date` TEXT, `app_region` INTEGER NOT NULL, `image_type` INTEGER NOT NULL)",
        "CREATE TABLE `RalneLio` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ar_print_uid` TEXT NOT NULL, `expiry_date` TEXT, `short_url` TEXT, `password` TEXT NOT NULL, `ar_model_type` INTEGER NOT NULL, `is_ref_image_uploaded` INTEGER NOT NULL, `printer_id` TEXT, `printer_color` TEXT NOT NULL, `firmware_version` TEXT, `qr_code_position` INTEGER NOT NULL, `qr_code_color` INTEGER NOT NULL, `image_history_fk_id` INTEGER NOT NULL, FOREIGN KEY(`image_history_fk_id`) REFERENCES `ImageHistory`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE TABLE `AR3DModelInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `model_3d_id` TEXT, `ar_print_fk_id` INTEGER NOT NULL)",
        "CREATE TABLE `ARBgFilterInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bg_filter_type` INTEGER NOT NULL, `ar_print_fk_id` INTEGER NOT NULL$arFk",
        "CREATE TABLE `ARBubbleInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bubble_type` INTEGER NOT NULL, `bubble_image_path` TEXT, `is_image_uploaded` INTEGER NOT NULL, `ar_print_fk_id` INTEGER NOT NULL$arFk",
        "CREATE TABLE `ARDoodleInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `animation_type` INTEGER NOT NULL, `doodle_image_path` TEXT, `is_image_uploaded` INTEGER NOT NULL, `scale_factor` REAL NOT NULL, `ar_print_fk_id` INTEGER NOT NULL$arFk",
        "CREATE TABLE `ARTextInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text_content` TEXT NOT NULL, `font_name` TEXT NOT NULL, `font_size` REAL NOT NULL, `text_color` TEXT NOT NULL, `animation_type` INTEGER NOT NULL, `relative_pos_x_percent` REAL NOT NULL, `relative_pos_y_percent` REAL NOT NULL, `text_rect_width_percent` REAL NOT NULL, `text_rect_height_percent` REAL NOT NULL, `rotation` REAL NOT NULL, `ar_print_fk_id` INTEGER NOT NULL$arFk",
        "CREATE TABLE `ARSketchIconInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `icon_image_path` TEXT, `is_image_uploaded` INTEGER NOT NULL, `ar_print_fk_id` INTEGER NOT NULL$arFk",
        "CREATE TABLE `FgIcons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `icon_path` TEXT, `extracted_at` TEXT, `is_white` INTEGER NOT NULL)",
        "INSERT INTO ImageHistory (image_path, printed_date, app_region, image_type) VALUES ('/print.jpg', '2020-01-01T00:00:00.000', 0, 1)",
        "INSERT INTO RalneLio (ar_print_uid, password, ar_model_type, is_ref_image_uploaded, printer_color, qr_code_position, qr_code_color, image_history_fk_id) VALUES ('ar-1', 'pw', 1, 0, 'white', 0, 0, 1)",
    )

    private fun columns(db: androidx.sqlite.db.SupportSQLiteDatabase, table: String) =
        db.query("PRAGMA table_info(`$table`)").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet()
        }

    @Test
    fun version1DatabaseIsMigratedTo17KeepingItsRows() {
        // Removes any file left by an earlier run, so the tables are created from nothing; mkdirs
        // covers a missing databases folder.
        val file = context.getDatabasePath("weldevik-v1.db").apply { parentFile?.mkdirs(); delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            version1.forEach { old.execSQL(it) }
            // Room reads this user version; at 0 it would treat the file as new and create tables
            // instead of migrating.
            old.version = 1
        }

        // Opening runs the steps, then Room checks the result against the schema of version 17.
        val room = Room.databaseBuilder(context, WeldevikDataBase::class.java, "weldevik-v1.db")
            .addMigrations(*migrations).allowMainThreadQueries().build()
        // Room opens the database lazily, so asking for the writable database is what runs the
        // steps.
        val db = room.openHelper.writableDatabase
        assertEquals(17, db.version)
        assertTrue(columns(db, "ImageHistory").contains("image_without_qr_path"))
        // InboxTable and AnniversaryTable are not in the version-1 schema, so these checks also
        // show that a step creates them.
        assertTrue(columns(db, "InboxTable").containsAll(listOf("server_uid", "expiry_date", "image_password", "data_server_type", "reaction_count")))
        assertTrue(columns(db, "AnniversaryTable").containsAll(listOf("event_repeat_type", "event_rescheduled_date", "event_reminder_id")))
        assertTrue(columns(db, "ARTextInfo").containsAll(listOf("text_content_saved_image_path", "text_alignment_type")))

        // Rows of version 1 survive; the added server type column takes its default.
        db.query("SELECT data_server_type FROM RalneLio WHERE ar_print_uid = 'ar-1'").use { c ->
            assertTrue(c.moveToFirst())
            // The row inserted at version 1 is found in the rebuilt RalneLio, so moveToFirst
            // succeeds and the added column is read from it.
            assertEquals(1, c.getInt(0))
        }
        // room.query goes through Room's own connection; a count of 1 means ImageHistory kept its
        // single version-1 row.
        assertEquals(1, room.query("SELECT * FROM ImageHistory", null).use { it.count })
        // Closing releases the file, so the next run can delete and recreate it.
        room.close()
    }
}
