package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached name of a statement that no pattern knows; the statement's SQL is its name.
 */
class UnhandledObjectName extends ObjectName
{
	/**
	 * Keyed by the whole SQL text, so two unhandled statements have the same name only when their
	 * SQL is identical.
	 */
	static UnhandledObjectName getInstance(final String sql) {
		UnhandledObjectName result = cache.get(sql);
		if (result == null) {
			result = new UnhandledObjectName(sql);
			cache.put(sql, result);
		}
		return result;
	}  // end of getInstance(String)

	private UnhandledObjectName(final String sql) {
		// The SQL is the SQL name, the display name and the one name part at once.
		super(sql, sql, sql);
	}

	private static final Map<String, UnhandledObjectName> cache = new HashMap<String, UnhandledObjectName>();
}

// eof
