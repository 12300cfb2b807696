/*
 * Caches permission names for an owned object and a grantee, one instance per owner.name.grantee
 * SQL string. The constructor also obtains the owned object name through
 * OwnedObjectName.getInstance, so it shares that class's cache. The grantee name comes from
 * ObjectName.getInstance.
 */
package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached name of a permission on an owned object granted to a grantee.
 */
class PermOwnedObjectName extends ObjectName {
	static PermOwnedObjectName getInstance(final String owner, final String name, final String grantee) {
		// A hit returns the stored instance; a miss constructs the name and stores it under this
		// key.
		final String sqlName = buildSQLName(owner, name, grantee);
		PermOwnedObjectName result = cache.get(sqlName);
		if (result == null) {
			result = new PermOwnedObjectName(owner, name, grantee);
			cache.put(sqlName, result);
		}
		return result;
	}  // end of getInstance(String, String, String)

	/**
	 * Example: owner "dba", name "t1" and grantee "u1" give "dba"."t1"."u1".
	 */
	static String buildSQLName(final String owner, final String name, final String grantee) {
		return new StringBuilder().append(owner).append('.').append(name).append('.').append(grantee).toString();
	}

	/**
	 * Renders name (owner) -> grantee, with each part passed through Utils.removeDoubleQuotes.
	 */
	static String buildDisplayName(final String owner, final String name, final String grantee) {
		return new StringBuilder().append(Utils.removeDoubleQuotes(name)).append(" (").append(Utils.removeDoubleQuotes(owner)).append(')').append(" -> ").append(Utils.removeDoubleQuotes(grantee)).toString();
	}

	@SuppressWarnings("deprecation")
	private PermOwnedObjectName(final String owner, final String name, final String grantee) {
		// Passes three quote-stripped parts to ObjectName: the owner, name and grantee.
		super(buildSQLName(owner, name, grantee), buildDisplayName(owner, name, grantee), Utils.removeDoubleQuotes(owner), Utils.removeDoubleQuotes(name), Utils.removeDoubleQuotes(grantee));
		this.objectOname = OwnedObjectName.getInstance(owner, name);
		this.granteeOname = ObjectName.getInstance(grantee);
	}

	final OwnedObjectName objectOname;
	final ObjectName granteeOname;

	private static final Map<String, PermOwnedObjectName> cache = new HashMap<String, PermOwnedObjectName>();

	private static int cacheHits;

	private static int total;
}

// eof
