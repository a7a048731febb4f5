package migration

/** One step of the database schema from [startVersion] to [endVersion]; [kind] names its SQL. */
class AppMigration(val startVersion: Int, val endVersion: Int, val kind: Int)
