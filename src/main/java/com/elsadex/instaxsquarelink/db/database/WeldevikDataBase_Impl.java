/*
 * Implements WeldevikDataBase on SQLite through Room's open helper. createOpenHelper wires a
 * RoomOpenHelper delegate that builds the twelve tables from CREATE and drops them by TABLES. On
 * each open the delegate turns on foreign keys and adds the ArPrint view, and it validates the
 * live schema against expectedTables. TABLES also feeds the invalidation tracker and
 * clearAllTables, so CREATE, TABLES and expectedTables must describe the same tables and columns.
 * Each DAO getter builds its DAO once per database instance under a lock and reuses it afterwards.
 */
package com.elsadex.instaxsquarelink.db.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.dao.ArUploadDao;
import app.db.dao.FgIconDao;
import app.db.dao.InboxImageDao;
import app.dispatch.AnniversaryDao;
import app.dispatch.FilterListener;
import app.dispatch.InboxDao;
import app.dispatch.RalneLioInsertion;
import app.dispatch.UpdateStatements;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of {@link WeldevikDataBase} in the form Room's annotation processor gives it:
 * the schema of version 17, its validation, and the DAOs.
 */
public final class WeldevikDataBase_Impl extends WeldevikDataBase {
    /**
     * createAllTables writes this value into room_master_table. When an existing file opens,
     * RoomOpenHelper compares the stored value with this one and refuses to open the file on a
     * mismatch.
     */
    static final String IDENTITY_HASH = "651b11e27ef4cef03af6ff4d3c3e2f2c";

    /**
     * Holds one name per CREATE statement. dropAllTables, clearAllTables and the invalidation
     * tracker all work from this list, so a table left out here is never dropped, cleared or
     * observed. Parents come before their children: ImageHistory, then RalneLio, then the AR
     * tables, and InboxTable before InboxImageTable.
     */
    static final String[] TABLES = {
        "ImageHistory", "RalneLio", "AR3DModelInfo", "ARBgFilterInfo", "ARBubbleInfo", "ARDoodleInfo",
        "ARTextInfo", "ARSketchIconInfo", "FgIcons", "InboxTable", "InboxImageTable", "AnniversaryTable"
    };

    /**
     * Closes each AR child table's column list, because those CREATE strings stop after the
     * ar_print_fk_id column without a closing parenthesis. For example, AR3DModelInfo becomes "...
     * ar_print_fk_id INTEGER NOT NULL, FOREIGN KEY(ar_print_fk_id) REFERENCES RalneLio(uid) ... ON
     * DELETE CASCADE)".
     */
    private static final String AR_FK = ", FOREIGN KEY(`ar_print_fk_id`) REFERENCES `RalneLio`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)";

    /**
     * createAllTables runs these in array order. Each statement must match its expectedTables
     * entry in columns, types, NOT NULL flags, primary key and foreign key, or onValidateSchema
     * rejects the file. With foreign keys on, the cascades chain: deleting an ImageHistory row
     * deletes its RalneLio rows, and those deletions remove their AR rows. IF NOT EXISTS leaves an
     * existing table untouched.
     */
    static final String[] CREATE = {
        "CREATE TABLE IF NOT EXISTS `ImageHistory` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `image_path` TEXT, `image_without_qr_path` TEXT, `printed_date` TEXT, `app_region` INTEGER NOT NULL, `image_type` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `RalneLio` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ar_print_uid` TEXT NOT NULL, `expiry_date` TEXT, `short_url` TEXT, `password` TEXT NOT NULL, `ar_model_type` INTEGER NOT NULL, `is_ref_image_uploaded` INTEGER NOT NULL, `printer_id` TEXT, `printer_color` TEXT NOT NULL, `firmware_version` TEXT, `qr_code_position` INTEGER NOT NULL, `qr_code_color` INTEGER NOT NULL, `data_server_type` INTEGER NOT NULL, `image_history_fk_id` INTEGER NOT NULL, FOREIGN KEY(`image_history_fk_id`) REFERENCES `ImageHistory`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE TABLE IF NOT EXISTS `AR3DModelInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `model_3d_id` INTEGER NOT NULL, `ar_print_fk_id` INTEGER NOT NULL" + AR_FK,
        "CREATE TABLE IF NOT EXISTS `ARBgFilterInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bg_filter_type` INTEGER NOT NULL, `ar_print_fk_id` INTEGER NOT NULL" + AR_FK,
        "CREATE TABLE IF NOT EXISTS `ARBubbleInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bubble_type` INTEGER NOT NULL, `bubble_image_path` TEXT, `is_image_uploaded` INTEGER NOT NULL, `ar_print_fk_id` INTEGER NOT NULL" + AR_FK,
        "CREATE TABLE IF NOT EXISTS `ARDoodleInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `animation_type` INTEGER NOT NULL, `doodle_image_path` TEXT, `doodle_image_for_ar_scan_path` TEXT, `is_image_uploaded` INTEGER NOT NULL, `scale_factor` REAL NOT NULL, `ar_print_fk_id` INTEGER NOT NULL" + AR_FK,
        "CREATE TABLE IF NOT EXISTS `ARTextInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text_content` TEXT NOT NULL, `font_name` TEXT NOT NULL, `font_size` REAL NOT NULL, `text_color` TEXT NOT NULL, `animation_type` INTEGER NOT NULL, `relative_pos_x_percent` REAL NOT NULL, `relative_pos_y_percent` REAL NOT NULL, `text_rect_width_percent` REAL NOT NULL, `text_rect_height_percent` REAL NOT NULL, `rotation` REAL NOT NULL, `ar_print_fk_id` INTEGER NOT NULL, `text_content_saved_image_path` TEXT, `text_alignment_type` INTEGER NOT NULL" + AR_FK,
        "CREATE TABLE IF NOT EXISTS `ARSketchIconInfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `icon_image_path` TEXT, `is_image_uploaded` INTEGER NOT NULL, `ar_print_fk_id` INTEGER NOT NULL" + AR_FK,
        "CREATE TABLE IF NOT EXISTS `FgIcons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `icon_path` TEXT, `extracted_at` TEXT, `is_white` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `InboxTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `server_uid` TEXT, `image_path` TEXT, `reaction_overlay_img_path` TEXT, `created_date` TEXT, `expiry_date` TEXT, `last_updated_date` TEXT, `message_type` INTEGER, `reaction_status` INTEGER, `is_reaction_notification_active` INTEGER, `layout_id` INTEGER, `image_password` TEXT, `is_all_layout_images_loaded` INTEGER NOT NULL, `data_server_type` INTEGER NOT NULL, `reaction_count` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `InboxImageTable` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `inbox_id` INTEGER, `collage_image_path` TEXT, FOREIGN KEY(`inbox_id`) REFERENCES `InboxTable`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE TABLE IF NOT EXISTS `AnniversaryTable` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_description` TEXT, `event_date` TEXT, `event_remind_before_in_days` INTEGER, `event_repeat_type` INTEGER, `event_reminder_id` INTEGER, `event_rescheduled_date` TEXT, `isHeader` INTEGER, `header` TEXT NOT NULL)",
    };

    /**
     * Caches one DAO per getter. The fields are volatile so that the unlocked read at the top of
     * each getter sees a DAO that another thread has fully built.
     */
    private volatile FilterListener _imageHistoryDao;
    private volatile ArUploadDao _printFileDao;
    private volatile ArUploadDao _historyFileDao;
    private volatile ArUploadDao _artifactDao;
    private volatile FgIconDao _fgIconDao;
    private volatile InboxDao _inboxDao;
    private volatile InboxImageDao _inboxImageDao;
    private volatile AnniversaryDao _anniversaryDao;

    /**
     * Room calls this while building the database. The returned helper opens the file on first use
     * and routes create, migrate, validate and open events to the delegate below.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 17 is the version the file is brought to and must equal the @Database version.
        // RoomOpenHelper also receives IDENTITY_HASH so it can check it against the stored one.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(17) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                for (String sql : CREATE) {
                    db.execSQL(sql);
                }
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // A fixed row id of 42 holds the hash, and INSERT OR REPLACE keeps a single row
                // however often the tables are rebuilt.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops exactly the TABLES entries. The ArPrint view created in onOpen is not
                // among them, so the CREATE VIEW IF NOT EXISTS on a later open finds it still in
                // place.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                // mCallbacks may be null when no callbacks were registered, hence the check. Each
                // callback is told that the data was wiped.
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                // The print history's AR loader reads the AR prints under their other name.
                db.execSQL("CREATE VIEW IF NOT EXISTS `ArPrint` AS SELECT * FROM `RalneLio`");
                // Runs after mDatabase is set and the view exists, and before the open callbacks,
                // so those callbacks see a fully prepared database.
                internalInitInvalidationTracker(db);
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes Room's FTS content-sync triggers before any migration runs. None of the
                // CREATE statements defines an FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Checks each expected table against what TableInfo.read finds in the file and
                // stops at the first difference. The message carries both descriptions for the
                // failure that Room raises. Anything outside expectedTables, such as the ArPrint
                // view, is not checked.
                for (TableInfo expected : expectedTables()) {
                    TableInfo existing = TableInfo.read(db, expected.name);
                    if (!expected.equals(existing)) {
                        return new RoomOpenHelper.ValidationResult(false, expected.name + "(" + expected.name + ").\n Expected:\n" + expected + "\n Found:\n" + existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // The database name and the RoomOpenHelper callback go into the configuration that the
        // supplied factory turns into the real helper. A null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /** The tables the entities describe, as Room's schema check compares them. */
    static List<TableInfo> expectedTables() {
        // Defines the one foreign key shared by the six AR child tables: ar_print_fk_id references
        // RalneLio(uid), with ON DELETE CASCADE and ON UPDATE NO ACTION, matching AR_FK.
        TableInfo.ForeignKey arFk = new TableInfo.ForeignKey("RalneLio", "CASCADE", "NO ACTION", Arrays.asList("ar_print_fk_id"), Arrays.asList("uid"));
        // Every string follows the format that table() parses. For example, "uid:INTEGER:1:1" is a
        // NOT NULL column at primary-key position 1, and "image_path:TEXT:0:0" is a nullable
        // column outside the key. InboxTable and InboxImageTable mark uid "0:1" because their
        // CREATE statements leave NOT NULL off it.
        return Arrays.asList(
            table("ImageHistory", null, "uid:INTEGER:1:1", "image_path:TEXT:0:0", "image_without_qr_path:TEXT:0:0", "printed_date:TEXT:0:0", "app_region:INTEGER:1:0", "image_type:INTEGER:1:0"),
            table("RalneLio", new TableInfo.ForeignKey("ImageHistory", "CASCADE", "NO ACTION", Arrays.asList("image_history_fk_id"), Arrays.asList("uid")),
                "uid:INTEGER:1:1", "ar_print_uid:TEXT:1:0", "expiry_date:TEXT:0:0", "short_url:TEXT:0:0", "password:TEXT:1:0", "ar_model_type:INTEGER:1:0",
                "is_ref_image_uploaded:INTEGER:1:0", "printer_id:TEXT:0:0", "printer_color:TEXT:1:0", "firmware_version:TEXT:0:0", "qr_code_position:INTEGER:1:0",
                "qr_code_color:INTEGER:1:0", "data_server_type:INTEGER:1:0", "image_history_fk_id:INTEGER:1:0"),
            table("AR3DModelInfo", arFk, "uid:INTEGER:1:1", "model_3d_id:INTEGER:1:0", "ar_print_fk_id:INTEGER:1:0"),
            table("ARBgFilterInfo", arFk, "uid:INTEGER:1:1", "bg_filter_type:INTEGER:1:0", "ar_print_fk_id:INTEGER:1:0"),
            table("ARBubbleInfo", arFk, "uid:INTEGER:1:1", "bubble_type:INTEGER:1:0", "bubble_image_path:TEXT:0:0", "is_image_uploaded:INTEGER:1:0", "ar_print_fk_id:INTEGER:1:0"),
            table("ARDoodleInfo", arFk, "uid:INTEGER:1:1", "animation_type:INTEGER:1:0", "doodle_image_path:TEXT:0:0", "doodle_image_for_ar_scan_path:TEXT:0:0",
                "is_image_uploaded:INTEGER:1:0", "scale_factor:REAL:1:0", "ar_print_fk_id:INTEGER:1:0"),
            table("ARTextInfo", arFk, "uid:INTEGER:1:1", "text_content:TEXT:1:0", "font_name:TEXT:1:0", "font_size:REAL:1:0", "text_color:TEXT:1:0",
                "animation_type:INTEGER:1:0", "relative_pos_x_percent:REAL:1:0", "relative_pos_y_percent:REAL:1:0", "text_rect_width_percent:REAL:1:0",
                "text_rect_height_percent:REAL:1:0", "rotation:REAL:1:0", "ar_print_fk_id:INTEGER:1:0", "text_content_saved_image_path:TEXT:0:0",
                "text_alignment_type:INTEGER:1:0"),
            table("ARSketchIconInfo", arFk, "uid:INTEGER:1:1", "icon_image_path:TEXT:0:0", "is_image_uploaded:INTEGER:1:0", "ar_print_fk_id:INTEGER:1:0"),
            table("FgIcons", null, "id:INTEGER:1:1", "icon_path:TEXT:0:0", "extracted_at:TEXT:0:0", "is_white:INTEGER:1:0"),
            table("InboxTable", null, "uid:INTEGER:0:1", "server_uid:TEXT:0:0", "image_path:TEXT:0:0", "reaction_overlay_img_path:TEXT:0:0", "created_date:TEXT:0:0",
                "expiry_date:TEXT:0:0", "last_updated_date:TEXT:0:0", "message_type:INTEGER:0:0", "reaction_status:INTEGER:0:0",
                "is_reaction_notification_active:INTEGER:0:0", "layout_id:INTEGER:0:0", "image_password:TEXT:0:0", "is_all_layout_images_loaded:INTEGER:1:0",
                "data_server_type:INTEGER:1:0", "reaction_count:INTEGER:1:0"),
            table("InboxImageTable", new TableInfo.ForeignKey("InboxTable", "CASCADE", "NO ACTION", Arrays.asList("inbox_id"), Arrays.asList("uid")),
                "uid:INTEGER:0:1", "inbox_id:INTEGER:0:0", "collage_image_path:TEXT:0:0"),
            table("AnniversaryTable", null, "eventId:INTEGER:1:1", "event_description:TEXT:0:0", "event_date:TEXT:0:0", "event_remind_before_in_days:INTEGER:0:0",
                "event_repeat_type:INTEGER:0:0", "event_reminder_id:INTEGER:0:0", "event_rescheduled_date:TEXT:0:0", "isHeader:INTEGER:0:0", "header:TEXT:1:0")
        );
    }

    /** A table from "name:TYPE:notNull:primaryKeyPosition" column descriptions. */
    private static TableInfo table(String name, TableInfo.ForeignKey foreignKey, String... columns) {
        // The map is keyed by column name, so a name listed twice keeps only its last description.
        Map<String, TableInfo.Column> columnMap = new HashMap<>();
        for (String column : columns) {
            // Expects exactly four parts separated by ':'. A missing part throws
            // ArrayIndexOutOfBoundsException, and a non-numeric fourth part throws
            // NumberFormatException.
            String[] part = column.split(":");
            // Only the string "1" counts as NOT NULL. A position of 0 means the column is outside
            // the primary key, and no default value is expected.
            columnMap.put(part[0], new TableInfo.Column(part[0], part[1], "1".equals(part[2]), Integer.parseInt(part[3]), null, TableInfo.CREATED_FROM_ENTITY));
        }
        Set<TableInfo.ForeignKey> foreignKeys = new HashSet<>();
        if (foreignKey != null) {
            foreignKeys.add(foreignKey);
        }
        // No indices are expected, and each table carries at most one foreign key, which covers
        // every table in this schema.
        return new TableInfo(name, columnMap, foreignKeys, new HashSet<TableInfo.Index>());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty, so the tracker watches exactly the TABLES
        // names. The ArPrint view is not mapped to RalneLio.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed, and does so before
        // any work starts.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers foreign-key checks to commit, so the deletes can run in TABLES order without
            // tripping a key check partway through. The setting ends with the transaction.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a DELETE throws. Without setTransactionSuccessful, all the deletes
            // roll back together.
            super.endTransaction();
            // A full WAL checkpoint copies the logged pages into the main file before VACUUM
            // compacts it. The cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside an open transaction, so it is skipped when this call itself runs
            // within a caller's outer transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public FilterListener imageHistoryDao() {
        if (_imageHistoryDao != null) {
            return _imageHistoryDao;
        }
        // Locks on the database instance and checks again inside the lock, so two threads that
        // miss the fast path together still build only one FilterListener.
        synchronized (this) {
            if (_imageHistoryDao == null) {
                _imageHistoryDao = new FilterListener(this);
            }
            return _imageHistoryDao;
        }
    }

    @Override
    public ArUploadDao printFileDao() {
        if (_printFileDao != null) {
            return _printFileDao;
        }
        synchronized (this) {
            if (_printFileDao == null) {
                // printFileDao, historyFileDao and artifactDao build ArUploadDao from the same
                // classes but with different number pairs: 2 and 0 here, 3 and 1, and 5 and 4.
                // Each getter therefore caches its own distinct DAO.
                _printFileDao = new ArUploadDao(this, new RalneLioInsertion(this, 2), new UpdateStatements(this, 0));
            }
            return _printFileDao;
        }
    }

    @Override
    public ArUploadDao historyFileDao() {
        if (_historyFileDao != null) {
            return _historyFileDao;
        }
        synchronized (this) {
            if (_historyFileDao == null) {
                _historyFileDao = new ArUploadDao(this, new RalneLioInsertion(this, 3), new UpdateStatements(this, 1));
            }
            return _historyFileDao;
        }
    }

    @Override
    public ArUploadDao artifactDao() {
        if (_artifactDao != null) {
            return _artifactDao;
        }
        synchronized (this) {
            if (_artifactDao == null) {
                _artifactDao = new ArUploadDao(this, new RalneLioInsertion(this, 5), new UpdateStatements(this, 4));
            }
            return _artifactDao;
        }
    }

    @Override
    public FgIconDao fgIconDao() {
        if (_fgIconDao != null) {
            return _fgIconDao;
        }
        synchronized (this) {
            if (_fgIconDao == null) {
                _fgIconDao = new FgIconDao(this);
            }
            return _fgIconDao;
        }
    }

    @Override
    public InboxDao inboxDao() {
        if (_inboxDao != null) {
            return _inboxDao;
        }
        synchronized (this) {
            if (_inboxDao == null) {
                _inboxDao = new InboxDao(this);
            }
            return _inboxDao;
        }
    }

    @Override
    public InboxImageDao inboxImageDao() {
        if (_inboxImageDao != null) {
            return _inboxImageDao;
        }
        synchronized (this) {
            if (_inboxImageDao == null) {
                _inboxImageDao = new InboxImageDao(this);
            }
            return _inboxImageDao;
        }
    }

    @Override
    public AnniversaryDao anniversaryDao() {
        if (_anniversaryDao != null) {
            return _anniversaryDao;
        }
        synchronized (this) {
            if (_anniversaryDao == null) {
                // Follows the same double-checked creation as the getters above. The
                // AnniversaryDao takes only the database.
                _anniversaryDao = new AnniversaryDao(this);
            }
            return _anniversaryDao;
        }
    }
}
