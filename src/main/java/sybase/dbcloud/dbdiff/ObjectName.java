package sybase.dbcloud.dbdiff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cached name of a database object. The SQL name is the text that the SQL written by dbdiff is
 * built on; names are equal, and sort, by their SQL name.
 */
public class ObjectName implements Comparable<ObjectName>
{
	/**
	 * One instance per distinct SQL name, and the cache only grows. An instance made here has the
	 * removeDoubleQuotes result as both its display name and its single component.
	 */
	static ObjectName getInstance(final String sqlName) {
		ObjectName result = cache.get(sqlName);
		if (result == null) {
			final String name = Utils.removeDoubleQuotes(sqlName);
			result = new ObjectName(sqlName, name, name);
			cache.put(sqlName, result);
		}
		return result;
	}  // end of getInstance(String)

	/**
	 * An instance built here directly is not cached, yet it equals any cached instance with the
	 * same SQL name.
	 */
	ObjectName(final String sqlName, final String displayName, final String... components) {
		this.sqlName = sqlName;
		this.displayName = displayName;
		// A null component, such as a subscription without a value, is left out as in the SQL name
		final List<String> list = new ArrayList<String>(Arrays.asList(components));
		list.removeAll(Collections.singleton(null));
		this.components = Collections.unmodifiableList(list);
	}

	/** The name as SQL writes it, e.g. "owner"."table". */
	public final String sqlName;
	/** The name as it is shown to a reader, e.g. table (owner). */
	public final String displayName;
	/** The unquoted parts of the name, outermost first. */
	public final List<String> components;

	@Override
	public int compareTo(final ObjectName that) {
		// Plain String order, so case-sensitive and by character code. This is consistent with
		// equals, which also uses only sqlName.
		return sqlName.compareTo(that.sqlName);
	}

	@Override
	public boolean equals(final Object obj) {
		// displayName and components are ignored.
		return obj instanceof ObjectName && sqlName.equals(((ObjectName)obj).sqlName);
	}

	@Override
	public int hashCode() {
		return sqlName.hashCode();
	}

	@Override
	public String toString() {
		return sqlName;
	}

	private static final Map<String, ObjectName> cache = new HashMap<String, ObjectName>();
}

// eof
