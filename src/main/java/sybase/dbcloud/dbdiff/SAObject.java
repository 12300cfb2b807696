package sybase.dbcloud.dbdiff;

/**
 * Base of the objects parsed out of reload statements and kept as their statements' user data.
 */
abstract class SAObject {
}
