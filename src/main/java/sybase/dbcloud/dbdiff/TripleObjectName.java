package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached three-part name of an object that belongs to an owned object, such as an index, key or
 * trigger of a table: owner.object.name.
 */
class TripleObjectName extends ObjectName
{
	/**
	 * One instance per owner.object.name text, so equal texts give the same object.
	 */
	static TripleObjectName getInstance(final String owner, final String name, final String name3) {
		final String sqlName = buildSQLName(owner, name, name3);
		TripleObjectName result = cache.get(sqlName);
		if (result == null) {
			result = new TripleObjectName(owner, name, name3);
			cache.put(sqlName, result);
		}
		return result;
	}  // end of getInstance(String, String, String)

	/**
	 * "o", "t" and "i" give "o"."t"."i", which is also the cache key.
	 */
	static String buildSQLName(final String owner, final String name, final String name3) {
		return new StringBuilder().append(owner).append('.').append(name).append('.').append(name3).toString();
	}

	static String buildDisplayName(final String owner, final String name, final String name3) {
		// For example, "o", "t" and "i" give i (o.t).
		return new StringBuilder().append(Utils.removeDoubleQuotes(name3)).append(" (").append(Utils.removeDoubleQuotes(owner)).append('.').append(Utils.removeDoubleQuotes(name)).append(')').toString();
	}

	private TripleObjectName(final String owner, final String name, final String name3) {
		super(buildSQLName(owner, name, name3), buildDisplayName(owner, name, name3), Utils.removeDoubleQuotes(owner), Utils.removeDoubleQuotes(name), Utils.removeDoubleQuotes(name3));
		// Kept so the owned object this name belongs to can be looked up by its own two-part name.
		this.objectOname = OwnedObjectName.getInstance(owner, name);
	}

	/** The owner.object part. */
	final OwnedObjectName objectOname;

	private static final Map<String, TripleObjectName> cache = new HashMap<String, TripleObjectName>();
}

// eof
