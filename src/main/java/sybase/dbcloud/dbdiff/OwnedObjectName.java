/*
 * Builds and caches owner-qualified names. getInstance returns one shared instance per owner.name
 * SQL string and creates it on first request. The constructor gives ObjectName the SQL name, a
 * name-then-owner display name and both parts stripped of double quotes, and it keeps the raw
 * parts.
 */
package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached owner-qualified object name.
 */
class OwnedObjectName extends ObjectName
{
	@SuppressWarnings("deprecation")
	static OwnedObjectName getInstance(final String owner, final String name) {
		// Keyed on the dot-joined SQL name, so the same owner and name always return the same
		// instance.
		final String sqlName = buildSQLName(owner, name);
		OwnedObjectName result = cache.get(sqlName);
		if (result == null) {
			result = new OwnedObjectName(owner, name);
			cache.put(sqlName, result);
		}
		return result;
	}  // end of getInstance(String, String)

	static String buildSQLName(final String owner, final String name) {
		return new StringBuilder().append(owner).append('.').append(name).toString();
	}

	/**
	 * The name comes first and the owner follows in parentheses; both are passed through
	 * Utils.removeDoubleQuotes.
	 */
	static String buildDisplayName(final String owner, final String name) {
		return new StringBuilder().append(Utils.removeDoubleQuotes(name)).append(" (").append(Utils.removeDoubleQuotes(owner)).append(')').toString();
	}

	private OwnedObjectName(String owner, String name) {
		super(buildSQLName(owner, name), buildDisplayName(owner, name), Utils.removeDoubleQuotes(owner), Utils.removeDoubleQuotes(name));
		this.owner = owner;
		this.name = name;
	}

	final String owner;
	final String name;

	/**
	 * Shared by all callers and only ever added to.
	 */
	private static final Map<String, OwnedObjectName> cache = new HashMap<String, OwnedObjectName>();

	private static int cacheHits;

	private static int total;
}

// eof
