/*
 * Caches names of link options set for a remote type and user, one instance per
 * remoteType.user.option SQL string. The constructor keeps ObjectName instances for the remote
 * type and the user, plus the raw option name.
 */
package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached name of a link option for a remote type and user.
 */
class RemoteOptionObjectName extends ObjectName
{
	static RemoteOptionObjectName getInstance(final String remoteType, final String user, final String linkOptionName) {
		// A cache lookup by the dot-joined SQL name; a miss creates and stores the instance.
		final String sqlName = buildSQLName(remoteType, user, linkOptionName);
		RemoteOptionObjectName result = cache.get(sqlName);
		if (result == null) {
			result = new RemoteOptionObjectName(remoteType, user, linkOptionName);
			cache.put(sqlName, result);
		}
		return result;
	}  // end of getInstance(String, String, String)

	static String buildSQLName(final String remoteType, final String user, final String linkOptionName) {
		return new StringBuilder().append(remoteType).append('.').append(user).append('.').append(linkOptionName).toString();
	}

	/**
	 * The display form is type - user.option, with each part stripped of double quotes.
	 */
	static String buildDisplayName(final String remoteType, final String user, final String linkOptionName) {
		return new StringBuilder().append(Utils.removeDoubleQuotes(remoteType)).append(" - ").append(Utils.removeDoubleQuotes(user)).append('.').append(Utils.removeDoubleQuotes(linkOptionName)).toString();
	}

	@SuppressWarnings("deprecation")
	private RemoteOptionObjectName(final String remoteType, final String user, final String linkOptionName) {
		// The option part is stripped of single quotes rather than double quotes, unlike the type
		// and user.
		super(buildSQLName(remoteType, user, linkOptionName), buildDisplayName(remoteType, user, linkOptionName), Utils.removeDoubleQuotes(remoteType), Utils.removeDoubleQuotes(user), Utils.removeSingleQuotes(linkOptionName));
		this.remoteTypeOname = ObjectName.getInstance(remoteType);
		this.userOname = ObjectName.getInstance(user);
		// Kept unstripped, unlike the copy passed to ObjectName.
		this.linkOptionName = linkOptionName;
	}

	final ObjectName remoteTypeOname;
	final ObjectName userOname;
	final String linkOptionName;

	/**
	 * Shared across all calls and only added to, so each distinct key keeps its first instance.
	 */
	private static final Map<String, RemoteOptionObjectName> cache = new HashMap<String, RemoteOptionObjectName>();

	private static int cacheHits;

	private static int total;
}

// eof
