package database

import migration.AppMigration
import java.util.TreeMap

/** The known schema steps, by start version and then end version. */
class MigrationTable {
    val byStartVersion = HashMap<Int, TreeMap<Int, AppMigration>>()
}
