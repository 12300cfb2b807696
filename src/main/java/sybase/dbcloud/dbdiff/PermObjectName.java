/*
 * Caches permission names that pair an object name with a grantee, one instance per object.grantee
 * SQL string. Each instance also holds ObjectName instances for the object and the grantee,
 * obtained from ObjectName.getInstance.
 */
package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached name of a permission on an object granted to a grantee.
 */
class PermObjectName extends ObjectName
{
	static PermObjectName getInstance(final String objectName, final String granteeName) {
		// Keyed on the dot-joined SQL name; a repeat request returns the cached instance instead
		// of building a new one.
		final String sqlName = buildSQLName(objectName, granteeName);
		PermObjectName result = cache.get(sqlName);
		if (result == null) {
			result = new PermObjectName(objectName, granteeName);
			cache.put(sqlName, result);
		}
		return result;
	}  // end of getInstance(String, String)

	static String buildSQLName(final String objectName, final String granteeName) {
		return new StringBuilder().append(objectName).append('.').append(granteeName).toString();
	}

	/**
	 * Unlike the other name classes here, the display form keeps both names unstripped, e.g. a and
	 * b give a -> b.
	 */
	static String buildDisplayName(final String objectName, final String granteeName) {
		return new StringBuilder().append(objectName).append(" -> ").append(granteeName).toString();
	}

	@SuppressWarnings("deprecation")
	private PermObjectName(final String objectName, final String granteeName) {
		super(buildSQLName(objectName, granteeName), buildDisplayName(objectName, granteeName), Utils.removeDoubleQuotes(objectName), Utils.removeDoubleQuotes(granteeName));
		this.objectOname = ObjectName.getInstance(objectName);
		this.granteeOname = ObjectName.getInstance(granteeName);
	}

	final ObjectName objectOname;
	final ObjectName granteeOname;

	/**
	 * One entry per distinct object.grantee string, added on first request and never removed here.
	 */
	private static final Map<String, PermObjectName> cache = new HashMap<String, PermObjectName>();

	private static int cacheHits;

	private static int total;
}

// eof
