package cloud.ralsavia.core.exceptions

/** Stored data of an older version whose structure a migration step cannot read. */
class InvalidMigrationStructureException(message: String) : Exception(message)
