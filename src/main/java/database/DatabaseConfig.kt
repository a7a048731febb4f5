package database

/** How the database is opened: the schema steps it may take. */
class DatabaseConfig(val migrations: MigrationTable)
