/*
 * Names a subscription by owner, publication, subscriber and an optional subscription value, and
 * interns instances by their SQL-form name. getInstance builds the SQL name first and uses it as
 * the cache key, so callers passing the same four strings get the same object. The private
 * constructor gives ObjectName the SQL name, the display name, and the four parts with their
 * quotes stripped. It also keeps the publication as an owned name and the subscriber as a plain
 * name for separate lookups.
 */
package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

class SubscriptionObjectName extends ObjectName {
    /**
     * Keyed by the SQL name from buildSQLName; entries are never removed, so each distinct name
     * keeps a single instance for the life of the class.
     */
    private static final Map<String, SubscriptionObjectName> cache =
        new HashMap<String, SubscriptionObjectName>();

    /**
     * Declared but never updated.
     */
    private static int cacheHits, total;

    final OwnedObjectName publicationOname;
    final ObjectName subscriberOname;
    final String subscriptionValue;

    static SubscriptionObjectName getInstance(String ownerName,
                                              String publicationName,
                                              String subscriberName,
                                              String subscriptionValue) {
        String key = buildSQLName(ownerName,
                                  publicationName,
                                  subscriberName,
                                  subscriptionValue);
        SubscriptionObjectName value = cache.get(key);

        // A new instance is built and cached only on a miss; a hit returns the stored one
        // unchanged.
        if (value == null) {
            value = new SubscriptionObjectName(ownerName,
                                               publicationName,
                                               subscriberName,
                                               subscriptionValue);
            cache.put(key, value);
        }

        return value;
    }

    // The SQL name takes the form:
    // "P.S.T[."(V)"]"
    // - P is the owner name.
    // - S is the publication name.
    // - T is the subscriber name.
    // - V is the subscription value.
    static String buildSQLName(String ownerName,
                               String publicationName,
                               String subscriberName,
                               String subscriptionValue) {
        // For owner o, publication p, subscriber s and value 'x' the result is o.p.s."('x')"; a
        // null value drops the quoted suffix and gives o.p.s.
        return ownerName + '.' + publicationName + '.' + subscriberName +
               ((subscriptionValue != null)
                ? ".\"(" + subscriptionValue + ")\""
                : "");
    }

    static String buildDisplayName(String ownerName,
                                   String publicationName,
                                   String subscriberName,
                                   String subscriptionValue) {
        // Strips double quotes from the names and single quotes from the value, so "p", "o", "s"
        // and 'x' give p (o) - s (x); a null value leaves off the final part.
        return Utils.removeDoubleQuotes(publicationName) +
               " (" + Utils.removeDoubleQuotes(ownerName) +
               ") - " + Utils.removeDoubleQuotes(subscriberName) +
               ((subscriptionValue != null)
                ? " (" + Utils.removeSingleQuotes(subscriptionValue) + ')'
                : "");
    }

    private SubscriptionObjectName(String ownerName,
                                   String publicationName,
                                   String subscriberName,
                                   String subscriptionValue) {
        super(buildSQLName(ownerName,
                           publicationName,
                           subscriberName,
                           subscriptionValue),
              buildDisplayName(ownerName,
                               publicationName,
                               subscriberName,
                               subscriptionValue),
              Utils.removeDoubleQuotes(ownerName),
              Utils.removeDoubleQuotes(publicationName),
              Utils.removeDoubleQuotes(subscriberName),
              Utils.removeSingleQuotes(subscriptionValue));
        // The publication name is fetched through OwnedObjectName.getInstance from the original
        // quoted owner and publication strings.
        this.publicationOname =
            OwnedObjectName.getInstance(ownerName, publicationName);
        this.subscriberOname = ObjectName.getInstance(subscriberName);
        this.subscriptionValue = subscriptionValue;
    }


}
