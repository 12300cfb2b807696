package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached name of a capability of a remote server: server.'capability'.
 */
class ServerCapabilityObjectName extends ObjectName
{
	/**
	 * One instance per server.capability text, so equal texts give the same object.
	 */
	static ServerCapabilityObjectName getInstance(final String server, final String capability) {
		final String sqlName = buildSQLName(server, capability);
		ServerCapabilityObjectName result = cache.get(sqlName);
		if (result == null) {
			result = new ServerCapabilityObjectName(server, capability);
			cache.put(sqlName, result);
		}
		return result;
	}  // end of getInstance(String, String)

	/**
	 * The capability is a string literal: "srv" and 'cap' give "srv".'cap'.
	 */
	static String buildSQLName(final String server, final String capability) {
		return new StringBuilder().append(server).append('.').append(capability).toString();
	}

	/**
	 * "srv" and 'cap' give srv - cap; removeSingleQuotes also turns a doubled quote inside the
	 * literal back into one.
	 */
	static String buildDisplayName(final String server, final String capability) {
		return new StringBuilder().append(Utils.removeDoubleQuotes(server)).append(" - ").append(Utils.removeSingleQuotes(capability)).toString();
	}

	private ServerCapabilityObjectName(final String server, final String capability) {
		super(buildSQLName(server, capability), buildDisplayName(server, capability), Utils.removeDoubleQuotes(server), Utils.removeSingleQuotes(capability));
	}

	private static final Map<String, ServerCapabilityObjectName> cache = new HashMap<String, ServerCapabilityObjectName>();
}

// eof
