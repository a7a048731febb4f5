/*
 * Declares the app's Room database as twelve entity classes at schema version 17, together with
 * the DAO getters that callers use. WeldevikDataBase_Impl creates the tables, checks them on every
 * open and hands out one cached DAO per getter. The entity list and the version must stay in step
 * with the CREATE statements, the expected tables and the version number in that class.
 */
package com.elsadex.instaxsquarelink.db.database

import androidx.room.Database
import androidx.room.RoomDatabase
import app.db.dao.ArUploadDao
import app.db.dao.FgIconDao
import app.db.dao.InboxImageDao
import app.db.entity.ARBubbleInfoEntity
import app.db.entity.ARDoodleInfoEntity
import app.db.entity.ARSketchIconInfoEntity
import app.db.entity.ARTextInfoEntity
import app.db.entity.AnniversaryEntity
import app.db.entity.Ar3DInfoEntity
import app.db.entity.ArBgFilterInfo
import app.db.entity.FgIconEntity
import app.db.entity.ImageHistoryEntity
import app.db.entity.InboxEntity
import app.db.entity.InboxImageEntity
import app.db.entity.RalneLioEntity
import app.dispatch.AnniversaryDao
import app.dispatch.FilterListener
import app.dispatch.InboxDao

/**
 * The app's database: print history, AR prints and their contents, sketch icons, network print
 * messages and anniversaries. Room finds [WeldevikDataBase_Impl] by name.
 */
@Database(
    entities = [
        ImageHistoryEntity::class, RalneLioEntity::class, Ar3DInfoEntity::class, ArBgFilterInfo::class,
        ARBubbleInfoEntity::class, ARDoodleInfoEntity::class, ARTextInfoEntity::class,
        ARSketchIconInfoEntity::class, FgIconEntity::class, InboxEntity::class, InboxImageEntity::class,
        AnniversaryEntity::class,
    ],
    version = 17,
)
/**
 * The three getters typed ArUploadDao below each return a distinct instance. WeldevikDataBase_Impl
 * builds each one with its own pair of statement numbers, so one cannot stand in for another.
 */
abstract class WeldevikDataBase : RoomDatabase() {
    abstract fun imageHistoryDao(): FilterListener

    /** AR bubble images. */
    abstract fun printFileDao(): ArUploadDao

    /** AR doodle images. */
    abstract fun historyFileDao(): ArUploadDao

    /** AR sketch icon images. */
    abstract fun artifactDao(): ArUploadDao

    abstract fun fgIconDao(): FgIconDao

    abstract fun inboxDao(): InboxDao

    abstract fun inboxImageDao(): InboxImageDao

    abstract fun anniversaryDao(): AnniversaryDao
}
