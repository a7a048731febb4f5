/*
 * Provides Room migrations. Each instance ties a version range to a kind, and migrate runs that
 * kind's SQL from statements on the database. Steps either add columns with a default, so existing
 * rows get a value, create the network print tables, or drop and recreate tables, which discards
 * the rows in them.
 */
package storage

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.printer2.Defaults

/**
 * One schema step of the database; [kind] says which tables and columns the step brings.
 */
class InstaxMigration(startVersion: Int, endVersion: Int, private val kind: Int) : Migration(startVersion, endVersion) {

    override fun migrate(db: SupportSQLiteDatabase) {
        // Statements run one per execSQL call in list order; if one throws, the rest of the step
        // does not run.
        for (sql in statements(kind)) {
            db.execSQL(sql)
        }
    }

    /**
     * statements maps each kind to its SQL. Any kind not listed, whether negative or above 14,
     * gets the ARTextInfo text_alignment_type step.
     */
    companion object {
        /**
         * Unlike the InboxTable made by kind 8, this one has a server_uid column; only kind 9 uses
         * it.
         */
        private const val INBOX_TABLE =
            "CREATE TABLE IF NOT EXISTS `InboxTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `server_uid` TEXT,`image_path` TEXT, `reaction_overlay_img_path` TEXT,  `created_date` TEXT, `message_type` INTEGER, `reaction_status` INTEGER, `is_reaction_notification_active` INTEGER, `layout_id` INTEGER)"
        /**
         * Rows here are deleted along with their InboxTable row; kinds 8 and 9 both create it.
         */
        private const val REACTION_TABLE =
            "CREATE TABLE IF NOT EXISTS `ReactionTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `inbox_id` INTEGER NOT NULL, `reaction_message` TEXT, `comment_position_x` INTEGER, `comment_position_y` INTEGER, FOREIGN KEY(`inbox_id`) REFERENCES `InboxTable`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)"

        /** The statements of one step, in order. */
        @JvmStatic
        fun statements(kind: Int): List<String> = when (kind) {
            // The default is read from Defaults.dataServerType when statements builds the string,
            // and every existing message gets that value.
            0 -> listOf("ALTER TABLE `InboxTable` ADD COLUMN data_server_type INTEGER  NOT NULL DEFAULT ${Defaults.dataServerType}")
            // NOT NULL needs a default when adding a column, so existing messages start with a
            // count of 0.
            1 -> listOf("ALTER TABLE `InboxTable` ADD COLUMN reaction_count INTEGER  NOT NULL DEFAULT 0")
            // A nullable column, so existing anniversaries get null.
            2 -> listOf("ALTER TABLE `AnniversaryTable` ADD COLUMN event_repeat_type INTEGER   DEFAULT  NULL")
            3 -> listOf("ALTER TABLE `AnniversaryTable` ADD COLUMN event_rescheduled_date TEXT   DEFAULT  NULL")
            4 -> listOf("ALTER TABLE `AnniversaryTable` ADD COLUMN event_reminder_id INTEGER   DEFAULT  NULL")
            5 -> listOf("ALTER TABLE `ARDoodleInfo` ADD COLUMN doodle_image_for_ar_scan_path TEXT   DEFAULT  NULL")
            6 -> listOf("ALTER TABLE `ImageHistory` ADD COLUMN image_without_qr_path TEXT   DEFAULT  NULL")
            // The 3D model table is recreated empty.
            7 -> listOf(
                "DROP TABLE `AR3DModelInfo`",
                "CREATE TABLE IF NOT EXISTS `AR3DModelInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `model_3d_id` INTEGER NOT NULL, `ar_print_fk_id` INTEGER NOT NULL, FOREIGN KEY(`ar_print_fk_id`) REFERENCES `RalneLio`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)",
            )
            // Network print: messages, reactions and anniversaries.
            8 -> listOf(
                "CREATE TABLE IF NOT EXISTS `InboxTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `image_path` TEXT, `reaction_overlay_img_path` TEXT,  `created_date` TEXT, `message_type` INTEGER, `reaction_status` INTEGER, `is_reaction_notification_active` INTEGER, `layout_id` INTEGER)",
                REACTION_TABLE,
                "CREATE TABLE IF NOT EXISTS `AnniversaryTable` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_description` TEXT, `event_date` TEXT, `event_remind_before_in_days` INTEGER, `isHeader` INTEGER, `header` TEXT NOT NULL)",
            )
            // The message tables are recreated empty, messages now keyed by their server uid too.
            9 -> listOf(
                "DROP TABLE `InboxTable`",
                "DROP TABLE `ReactionTable`",
                REACTION_TABLE,
                INBOX_TABLE,
                "CREATE TABLE IF NOT EXISTS `InboxImageTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `inbox_id` INTEGER, `collage_image_path` TEXT, FOREIGN KEY(`inbox_id`) REFERENCES `InboxTable`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)",
            )
            10 -> listOf("ALTER TABLE `ARTextInfo` ADD COLUMN text_content_saved_image_path TEXT DEFAULT  NULL")
            // SQLite's ALTER TABLE adds one column per statement, so the two dates need two
            // statements.
            11 -> listOf(
                "ALTER TABLE `InboxTable` ADD COLUMN expiry_date TEXT DEFAULT  NULL",
                "ALTER TABLE `InboxTable` ADD COLUMN last_updated_date TEXT DEFAULT  NULL",
            )
            12 -> listOf("ALTER TABLE `InboxTable` ADD COLUMN image_password TEXT DEFAULT  NULL")
            // Existing messages are marked as not having all layout images loaded.
            13 -> listOf("ALTER TABLE `InboxTable` ADD COLUMN is_all_layout_images_loaded INTEGER  NOT NULL DEFAULT 0 ")
            // As in kind 0, existing rows take the current Defaults.dataServerType value.
            14 -> listOf("ALTER TABLE `RalneLio` ADD COLUMN data_server_type INTEGER  NOT NULL DEFAULT ${Defaults.dataServerType}")
            else -> listOf("ALTER TABLE `ARTextInfo` ADD COLUMN text_alignment_type INTEGER  NOT NULL DEFAULT 1")
        }
    }
}
