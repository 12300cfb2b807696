package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached name of a synchronization subscription: owner.publication.user, which the database
 * allows one subscription of; the display name also shows the subscription's own name, which can
 * change.
 */
class SyncSubscriptionObjectName extends ObjectName
{
	static SyncSubscriptionObjectName getInstance(final String owner, final String publication, final String subscriber, final String subscription) {
		// The key adds the subscription's name, so a renamed subscription gets its own instance
		// even though its SQL name is the same.
		final String key = buildSQLName(owner, publication, subscriber) + '.' + subscription;
		SyncSubscriptionObjectName result = cache.get(key);
		if (result == null) {
			result = new SyncSubscriptionObjectName(owner, publication, subscriber, subscription);
			cache.put(key, result);
		}
		return result;
	}  // end of getInstance(String, String, String, String)

	/**
	 * The subscription's own name is left out: "o", "p" and "u" give "o"."p"."u".
	 */
	static String buildSQLName(final String owner, final String publication, final String subscriber) {
		return new StringBuilder().append(owner).append('.').append(publication).append('.').append(subscriber).toString();
	}

	static String buildDisplayName(final String owner, final String publication, final String subscriber, final String subscription) {
		// For example, "o", "p", "u" and "s" give s: p (o) - u.
		return new StringBuilder().append(Utils.removeDoubleQuotes(subscription)).append(": ").append(Utils.removeDoubleQuotes(publication)).append(" (").append(Utils.removeDoubleQuotes(owner)).append(") - ").append(Utils.removeDoubleQuotes(subscriber)).toString();
	}

	private SyncSubscriptionObjectName(final String owner, final String publication, final String subscriber, final String subscription) {
		// The SQL name and its three parts leave out the subscription's name, which only the
		// display name shows.
		super(buildSQLName(owner, publication, subscriber), buildDisplayName(owner, publication, subscriber, subscription), Utils.removeDoubleQuotes(owner), Utils.removeDoubleQuotes(publication), Utils.removeDoubleQuotes(subscriber));
		// The owner.publication part as its own name, with the subscriber's name beside it.
		this.publicationOname = OwnedObjectName.getInstance(owner, publication);
		this.subscriberOname = ObjectName.getInstance(subscriber);
	}

	final OwnedObjectName publicationOname;
	final ObjectName subscriberOname;

	private static final Map<String, SyncSubscriptionObjectName> cache = new HashMap<String, SyncSubscriptionObjectName>();
}

// eof
