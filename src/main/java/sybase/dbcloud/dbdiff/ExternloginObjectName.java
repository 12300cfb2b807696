package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * External login object name
 */
class ExternloginObjectName extends ObjectName {

    /**
     * The key is the SQL name "server.login", so a login name that contains a dot can make two
     * different pairs share one entry. The map is not synchronized.
     */
    private final static Map<String, ExternloginObjectName> cache = new HashMap<String, ExternloginObjectName>();
    /**
     * These counters are never updated.
     */
    private static int cacheHits = 0;
    private static int total = 0;

    final ObjectName serverOname, loginOname;

    /**
     * Get instance of external login object name (cached)
     * See also getInstance in ObjectName.
     */
    static ExternloginObjectName getInstance(String server, String login) {
        // Both arguments are joined as given, with no quote stripping. For example, "srv" and
        // "bob" give the key srv.bob, while "\"srv\"" and "bob" give a different key.
        String sqlName = buildSQLName(server, login);
        ExternloginObjectName oname = cache.get(sqlName);
        if (oname == null) {
            // Only on a cache miss. Later calls for the same pair return this same instance, so
            // callers may compare these names by identity.
            oname = new ExternloginObjectName(server, login);
            cache.put(sqlName, oname);
        }
        return oname;
    }

    /**
     * Build external login SQL name
     */
    static String buildSQLName(String server, String login) {
        return server + "." + login;
    }

    /**
     * Build external login display name
     */
    static String buildDisplayName(String server, String login) {
        // Quotes are kept here, unlike the other name forms built in the constructor.
        return server + " - " + login;
    }

    /**
     * Create instance of external login object name (not cached)
     */
    private ExternloginObjectName(String server, String login) {
        // Passes the SQL name, the display name, an unquoted display form, then the unquoted
        // server and login as separate parts.
        super(buildSQLName(server, login), buildDisplayName(server, login),
            (Utils.removeDoubleQuotes(server) + " - " + Utils.removeDoubleQuotes(login)),
            Utils.removeDoubleQuotes(server), Utils.removeDoubleQuotes(login));
        // The component names come from ObjectName's own cache, so they are shared with other uses
        // of the same names.
        serverOname = ObjectName.getInstance(server);
        loginOname = ObjectName.getInstance(login);
    }
}
